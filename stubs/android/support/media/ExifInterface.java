/*
 * Stand-in for the support-library class that subsampling-scale-image-view 3.10.0 was compiled
 * against (com.android.support:exifinterface is not served, and there is no Jetifier here). It
 * hands the work to the AndroidX class.
 */
package android.support.media;

import java.io.IOException;

/**
 * Unlike the support class, no stream constructor.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
