/*
 * Checks and requests the runtime permissions the app needs: camera, microphone and Bluetooth,
 * plus notifications on API 33 and above. Bluetooth is the legacy BLUETOOTH permission up to API
 * 30 and BLUETOOTH_CONNECT after. checkPermissions makes one combined request and then sets a
 * static flag. Once set, later calls return true without checking anything. The activity's result
 * callback should forward to onRequestPermissionsResult, which matches on the request code and
 * passes per-permission grant codes to a listener whose methods default to no-ops. The remaining
 * helpers only query the current grant state.
 */
package com.BriteTor.tommsframework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionManager {

    /**
     * These request codes let onRequestPermissionsResult tell the combined request apart from the
     * notification-only one.
     */
    private static final int PERMISSIONS_REQUEST_ALL = 200;
    private static final int PERMISSIONS_REQUEST_NOTIFICATION = 201;


    /**
     * Every callback has an empty body, so callers override only the ones they need.
     */
    public abstract static class OnRequestPermissionsResultListener {
        public void onCheckDone() {

        }

        public void onMediaGranted(int video, int audio) {

        }


        public void onBluetoothGranted(int bluetooth) {

        }

        public void onStorageGranted(int storage) {

        }
    }

    public interface PermissionResult {
        void onMediaGranted(boolean video, boolean audio);
    }


    /**
     * Set after the first combined request and never cleared in this class. Later checkPermissions
     * calls then return true even if permissions were denied.
     */
    private static boolean first;


    /**
     * Case-insensitive linear search that returns -1 when the string is absent.
     */
    private static int indexOf(String[] array, String str) {
        int i = 0;
        for(String s : array) {
            if(s.equalsIgnoreCase(str)) {
                return i;
            }

            i++;
        }

        return -1;
    }


    public static boolean checkPermissions(Activity context) {

        boolean permissionsGranted = true;

        boolean requestBluetooth = false;
        String bluetoothPermission = null;
        // The Bluetooth permission name and status are resolved before the flag check, but are
        // only used after it.
        if(Build.VERSION.SDK_INT <= 30) {
            bluetoothPermission = Manifest.permission.BLUETOOTH;
            requestBluetooth = (ContextCompat.checkSelfPermission(context,
                    bluetoothPermission) != PackageManager.PERMISSION_GRANTED);
        }
        else {
            bluetoothPermission = Manifest.permission.BLUETOOTH_CONNECT;
            requestBluetooth = (ContextCompat.checkSelfPermission(context,
                    bluetoothPermission) != PackageManager.PERMISSION_GRANTED);
        }

        if(first){
            return permissionsGranted;
        }

        if(Build.VERSION.SDK_INT >= 33) {
            boolean requestAlarm = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);

            if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || requestBluetooth
                    || requestAlarm) {


                // Requests the whole set, including permissions already granted. Returning false
                // tells the caller to wait for the result callback.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                bluetoothPermission,
                                Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSIONS_REQUEST_ALL);

                first = true;

                permissionsGranted = false;
            }
        }
        else{
            if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || requestBluetooth) {


                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                bluetoothPermission},
                        PERMISSIONS_REQUEST_ALL);

                first = true;

                permissionsGranted = false;
            }
        }

        return permissionsGranted;
    }

    /**
     * Reports the current camera and microphone state to the listener synchronously. Nothing is
     * requested.
     */
    public static void isRequirePermissionGranted(Context context,PermissionResult permissionListener) {
        permissionListener.onMediaGranted((
                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED),
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isNotificationGranted(Context context){

        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns true when the image-read permission is not granted: READ_MEDIA_IMAGES on API 33 and
     * above, READ_EXTERNAL_STORAGE below.
     */
    public static boolean isMediaPermissionGranted(Activity context){
        if(Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
        }
        else{
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean checkNotificationPermission(Activity context) {
        // Below API 33 no runtime request is made and true is returned. On API 33 and above, a
        // missing grant triggers a request and returns false, and the result arrives under
        // PERMISSIONS_REQUEST_NOTIFICATION.
        if(Build.VERSION.SDK_INT >= 33) {
            boolean requestAlarm = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);

            if (requestAlarm) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSIONS_REQUEST_NOTIFICATION);
                return false;
            }
        }

        return true;
    }


    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults
            , OnRequestPermissionsResultListener listener) {

        if(listener == null) return;
        if(context == null) return;

        if(requestCode == PERMISSIONS_REQUEST_ALL) {

            // Indices are looked up by name because grantResults follows the order of the
            // permissions array. Camera, microphone and Bluetooth indices are used directly, so
            // for this code the array must contain them. Storage is reported only when present (k
            // >= 0).
            int i = indexOf(permissions, Manifest.permission.CAMERA);
            int j = indexOf(permissions, Manifest.permission.RECORD_AUDIO);

            int k = -1;
            if(Build.VERSION.SDK_INT >= 33) {
                k = indexOf(permissions, Manifest.permission.READ_MEDIA_IMAGES);
            }
            else{
                k = indexOf(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            int l = -1;
            if(Build.VERSION.SDK_INT <= 30) {
                l = indexOf(permissions, Manifest.permission.BLUETOOTH);
            }
            else{
                l = indexOf(permissions, Manifest.permission.BLUETOOTH_CONNECT);
            }

            listener.onMediaGranted(grantResults[i], grantResults[j]);
            if(k >= 0) listener.onStorageGranted(grantResults[k]);
            listener.onBluetoothGranted(grantResults[l]);

        }
        else if(requestCode == PERMISSIONS_REQUEST_NOTIFICATION){
            // A notification-only result, like any unknown code, just signals that checking is
            // done.
            listener.onCheckDone();
        }
        else{
            listener.onCheckDone();
        }
    }
}
