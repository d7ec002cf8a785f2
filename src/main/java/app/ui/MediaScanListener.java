package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Completion callback for scanFile on saved downloads; the scan result is ignored.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    
    @Override
    public final void onScanCompleted(String file, Uri uri) {
        // nothing to do once the scan has finished
    }
    
}
