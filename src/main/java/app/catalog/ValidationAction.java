/*
 * One callback class with two behaviors chosen by kind. Kind 0 takes an AppDescriptor and throws
 * IOException unless its id and version equal those of the RemotePackage target; the catalog
 * download uses this kind. Any other kind takes a PIN string, stores it in the settings of the
 * SettingsActivity target, shows a confirmation toast and refreshes the activity's PIN state. Both
 * paths return Unit.
 */
package app.catalog;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import de.garratec.zenrerel.R;
import de.garratec.zenrerel.SettingsActivity;

import java.io.IOException;

public final class ValidationAction implements Function1 {
    public final int kind;
    /**
     * Its type must suit kind, a RemotePackage for 0 and a SettingsActivity otherwise, or the cast
     * throws ClassCastException.
     */
    public final Object target;

    public ValidationAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            Object target = this.target;
            switch (this.kind) {
                case 0: {
                    // Downloaded package must match the catalog entry
                    AppDescriptor descriptor = (AppDescriptor) obj;
                    RemotePackage remotePackage = (RemotePackage) target;
                    boolean sameId = Intrinsics.areEqual(descriptor.id, remotePackage.id);
                    int version = descriptor.version;
                    int expectedVersion = remotePackage.version;
                    // Example: a descriptor at v3 checked against a catalog entry at v4 with the
                    // same id fails, and so does a matching version with a different id.
                    if (!sameId || version != expectedVersion) {
                        throw new IOException("Paket (" + descriptor.id + " v" + version + ") passt nicht zum Katalog (" + remotePackage.id + " v" + expectedVersion + ")");
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    String pin = (String) obj;
                    SettingsActivity activity = (SettingsActivity) target;
                    activity.getSettings().setPin(pin);
                    Toast.makeText(activity, R.string.pin_saved, Toast.LENGTH_SHORT).show();
                    activity.refreshPinState();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // The mismatch IOException leaves invoke unwrapped, even though Function1 cannot
            // declare it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
