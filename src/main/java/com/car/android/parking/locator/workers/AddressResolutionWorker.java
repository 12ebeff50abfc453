/*
 * Background work that turns a latitude and longitude from its input data into a one-line street
 * address with the platform Geocoder. When an address is found, it is written to the parking
 * record named in the input, and a local UPDATE_PARKING_EVENTS_ACTION broadcast tells listeners to
 * refresh; otherwise nothing is stored.
 */
package com.car.android.parking.locator.workers;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import database.ParkingDatabase;

import java.util.List;
import java.util.Locale;

/**
 *
 * Worker that resolves a location to a street address with {@link Geocoder} and stores it.
 *
 */
public class AddressResolutionWorker extends Worker {

    public static final String TAG = AddressResolutionWorker.class.getSimpleName();

    public AddressResolutionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        // Missing keys read as record 0 and coordinates 0.0.
        long recordId = inputData.getLong("com.car.android.parking.locator.DATABASE_RECORD_ID",0);
        double origLat = inputData.getDouble("com.car.android.parking.locator.ADDRESS_LATITUDE", 0.0);
        double origLon = inputData.getDouble("com.car.android.parking.locator.ADDRESS_LONGITUDE", 0.0);

        StringBuilder addressResult = new StringBuilder();
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            // At most one result is asked for; any exception is logged and handled like an empty
            // result.
            addresses = geocoder.getFromLocation(origLat, origLon, 1);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        if (addresses != null && addresses.size() > 0) {
            // The loop bound is inclusive because getMaxAddressLineIndex gives the last index. The
            // lines are joined with no separator, so 'Main St 1' and 'Springfield' become 'Main St
            // 1Springfield', and null lines are skipped.
            for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                String line = addresses.get(0).getAddressLine(i);
                if (line != null)
                    addressResult.append(line);
            }
        }
        if (!addressResult.toString().isEmpty()) {
            ParkingDatabase db = new ParkingDatabase(this.getApplicationContext());
            db.updateAddress(recordId, addressResult.toString());
            Intent updateParkingItems = new Intent();
            updateParkingItems.setAction("com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION");
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(updateParkingItems);
        }
        // Success is returned even when no address was found, so WorkManager does not retry.
        return ListenableWorker.Result.success();
    }
}
