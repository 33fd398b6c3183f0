/*
 * Scanner client for InvertActivity: once connected it scans the file at savedPath, and when that
 * scan completes it disconnects, so each save runs one connect, scan and disconnect cycle.
 */
package visu.suni.picinvert;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient
{   
    final InvertActivity activity;
    
    MediaScanListener(InvertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onMediaScannerConnected() {
        activity.mediaScanner.scanFile(activity.savedPath, null);
    }
    
    @Override
    public void onScanCompleted(String path, Uri uri) {
    	activity.mediaScanner.disconnect();
    }
}
