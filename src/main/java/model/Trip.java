package model;

import app.notify.AppUtils;
import database.ParkingDatabase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class Trip implements Parcelable {

    private long createdAt, updatedAt;
    private String name, label;
    private double latitude, longitude;
    private String address, note;
    private long planId, elapsedTime;
    private double distance;
    boolean active;

    /**
     * Real latitudes and longitudes stay within ±180, so hasLocation treats a value at or
     * above this as unset. Only the upper bound is tested.
     */
    public static double maxCoordinate = 1000;

    /**
     * The parameter order differs from the parcel order. elapsedTime starts at -1 and active at
     * false until set.
     */
    public Trip(long createdAt, long updatedAt, String name, double latitude, double longitude, String note, String label, long planId, double distance, String address) {
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.note = note;
        this.label = label;
        this.address = address;
        this.planId = planId;
        this.distance = distance;
        this.elapsedTime = -1;
        this.active = false;
    }

    public static String formatCoordinates(double latitude, double longitude) {
        return AppUtils.formatNumber(latitude, "#.####") + ", " + AppUtils.formatNumber(longitude, "#.####");
    }

    public boolean isActive() {
        return this.active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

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

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoordinatesText() {
        return formatCoordinates(latitude, longitude);
    }

    public String getLabel() {
        return this.label;
    }

    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return this.address;
    }

    public long getId() {
        return this.createdAt;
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
     * Builds a new ParkingDatabase on every call. For any planId other than -1, the result is
     * whatever getRatePlan returns for it.
     */
    public RatePlan findPlan(Context context) {
        ParkingDatabase db = new ParkingDatabase(context);
        // -1 means no plan is attached
        return planId == -1 ? null : db.getRatePlan(planId);
    }

    public long getPlanId() {
        return this.planId;
    }

    public double getDistance() {
        return distance;
    }

    public String getNote() {
        return this.note;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public String getName() {
        return this.name;
    }

    public boolean hasLocation() {
        return latitude < maxCoordinate && longitude < maxCoordinate;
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
     * Fields must be read in exactly the order writeToParcel writes them. Note comes before the
     * coordinates here, unlike in the constructor's parameter list. Reordering either side
     * corrupts every field after the change.
     */
    public Trip(Parcel parcel) {
        this.createdAt = parcel.readLong();
        this.updatedAt = parcel.readLong();
        this.name = parcel.readString();
        this.note = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.label = parcel.readString();
        this.elapsedTime = parcel.readLong();
        this.planId = parcel.readLong();
        this.distance = parcel.readDouble();
        this.address = parcel.readString();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        this.active = parcel.readByte() != 0;
    }

    /**
     * Keep in step with Trip(Parcel). Adding a field means appending it to both methods at the
     * same position.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.createdAt);
        parcel.writeLong(this.updatedAt);
        parcel.writeString(this.name);
        parcel.writeString(this.note);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.label);
        parcel.writeLong(this.elapsedTime);
        parcel.writeLong(this.planId);
        parcel.writeDouble(this.distance);
        parcel.writeString(this.address);
        parcel.writeByte((byte) (this.active ? 1 : 0));
    }
}
