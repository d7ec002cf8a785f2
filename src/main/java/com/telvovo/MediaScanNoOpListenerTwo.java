package com.telvovo;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scan completion listener that ignores every result, for callers that need a callback object.
 */
public final class MediaScanNoOpListenerTwo implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
