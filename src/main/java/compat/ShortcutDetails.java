package compat;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

/** The parts of a shortcut as WebAppHelper.createShortcut fills them in; build() makes the real one. */
public final class ShortcutDetails {
    public Context context;
    public String id;
    public CharSequence shortLabel;
    public CharSequence longLabel;
    public IconCompat icon;
    public Intent[] intents;

    public ShortcutInfoCompat build() {
        return new ShortcutInfoCompat.Builder(context, id).setShortLabel(shortLabel).setLongLabel(longLabel)
                .setIcon(icon).setIntents(intents).build();
    }
}
