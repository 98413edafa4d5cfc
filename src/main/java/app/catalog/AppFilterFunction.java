/*
 * Holds two small row functions chosen by kind. Kind 0 is a predicate that is true for rows with
 * no pending update, and kind 1 yields the row's title in lower case as a key. Any other kind
 * returns Unit.
 */
package app.catalog;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppFilterFunction implements Function1 {
    public final int kind;

    public AppFilterFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                AppRow appRow = (AppRow) obj;
                Intrinsics.checkNotNullParameter(appRow, "it");
                // This negates hasUpdate, so rows that are not installed or have no catalog entry
                // also give true.
                return !appRow.hasUpdate();
            }
            case 1: {
                AppRow appRow = (AppRow) obj;
                Intrinsics.checkNotNullParameter(appRow, "it");
                Locale locale = Locale.ROOT;
                String lowerCase = appRow.title.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                return lowerCase;
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }
}
