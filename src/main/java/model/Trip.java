/*
 * Holds one trip's time, type, position, address, note, photo name, linked rate-plan id, elapsed
 * time, cost and active flag, with getters, setters and Parcelable support. Coordinates use the
 * noCoordinate sentinel for an unknown position; hasLocation checks for it and formatCoordinates
 * renders coordinates as text. findPlan turns the stored plan id into a RatePlan through
 * ParkingDatabase. Parceling writes and reads the fields in one fixed order.
 */
package model;

import app.notify.AppUtils;
import database.ParkingDatabase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class Trip implements Parcelable {

    private long id, time;
    private String type, address;
    private double latitude, longitude;
    private String note, photoName;
    private long planId, elapsedTime;
    private double cost;
    boolean active;

    /**
     * Real latitudes and longitudes stay within ±180, so hasLocation treats a value at or
     * above this as unset. Only the upper bound is tested.
     */
    public static double noCoordinate = 1000;

    /**
     * Elapsed time starts at -1 until setDuration supplies it, and active starts false. The cost
     * is stored as given and is not worked out from the plan here.
     */
    public Trip(long id, long time, String type, double latitude, double longitude, String photoName, String address, long planId, double cost, String note) {
        this.id = id;
        this.time = time;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.photoName = photoName;
        this.address = address;
        this.note = note;
        this.planId = planId;
        this.cost = cost;
        this.elapsedTime = -1;
        this.active = false;
    }

    /**
     * Formats each coordinate through AppUtils.formatNumber with the "#.####" pattern and joins
     * them as latitude, then longitude, separated by a comma and a space. Being static, it also
     * serves callers that have no Trip.
     */
    public static String formatCoordinates(double latitude, double longitude) {
        return AppUtils.formatNumber(latitude, "#.####") + ", " + AppUtils.formatNumber(longitude, "#.####");
    }

    public boolean isActive() {
        return this.active;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stores into elapsedTime, the value getElapsedTime returns; outside the constructors, this is
     * the only method that changes it.
     */
    public void setDuration(long millis) {
        this.elapsedTime = millis;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    /**
     * Outside the parcel constructor, this is the only way the flag becomes true; the main
     * constructor leaves it false.
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Does not consult hasLocation, so a sentinel value is formatted like any other coordinate.
     */
    public String getCoordinatesText() {
        return formatCoordinates(latitude, longitude);
    }

    public String getAddress() {
        return this.address;
    }

    public int describeContents() {
        return 0;
    }

    public String getNote() {
        return this.note;
    }

    public long getId() {
        return this.id;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Opens a new ParkingDatabase on each call, and queries it only when a plan id other than -1
     * is stored.
     */
    public RatePlan findPlan(Context context) {
        ParkingDatabase db = new ParkingDatabase(context);
        // -1 means no plan is attached
        return planId == -1 ? null : db.getRatePlan(planId);
    }

    public long getPlanId() {
        return this.planId;
    }

    public double getCost() {
        return cost;
    }

    public String getPhotoName() {
        return this.photoName;
    }

    public long getTime() {
        return this.time;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Both coordinates must be below the sentinel; if either one holds it, the trip counts as
     * having no location.
     */
    public boolean hasLocation() {
        return latitude < noCoordinate && longitude < noCoordinate;
    }

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        public Trip createFromParcel(Parcel parcel) {
            return new Trip(parcel);
        }

        public Trip[] newArray(int i) {
            return new Trip[i];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The photo name comes
     * before the coordinates here, unlike in the constructor's parameter list. Reordering either side
     * corrupts every field after the change.
     */
    public Trip(Parcel parcel) {
        this.id = parcel.readLong();
        this.time = parcel.readLong();
        this.type = parcel.readString();
        this.photoName = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.address = parcel.readString();
        this.elapsedTime = parcel.readLong();
        this.planId = parcel.readLong();
        this.cost = parcel.readDouble();
        this.note = parcel.readString();
        this.active = parcel.readByte() != 0;
    }

    /**
     * The active flag is written as 1 or 0, and the Parcel constructor reads any nonzero byte as
     * true.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.time);
        parcel.writeString(this.type);
        parcel.writeString(this.photoName);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.address);
        parcel.writeLong(this.elapsedTime);
        parcel.writeLong(this.planId);
        parcel.writeDouble(this.cost);
        parcel.writeString(this.note);
        parcel.writeByte((byte) (this.active ? 1 : 0));
    }
}
