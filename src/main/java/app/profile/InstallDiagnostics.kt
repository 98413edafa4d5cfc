/*
 * Callbacks for a result code with an optional value, and for compressed diagnostics.
 */
package app.profile

import java.io.Serializable

/**
 * Receives the profile installer's result codes and diagnostics.
 */
interface InstallDiagnostics {
    fun onResult(code: Int, arg: Serializable?)

    fun onDiagnosticCompressed()
}
