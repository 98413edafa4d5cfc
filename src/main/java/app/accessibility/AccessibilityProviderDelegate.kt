package app.accessibility

import android.view.accessibility.AccessibilityNodeProvider
import app.repository.AppRepository

/**
 * The platform node provider that stands for [compat].
 */
class AccessibilityProviderDelegate(val compat: AppRepository) : AccessibilityNodeProvider()
