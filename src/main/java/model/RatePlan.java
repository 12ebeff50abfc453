/*
 * Groups an id, a name and a list of price tiers, converts the tiers to and from JSON with Gson,
 * and prices a duration from them. calculateCost treats a single tier as a flat rate and two tiers
 * as a capped first stretch plus a remainder. With no tiers, or with more than two, it returns 0.
 * The archived flag starts false in every constructor and is carried through parceling but not in
 * the tier JSON.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RatePlan implements Parcelable {

    private long planId;
    private String planName;
    private boolean archived;
    ArrayList<PriceTier> tiers;

    public RatePlan(long planId, String planName, String tiersJson) {
        this.planId = planId;
        this.planName = planName;
        tiers = parseTiers(tiersJson);
        archived = false;
    }

    private ArrayList<PriceTier> parseTiers(String tiersJson) {
        Type type = new TypeToken<ArrayList<PriceTier>>() {
        }.getType();
        return new Gson().fromJson(tiersJson, type);
    }

    public double calculateCost(long millis) {
        if (tiers.size() == 0) return 0;

        if (tiers.size() == 1) {
            PriceTier tier = tiers.get(0);
            double totalUnits = tier.calculateUnits(millis);
            return totalUnits * tier.getPeriodCost();
        }

        // The second tier's length is the span billed first at that tier's rate; only time past it
        // is billed at the first tier. Example: second tier of 1 hour at 2 per hour, first tier at
        // 1 per hour, 3 hours in total: 1 unit × 2 plus 2 units × 1 gives 4.
        if (tiers.size() == 2) {
            PriceTier tier1 = tiers.get(0), tier2 = tiers.get(1);
            long maxIntervalMillis = tier2.getLengthMillis();

            if (millis > maxIntervalMillis) {
                double units2 = tier2.calculateUnits(maxIntervalMillis);
                double cost2 = units2 * tier2.getPeriodCost();
                double units1 = tier1.calculateUnits(millis - maxIntervalMillis);
                double cost1 = units1 * tier1.getPeriodCost();
                return cost2 + cost1;
            }
            double units = tier2.calculateUnits(millis);
            return units * tier2.getPeriodCost();
        }

        // More than two tiers are not handled.
        return 0;
    }

    public String tiersToJson() {
        return new Gson().toJson(tiers);
    }

    public int describeContents() {
        return 0;
    }

    public long getPlanId() {
        return this.planId;
    }

    public String getPlanName() {
        return this.planName;
    }

    public ArrayList<PriceTier> getTiers() {
        return this.tiers;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public static final Creator<RatePlan> CREATOR = new Creator<RatePlan>() {
        public RatePlan createFromParcel(Parcel parcel) {
            return new RatePlan(parcel);
        }

        public RatePlan[] newArray(int i) {
            return new RatePlan[i];
        }
    };

    public RatePlan(long planId, String planName, ArrayList<PriceTier> tiers) {
        this.planId = planId;
        this.planName = planName;
        this.tiers = tiers;
        archived = false;
    }

    public RatePlan(Parcel parcel) {
        this.planId = parcel.readLong();
        this.planName = parcel.readString();
        this.tiers = new ArrayList<>();
        // readTypedList rebuilds each tier through PriceTier.CREATOR, mirroring writeTypedList in
        // writeToParcel, and must come at the same position in the read order.
        parcel.readTypedList(this.tiers, PriceTier.CREATOR);
        this.archived = parcel.readByte() != 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.planId);
        parcel.writeString(this.planName);
        parcel.writeTypedList(this.tiers);
        parcel.writeByte((byte) (this.archived ? 1 : 0));
    }
}
