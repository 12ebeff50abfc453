/*
 * Converts between the localized period unit names and the fixed unit keys, reading the names from
 * string resources on each call.
 */
package units;

import app.notify.StringIds;

import android.content.Context;

/**
 * Maps the period unit names shown in the rate screen to the keys PriceTier understands
 * ("minutes", "hour", "day") and back.
 */
public final class UnitNames {

    /**
     * An unknown display name gives "hour", the default unit of the rate screen.
     */
    public static String toKey(Context context, String displayName) {
        // Minutes and days must match exactly; anything else, null included, falls through to
        // hour.
        if (context.getString(StringIds.periodUnitMinutes).equals(displayName)) {
            return "minutes";
        }
        if (context.getString(StringIds.periodUnitDays).equals(displayName)) {
            return "day";
        }
        return "hour";
    }

    /**
     * An unknown key shows as hours, matching the default of toKey.
     */
    public static String toDisplayName(Context context, String key) {
        switch (key) {
            case "minutes":
                return context.getString(StringIds.periodUnitMinutes);
            case "day":
                return context.getString(StringIds.periodUnitDays);
            default:
                return context.getString(StringIds.periodUnitHours);
        }
    }
}
