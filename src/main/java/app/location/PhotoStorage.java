/*
 * Static helpers for capturing, copying and locating photos tied to a Trip. Each method takes a
 * PhotoStorageHost, and several steps call back into it, such as createPhotoFile using
 * host.ensurePhotoDirectory. dispatchTakePictureIntent picks the capture target by Android
 * version. On Q and later the target is a MediaStore entry; earlier, after read and write
 * permission checks, it is a PNG file exposed through a FileProvider URI. The chosen Uri and File
 * are stored on the host and must come back, with request code 1, to handleCaptureResult. The
 * app's photo folder can also be mapped to file URIs or wiped.
 */
package app.location;

import model.Trip;

import app.notify.DrawableIds;
import app.notify.StringIds;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo storage helpers (MediaStore / FileProvider / external directories).
 */
public final class PhotoStorage {

    public static boolean isReadPermissionGranted(PhotoStorageHost host, Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWritePermissionGranted(PhotoStorageHost host, Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    public static File ensurePhotoDirectory(PhotoStorageHost host, @NonNull Context context) {
        File directory =
                getPhotoDirectory(context);

        // exists() is checked first because mkdirs() returns false for a directory that already
        // exists. Null means the folder could neither be found nor made.
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }

        return directory;
    }

    @Nullable
    public static String getDisplayName(PhotoStorageHost host, @NonNull Context context, @NonNull Uri uri) {
        String result = null;

        // try-with-resources closes the cursor and skips close() when query returns null, which
        // then simply yields a null name.
        try (Cursor cursor =
                     context.getContentResolver()
                             .query(uri, null, null, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int index =
                        cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME
                        );

                // getColumnIndex returns -1 when the provider offers no display-name column,
                // leaving the result null.
                if (index != -1) {
                    result = cursor.getString(index);
                }
            }
        }

        return result;
    }

    @NonNull
    public static String extractExtension(PhotoStorageHost host, @Nullable String fileName) {
        if (fileName == null) {
            return "";
        }

        // The extension keeps its dot. For example, "photo.jpg" gives ".jpg", "a.b.png" gives
        // ".png", and "notes" gives an empty string.
        int dot = fileName.lastIndexOf(".");

        if (dot == -1) {
            return "";
        }

        return fileName.substring(dot);
    }

    @Nullable
    public static File createPhotoFile(@NonNull PhotoStorageHost host, @NonNull Context context, @NonNull String fileName) {
        File directory =
                host.ensurePhotoDirectory(context);

        if (directory == null) {
            return null;
        }

        // Only the name is built here; the file itself is not created. The suffix is always
        // ".png", whatever format the camera writes.
        return new File(
                directory,
                fileName + ".png"
        );
    }

    @Nullable
    public static Uri insertImageToMediaStore(PhotoStorageHost host, @NonNull Context context, @NonNull String fileName) {
        ContentResolver resolver =
                context.getContentResolver();

        ContentValues values =
                new ContentValues();

        values.put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                fileName
        );

        values.put(
                MediaStore.MediaColumns.MIME_TYPE,
                "image/png"
        );

        values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/Car Radar Documents"
        );

        // RELATIVE_PATH exists from Q on, matching the Q-and-later branch in
        // dispatchTakePictureIntent that calls this through the host. insert returns null if the
        // provider rejects the row.
        return resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
        );
    }

    @Nullable
    public static Uri getFileUri(PhotoStorageHost host, @NonNull Context context, @Nullable File memoryFile) {
        if (memoryFile == null) {
            return null;
        }

        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, and that case becomes null here.
            return FileProvider.getUriForFile(
                    context,
                    "com.car.android.parking.locator.fileprovider",
                    memoryFile
            );
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    public static String createPhotoFileName(PhotoStorageHost host) {
        // Unique unless two names are made in the same millisecond. For example, a time of 1234 ms
        // gives carfind_photo_1234.
        return "carfind_photo_" + System.currentTimeMillis();
    }

    public static void dispatchTakePictureIntent(PhotoStorageHost host, @NonNull Activity activity) {
        File memoryFile = null;

        Uri memoryUri = null;

        // Below Q, each missing permission triggers one request and ends the call. Nothing in this
        // method resumes the capture after the user grants it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!host.hasReadPermission(activity)) {
                host.requestReadPermission(activity);
                return;
            }
            if (!host.hasWritePermission(activity)) {
                host.requestWritePermission(activity);
                return;
            }
        }

        String filename =
                host.createPhotoFileName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            memoryUri =
                    host.insertMediaUri(
                            activity,
                            filename
                    );
        } else {
            memoryFile =
                    host.createPhotoFile(
                            activity,
                            filename
                    );

            memoryUri =
                    host.createFileUri(
                            activity,
                            memoryFile
                    );
        }

        // Both values are stored even when null, overwriting any earlier pending capture. On Q and
        // later memoryFile stays null; below Q memoryUri is derived from memoryFile.
        host.setPendingUri(memoryUri);

        host.setPendingFile(memoryFile);

        // A null target means no place for the photo could be prepared, so an error dialog is
        // shown and no camera is launched.
        if (memoryUri == null) {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(
                            activity.getString(
                                    StringIds.photoTargetErrorTitle
                            )
                    )
                    .setMessage(
                            activity.getString(
                                    StringIds.photoTargetErrorMessage
                            )
                    )
                    .setPositiveButton(
                            android.R.string.ok,
                            (dialog, which) -> {
                        // closes
                    })
                    .setIcon(
                            DrawableIds.baseline_warning_24
                    )
                    .show();
            return;
        }

        Intent intent =
                new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE
                );

        // resolveActivity returns null when no app handles the capture intent. The call then ends
        // without feedback, with the pending target still stored.
        if (intent.resolveActivity(
                activity.getPackageManager()
        ) != null) {
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    memoryUri
            );

            // On Lollipop and older, EXTRA_OUTPUT alone does not carry URI permissions. The Uri is
            // also added as ClipData with read and write grant flags, so the camera app may write
            // to it.
            if (Build.VERSION.SDK_INT <=
                    Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(
                        ClipData.newRawUri(
                                "",
                                memoryUri
                        )
                );
                intent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                );
            }

            // Request code 1 is the value handleCaptureResult checks for.
            activity.startActivityForResult(
                    intent,
                    1
            );
        }
    }

    public static void handleCaptureResult(
            PhotoStorageHost host,
            @NonNull Context context,
            @Nullable File memoryFile,
            @Nullable Uri memoryUri,
            int requestCode,
            int resultCode,
            @Nullable Intent data,
            @Nullable Trip parkingSpot
    ) {
        // Only a successful result for request code 1 is handled; a cancelled capture or any other
        // request is ignored.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {

            // Without a Trip, nothing further is done and the image stays where the camera wrote
            // it.
            if (parkingSpot == null) {
                return;
            }

            if (Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.Q) {

                // Below Q, the camera's file is announced through notifyGallery first. Then
                // memoryUri is copied by the host with useAppDir false and the copy is scanned so
                // media apps see it. An IOException during the copy ends the call before the scan.
                host.notifyGallery(context, Uri.fromFile(memoryFile), parkingSpot);

                String copiedPath;
                try {
                    copiedPath =
                            host.copyUriToDirectory(
                                    context,
                                    memoryUri,
                                    "Car Radar Documents",
                                    false
                            );
                } catch (IOException e) {
                    return;
                }

                MediaScannerConnection
                        .scanFile(
                                context,
                                new String[]{
                                        copiedPath
                                },
                                null,
                                null
                        );
            } else {
                // On Q and later, the MediaStore entry the camera wrote is handed to the host
                // together with the Trip.
                host.copyUriToMediaStore(
                        context,
                        memoryUri,
                        parkingSpot
                );
            }
        }
    }

    public static void requestReadStoragePermission(PhotoStorageHost host, @NonNull Activity activity) {
        Log.i(
                PhotoStorageHost.logTag,
                "Requesting read storage permission"
        );

        // Request code 46 for read here and 45 for write below let the activity's
        // permission-result handler tell the two requests apart.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                46
        );
    }

    public static void requestWriteStoragePermission(PhotoStorageHost host, @NonNull Activity activity) {
        Log.i(
                PhotoStorageHost.logTag,
                "Requesting write to storage permission"
        );

        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                45
        );
    }

    public static void copyImageFromUri(
            PhotoStorageHost host,
            @NonNull Context context,
            @NonNull Uri uri,
            @Nullable Trip parkingSpot
    ) {
        String destinationPath;
        try {
            // Copies into the app-specific folder (useAppDir true), then notifies the gallery with
            // a file Uri of the copy. An IOException ends the call without any notification.
            destinationPath =
                    host.copyUriToDirectory(
                            context,
                            uri,
                            "Car Radar Documents",
                            true
                    );
        } catch (IOException e) {
            return;
        }

        host.notifyGallery(
                context,
                Uri.fromFile(new File(destinationPath)),
                parkingSpot
        );
    }

    @Nullable
    public static String copyUriToFile(
            PhotoStorageHost host,
            @NonNull Context context,
            @NonNull Uri uri,
            @NonNull String folderName,
            boolean isInternal
    ) throws IOException {

        // Returns the absolute path of the copy. It returns null when the input stream can't be
        // opened or the target folder can't be found or made.
        InputStream inputStream =
                context
                        .getContentResolver()
                        .openInputStream(uri);

        if (inputStream != null) {
            File directory;

            // isInternal picks the app-specific external pictures folder; otherwise the shared
            // public pictures folder is used, with folderName as a subfolder in either case.
            if (isInternal) {
                directory =
                        new File(
                                context.getExternalFilesDir(
                                        Environment.DIRECTORY_PICTURES
                                ),
                                folderName
                        );
            } else {
                directory =
                        new File(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES
                                ),
                                folderName
                        );
            }

            if (directory.exists() || directory.mkdirs()) {

                String fileName =
                        host.getDisplayNameFromUri(
                                context,
                                uri
                        );

                String fileExtension =
                        host.getFileExtension(fileName);

                // The copy gets a fresh name from host.createPhotoFileName plus the extension of
                // the source's display name. For example, a source called IMG_1.jpg at 1234 ms
                // becomes carfind_photo_1234.jpg.
                File newFile =
                        new File(
                                directory,
                                host.createPhotoFileName() +
                                        fileExtension
                        );

                OutputStream outputStream =
                        new FileOutputStream(newFile);

                byte[] buffer =
                        new byte[1024];

                int bytesRead;

                // Copies in 1 KB chunks. read returns -1 at the end of the stream, and returns 0
                // only for a zero-length buffer, so the loop stops only at the end.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return newFile.getAbsolutePath();
            } else {
                inputStream.close();
            }
        }
        return null;
    }

    /**
     * Depth-first: children go before their parent, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file, which then goes straight to delete.
     * Failed deletes are ignored.
     */
    public static void deleteRecursively(@NonNull File file) {
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    @Nullable
    public static String toFileUriString(@NonNull Context context, @Nullable String fileName) {
        if (fileName == null) {
            return null;
        }
        if (fileName.isEmpty()) {
            return "";
        }

        File directory = getPhotoDirectory(context);

        File file = new File(
                directory,
                fileName
        );

        return Uri.fromFile(file).toString();
    }

    @NonNull
    public static File getPhotoDirectory(@NonNull Context context) {
        // Lives in app-specific external storage, which needs no storage permission for the app's
        // own use. It is the same folder that ensurePhotoDirectory creates and deleteAllPhotos
        // removes.
        return new File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Car Radar Documents"
        );
    }

    /**
     * Removes the folder itself as well as its contents; ensurePhotoDirectory makes it again when
     * next needed.
     */
    public static void deleteAllPhotos(@NonNull Context context) {
        deleteRecursively(
                getPhotoDirectory(context)
        );
    }
}
