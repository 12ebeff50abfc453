/*
 * Describes one pricing rule: a tier length with its unit, and a cost charged per period of a
 * given quantity and unit, with Gson JSON names and Parcelable support. toMillis turns both the
 * length and the period into milliseconds. calculateUnits counts how many periods a duration
 * spans. describe and formatPeriodCost build display text whose unit words are string resources
 * picked by getUnitLabel's count rules.
 */
package model;

import app.notify.AppUtils;
import app.notify.StringIds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PriceTier implements Parcelable {

    @SerializedName("length")
    private double length;
    @SerializedName("lengthUnit")
    private String lengthUnit;
    @SerializedName("periodCost")
    private double periodCost;
    @SerializedName("periodCostQuantity")
    private double periodCostQuantity;
    @SerializedName("periodCostUnit")
    private String periodCostUnit;
    @SerializedName("fractionAllowed")
    private boolean fractionAllowed;

    public PriceTier(double length, String unit, double periodCost, double periodCostQuantity, String periodCostUnit, boolean fractionAllowed) {
        this.length = length;
        this.lengthUnit = unit;
        this.periodCost = periodCost;
        this.periodCostQuantity = periodCostQuantity;
        this.periodCostUnit = periodCostUnit;
        this.fractionAllowed = fractionAllowed;
    }

    // Looks up a string resource by its name
    private String getStringByName(Context context, String resourceName) {
        // getIdentifier returns 0 when no string has that name, and getString then throws
        // Resources.NotFoundException, so every key getUnitLabel builds must exist.
        return context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
    }

    public double getLength() {
        return this.length;
    }

    public String getLengthUnit() {
        return this.lengthUnit;
    }

    /**
     * Divides the duration by the period length. When fractions are not allowed, a partial period
     * counts as a whole one. Example: a 1-hour period (3,600,000 ms) and 5,400,000 ms give 1.5,
     * rounded up to 2.
     */
    public double calculateUnits(long millis) {
        if (getPeriodMillis() == 0) {
            return 0;
        }
        double units = (double) millis / getPeriodMillis();
        return !isFractionAllowed() ? Math.ceil(units) : units;
    }

    public int describeContents() {
        return 0;
    }

    public double getPeriodCost() {
        return this.periodCost;
    }

    public double getPeriodCostQuantity() {
        return this.periodCostQuantity;
    }

    public long getPeriodMillis() {
        return toMillis(this.periodCostQuantity, this.periodCostUnit);
    }

    public String getPeriodCostUnit() {
        return this.periodCostUnit;
    }

    public String describe(Context context) {
        // The length is cast to a long only to choose the unit word, so 1.5 picks the same label
        // as 1.
        return AppUtils.formatDouble(this.length) + " " + getUnitLabel(context, (long) this.length, lengthUnit + "_") + ", " + formatPeriodCost(context, true);
    }

    public long getLengthMillis() {
        return toMillis(this.length, this.lengthUnit);
    }

    /**
     * Builds the price (only when withCost is true), the localized "per" word, the quantity only
     * when it is not exactly 1, then the unit word for the truncated quantity.
     */
    public String formatPeriodCost(Context context, boolean withCost) {
        String res = "";
        if (withCost) {
            res += AppUtils.formatPrice(this.periodCost, context, true) + " ";
        }
        res += context.getString(StringIds.pricePer);
        if (this.periodCostQuantity != 1) {
            res += " " + AppUtils.formatDouble(this.periodCostQuantity);
        }
        res += " " + getUnitLabel(context, (long) this.periodCostQuantity, this.periodCostUnit + "_");
        return res;
    }

    /**
     * Counts 10 to 19 take length_5. Otherwise a last digit of 1 takes length_1 for 1 alone and
     * length_1_more for 21, 31 and so on, 2 to 4 take length_1_4, and the rest take length_5.
     * Examples: 1 gives length_1, 12 gives length_5, 23 gives length_1_4. The prefix puts the unit
     * first, as in "hour_length_1".
     */
    public String getUnitLabel(Context context, long count, String prefix) {
        long tens = count / 10;
        String key = tens == 1 ? prefix + "length_5" : null;
        long lastDigit = count % 10;
        if (key == null && lastDigit != 0) {
            if (lastDigit == 1) {
                key = tens == 0 ? prefix + "length_1" : prefix + "length_1_more";
            } else if (lastDigit > 1 && lastDigit < 5) {
                key = prefix + "length_1_4";
            }
        }
        if (key == null) {
            key = prefix + "length_5";
        }
        return getStringByName(context, key);
    }

    /**
     * The write order must match the Parcel constructor's read order field for field.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.length);
        parcel.writeString(this.lengthUnit);
        parcel.writeDouble(this.periodCost);
        parcel.writeDouble(this.periodCostQuantity);
        parcel.writeString(this.periodCostUnit);
        parcel.writeByte((byte) (this.fractionAllowed ? 1 : 0));
    }

    /**
     * The cases have no break, so days are multiplied by 24 and then by 60, hours by 60, and all
     * reach the minutes case. Example: 2 hours becomes 120 minutes, then 7,200 seconds, then
     * 7,200,000 ms. Only the exact strings day, hour and minutes are accepted; any other unit
     * returns -1.
     */
    public long toMillis(double amount, String unit) {
        double seconds;
        switch (unit) {
            case "day":
                amount *= 24.0d;
            case "hour":
                amount *= 60.0d;
            case "minutes":
                seconds = 60.0d * amount;
                break;
            default:
                return -1;
        }
        return (long) (seconds * 1000.0d);
    }

    public boolean isFractionAllowed() {
        return fractionAllowed;
    }

    public static final Creator<PriceTier> CREATOR = new Creator<PriceTier>() {
        public PriceTier createFromParcel(Parcel parcel) {
            return new PriceTier(parcel);
        }

        public PriceTier[] newArray(int i) {
            return new PriceTier[i];
        }
    };

    public PriceTier(Parcel parcel) {
        this.length = parcel.readDouble();
        this.lengthUnit = parcel.readString();
        this.periodCost = parcel.readDouble();
        this.periodCostQuantity = parcel.readDouble();
        this.periodCostUnit = parcel.readString();
        this.fractionAllowed = parcel.readByte() != 0;
    }
}
