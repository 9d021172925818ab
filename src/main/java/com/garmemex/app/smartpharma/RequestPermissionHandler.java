package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the outcome to one listener: onSuccess when every
 * permission is granted, onFailed otherwise. The activity forwards its
 * onRequestPermissionsResult here.
 */
public class RequestPermissionHandler {

    private RequestPermissionListener mListener;
    private int mRequestCode;

    public void requestPermission(Activity activity, String[] permissions, int requestCode,
                                  RequestPermissionListener listener) {
        mListener = listener;
        mRequestCode = requestCode;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Everything already granted: no dialog is shown.
        listener.onSuccess();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != mRequestCode || mListener == null) return;
        // An empty result means the request was interrupted, which counts as a refusal.
        boolean concessi = grantResults.length > 0;
        for (int risultato : grantResults) {
            if (risultato != PackageManager.PERMISSION_GRANTED) concessi = false;
        }
        if (concessi) mListener.onSuccess();
        else mListener.onFailed();
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
