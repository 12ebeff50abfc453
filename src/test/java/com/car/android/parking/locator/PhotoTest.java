/*
 * Robolectric tests of the parking photo and the photo viewer. A fake media store is registered
 * under the authority "media"; it numbers each inserted row, remembers its display name and serves
 * that row's bytes from a cache file. setUp resets the fake's refusal flag and registers a camera
 * handler so the capture intent resolves. The main test presses the camera button, takes the
 * output Uri from the started intent and writes a rotated JPEG there as the camera would. It then
 * delivers the result and checks the stored file, the shown views and the viewer's orientation.
 * Other tests cover the permission refusal, a refused insert and PhotoStorage's naming helpers.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import app.location.PhotoStorage;

import com.car.android.parking.locator.activities.ImageViewActivity;
import com.car.android.parking.locator.activities.MainActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import database.ParkingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** The parking photo and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: rows by id, each with its display name and a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can set it before any activity reaches the provider instance. It
         * outlives each test, which is why setUp clears it.
         */
        static boolean refuse;
        /**
         * Maps row id to display name. Rows are never removed, so the map size also gives the next
         * id.
         */
        final Map<String, String> names = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            // Ids run from 1 with the map size: on an empty map the id is "1" and the result is
            // the given Uri plus "/1". A repeated display name still gets a new id.
            String id = String.valueOf(names.size() + 1);
            names.put(id, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return Uri.withAppendedPath(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns one row holding the display name for the Uri's last segment. An id that was
            // never inserted yields a row with a null name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{names.get(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each id has its own cache file, e.g. "media-1", so a write to a Uri and a later read
            // of it reach the same bytes.
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            // A plain "w" is opened as read-write-truncate, so writing replaces the whole file.
            // Other modes are parsed as given.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode.equals("w") ? "rwt" : mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG, whatever its id.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted: zero rows reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Rows are never changed: zero rows reported.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
        // Static state from an earlier test must not leak into this one.
        MediaProvider.refuse = false;
        // Registered before any activity is built, so inserts, queries and file opens on "media"
        // reach this fake.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // a camera app is installed
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Lets the package manager resolve ACTION_IMAGE_CAPTURE to this activity, as if a camera
        // app were installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void capturedPhotoIsStoredShownAndOpensTurnedInTheViewer() throws Exception {
        // Inserts a running parking; the photo is later read back from the last event.
        ParkingTest.insert(app, System.currentTimeMillis(), "start_parking_manual");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonCamera).performClick();
        // The activity starts the camera for a result; this intent carries the Uri it expects the
        // picture in.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera takes a picture held sideways and answers
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(app.getCacheDir(), "shot.jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            // A 40×20 blank bitmap, compressed to JPEG at quality 90 into a scratch file.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        // Marks the picture as rotated by 90 degrees; the viewer is expected to report that same
        // orientation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Plays the camera's part: the JPEG bytes, EXIF included, are copied to the Uri the
        // activity asked for.
        try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // Request code 1 with RESULT_OK and no data intent, since the picture was already written
        // to the output Uri.
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, null);
        // Runs the work the result handler posted to the main looper.
        RatesTest.idle();

        String photo = new ParkingDatabase(app).getLastEvent(true).getPhotoName();
        // The last event's photo name must name a real file in the photo directory.
        assertTrue(new File(PhotoStorage.getPhotoDirectory(app), photo).isFile());
        assertEquals(View.VISIBLE, a.findViewById(R.id.photoCard).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonGallery).getVisibility());

        a.findViewById(R.id.photoView).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        // The viewer receives the photo as a file Uri string under this extra key.
        assertEquals(PhotoStorage.toFileUriString(app, photo), view.getStringExtra("com.car.android.parking.locator.IMAGE_URL"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        // 90 comes from the EXIF tag written above, not from the bitmap's 40×20 shape.
        assertEquals(90, ((SubsamplingScaleImageView) viewer.findViewById(R.id.imageView)).getOrientation());
    }

    @Test
    public void storagePermissionRefusedIsExplained() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 46 with the storage permission denied must lead to the explanatory dialog.
        a.onRequestPermissionsResult(46, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        RatesTest.idle();
        assertEquals("Photos of the parking need the storage permission.",
                TestApp.dialogMessage());
    }

    @Test
    public void noPlaceForThePhotoShowsTheErrorDialog() {
        // With the flag set, insert returns null, so no target Uri exists for the camera.
        MediaProvider.refuse = true;
        ParkingTest.insert(app, System.currentTimeMillis(), "start_parking_manual");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonCamera).performClick();
        RatesTest.idle();
        assertEquals("Photo", TestApp.dialogTitle());
        assertEquals("No place to store the photo could be created.", TestApp.dialogMessage());
    }

    @Test
    public void photoNamesAndAddresses() {
        // The extension is taken from the last dot, dot included. A name without a dot, or a null
        // name, yields "".
        assertEquals(".jpg", PhotoStorage.extractExtension(null, "a.b.jpg"));
        assertEquals("", PhotoStorage.extractExtension(null, "name"));
        assertEquals("", PhotoStorage.extractExtension(null, null));
        // A null name stays null and an empty name stays empty; neither is turned into a path.
        assertNull(PhotoStorage.toFileUriString(app, null));
        assertEquals("", PhotoStorage.toFileUriString(app, ""));
        assertEquals(Uri.fromFile(new File(PhotoStorage.getPhotoDirectory(app), "p.png")).toString(),
                PhotoStorage.toFileUriString(app, "p.png"));
        File inFolder = new File(PhotoStorage.getPhotoDirectory(app), "p.png");
        // A file inside the photo directory maps to a content Uri on the app's file provider under
        // the "photos" path.
        assertEquals("content://com.car.android.parking.locator.fileprovider/photos/p.png",
                PhotoStorage.getFileUri(null, app, inFolder).toString());
    }
}
