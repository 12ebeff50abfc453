/*
 * Keeps the resource ids of the two distance unit arrays in public static fields that callers may
 * read or reassign.
 */
package app.notify;

import com.car.android.parking.locator.R;

/**
 * Mutable statics. The two arrays are parallel: a stored distance unit key and its label.
 */
public final class ArrayIds {
    public static int distanceUnitKeys = R.array.distanceUnitKeys;
    public static int distanceUnitValues = R.array.distanceUnitValues;

    public ArrayIds() {
    }
}
