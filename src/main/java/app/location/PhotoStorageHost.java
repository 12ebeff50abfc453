/*
 * Callbacks that PhotoStorage's static methods invoke on their caller: permission checks and
 * requests, file, URI and name creation, copying, and gallery notification.
 * dispatchTakePictureIntent stores its capture target through setPendingUri and setPendingFile.
 * The host has to pass those values back to PhotoStorage.handleCaptureResult when the camera
 * returns.
 */
package app.location;

import model.Trip;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Photo storage helpers (MediaStore / FileProvider / external directories).
 */
public interface PhotoStorageHost {
    String logTag = createLogTag();

    static String createLogTag() {
        return "o0";
    }

    boolean hasWritePermission(@NonNull Activity activity);

    void setPendingFile(@Nullable File file);

    void requestWritePermission(@NonNull Activity activity);

    void requestReadPermission(@NonNull Activity activity);

    boolean hasReadPermission(@NonNull Activity activity);

    @Nullable
    File createPhotoFile(@NonNull Context context, @NonNull String filename);

    @Nullable
    Uri insertMediaUri(@NonNull Context context, @NonNull String filename);

    void setPendingUri(@Nullable Uri uri);

    @Nullable
    File ensurePhotoDirectory(@NonNull Context context);

    @NonNull
    String getFileExtension(@Nullable String filename);

    /**
     * PhotoStorage catches the IOException from this call and abandons that step without notifying
     * the gallery.
     */
    @Nullable
    String copyUriToDirectory(
            @NonNull Context context,
            @NonNull Uri uri,
            @NonNull String folderName,
            boolean useAppDir
    ) throws IOException;

    @NonNull
    String createPhotoFileName();

    @Nullable
    String getDisplayNameFromUri(@NonNull Context context, @NonNull Uri uri);

    /**
     * A null result leads dispatchTakePictureIntent to show its error dialog instead of launching
     * the camera.
     */
    @Nullable
    Uri createFileUri(@NonNull Context context, @Nullable File file);

    void notifyGallery(@NonNull Context context, @NonNull Uri uri, @Nullable Trip parkingSpot);

    void copyUriToMediaStore(@NonNull Context context, @NonNull Uri uri, @Nullable Trip parkingSpot);
}
