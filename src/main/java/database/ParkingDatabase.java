/*
 * Two tables back the app. In the parking events table, a start and its stop are separate rows
 * linked only by time order. In the rate plans table, the tiers of a plan are stored as one JSON
 * text. Readers rebuild Trip and RatePlan objects by column position, so the column arrays and the
 * reader methods must list columns in the same order. Writes use ContentValues built from the
 * whole object, except the narrow updates of position and address.
 */
package database;

import model.RatePlan;
import model.Trip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of the parking events (one row per start or stop) and of the rate plans. A new
 * instance is made for every use, so each operation opens the database and closes it again. Text
 * columns never read back as null.
 */
public class ParkingDatabase extends SQLiteOpenHelper {

    private static final String EVENTS = "parking_events";
    private static final String RATES = "parking_rates";
    /**
     * The order here is the order readTrip reads by index: _id is 0, time is 1 and note is 9.
     */
    private static final String[] EVENT_COLUMNS = {"_id", "time", "type", "latitude", "longitude", "photo",
            "address", "rate_id", "cost", "note"};
    /**
     * readPlan reads these by index, in this order.
     */
    private static final String[] RATE_COLUMNS = {"_id", "name", "tiers", "archived"};

    public ParkingDatabase(Context context) {
        // The application context keeps no screen alive through the helper; the file is parking.db
        // at version 1.
        super(context.getApplicationContext(), "parking.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rate_id defaults to -1, which saveStopTime treats as no plan; the text columns default
        // to an empty string.
        db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, "
                + "type TEXT NOT NULL, latitude REAL, longitude REAL, photo TEXT NOT NULL DEFAULT '', "
                + "address TEXT NOT NULL DEFAULT '', rate_id INTEGER DEFAULT -1, cost REAL DEFAULT -1, "
                + "note TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE " + RATES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tiers TEXT, "
                + "archived INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The newest start (start = true) or stop event, whatever came after it; null when there is
     * none. Equal times are ordered by id.
     */
    public Trip getLastEvent(boolean start) {
        // For start = true, the types matched are start_parking_manual and start_parking_auto.
        String kind = start ? "start_parking_" : "stop_parking_";
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(EVENTS, EVENT_COLUMNS, "type IN (?, ?)",
                     new String[]{kind + "manual", kind + "auto"}, null, null, "time DESC, _id DESC", "1")) {
            return cursor.moveToFirst() ? readTrip(cursor) : null;
        }
    }

    /**
     * All events in chronological order, as HistoryActivity pairs them.
     */
    public ArrayList<Trip> getEvents() {
        ArrayList<Trip> events = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(EVENTS, EVENT_COLUMNS, null, null, null, null, "time ASC, _id ASC")) {
            while (cursor.moveToNext()) {
                events.add(readTrip(cursor));
            }
        }
        return events;
    }

    /**
     * Stores the event and writes its new id back into the trip.
     */
    public long insertEvent(Trip trip) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 is then
            // what the trip carries as its id.
            long id = db.insert(EVENTS, null, eventValues(trip));
            trip.setId(id);
            return id;
        }
    }

    public void updateTrip(long id, Trip trip) {
        // Every column but _id is overwritten from the trip.
        updateEvent(id, eventValues(trip));
    }

    /**
     * Only the two coordinates change, so other fields written meanwhile are kept.
     */
    public void updatePosition(long id, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        updateEvent(id, values);
    }

    public void updateAddress(long id, String address) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        updateEvent(id, values);
    }

    public void deleteEvent(Trip trip) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // An id with no row deletes nothing.
            db.delete(EVENTS, "_id = ?", new String[]{String.valueOf(trip.getId())});
        }
    }

    public void deleteAllEvents() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(EVENTS, null, null);
        }
    }

    /**
     * Fixes the final cost of the parking that an automatic stop closed: the latest start with a
     * rate plan gets the plan's cost up to the stop time. Without a plan the cost is left as it is.
     */
    public void saveStopTime(long stopTime) {
        // getLastEvent and getRatePlan each open and close the database on their own before
        // updateTrip writes.
        Trip start = getLastEvent(true);
        // There is no plan when there is no start, when the start's plan id is -1, or when that
        // plan row is gone.
        RatePlan plan = start == null || start.getPlanId() == -1 ? null : getRatePlan(start.getPlanId());
        if (plan != null) {
            // For a start at time 1000000 and a stop at 6400000, the plan is charged for 5400000
            // ms, which is 90 minutes.
            start.setCost(plan.calculateCost(stopTime - start.getTime()));
            updateTrip(start.getId(), start);
        }
    }

    /**
     * A plan by id, archived or not, so that old parkings keep their plan; null when absent.
     */
    public RatePlan getRatePlan(long id) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(RATES, RATE_COLUMNS, "_id = ?", new String[]{String.valueOf(id)},
                     null, null, null)) {
            return cursor.moveToFirst() ? readPlan(cursor) : null;
        }
    }

    /**
     * The plans that are not archived, newest first.
     */
    public ArrayList<RatePlan> getAll() {
        ArrayList<RatePlan> plans = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(RATES, RATE_COLUMNS, "archived = 0", null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                plans.add(readPlan(cursor));
            }
        }
        return plans;
    }

    public long insert(RatePlan plan) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Returns the new id, or -1 on failure; unlike insertEvent, it does not write the id
            // into the plan.
            return db.insert(RATES, null, planValues(plan));
        }
    }

    public void update(long id, RatePlan plan) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Archiving goes through here too, as every plan column is rewritten from the object.
            db.update(RATES, planValues(plan), "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    private void updateEvent(long id, ContentValues values) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(EVENTS, values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    private static ContentValues eventValues(Trip trip) {
        ContentValues values = new ContentValues();
        values.put("time", trip.getTime());
        values.put("type", trip.getType());
        values.put("latitude", trip.getLatitude());
        values.put("longitude", trip.getLongitude());
        // text turns null into an empty string, which the NOT NULL columns accept.
        values.put("photo", text(trip.getPhotoName()));
        values.put("address", text(trip.getAddress()));
        values.put("rate_id", trip.getPlanId());
        values.put("cost", trip.getCost());
        values.put("note", text(trip.getNote()));
        return values;
    }

    private static ContentValues planValues(RatePlan plan) {
        ContentValues values = new ContentValues();
        values.put("name", plan.getPlanName());
        values.put("tiers", plan.tiersToJson());
        values.put("archived", plan.isArchived() ? 1 : 0);
        return values;
    }

    private static Trip readTrip(Cursor cursor) {
        return new Trip(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getDouble(3),
                cursor.getDouble(4), text(cursor.getString(5)), text(cursor.getString(6)), cursor.getLong(7),
                cursor.getDouble(8), text(cursor.getString(9)));
    }

    private static RatePlan readPlan(Cursor cursor) {
        // Name and tiers are passed as stored, so either may be null.
        RatePlan plan = new RatePlan(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        plan.setArchived(cursor.getInt(3) != 0);
        return plan;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
