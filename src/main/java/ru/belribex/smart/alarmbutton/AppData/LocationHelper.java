/*
 * Keeps one app-wide location tracker whose fused-provider callback writes each new fix into a
 * LocationDataProperty holder that callers read. Registration happens in the constructor and again
 * on every setLocationRequest call, which first removes the old callback and GPS listener and
 * remembers interval, distance and priority for the no-argument form. The GPS listener is added
 * only with permission and re-registers through its provider callbacks when GPS comes on. Static
 * helpers check Play services, check or request location permission, and open the system location
 * settings.
 */
package ru.belribex.smart.alarmbutton.AppData;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper implements LocationListener {
    /**
     * Request code given to requestPermissions; the activity's onRequestPermissionsResult receives
     * it back to match this request.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Created on the first getInstance call and never reset, so it keeps the Context first passed
     * in.
     */
    private static LocationHelper instance;
    private LocationDataProperty locationDataProperty = new LocationDataProperty();

    /**
     * Defaults for the first registration: 1 s interval, no distance threshold, high accuracy.
     * Each setLocationRequest call overwrites them.
     */
    private int lastInterval = 1 * 1000;
    private int lastDistance = 0;
    private int lastPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;

    private Context context;
    private LocationManager locationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        setLocationRequest();
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Tells whether the GPS provider is switched on, not whether a fix exists; returns false
     * without the system service.
     */
    public boolean getStatusEnabled(){
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return false;
        }
    }

    public void setLocationRequest(){
        setLocationRequest(lastInterval, lastDistance, lastPriority);
    }

    public void setLocationRequest(int milliseconds, int meter, int priority){
        if (mFusedLocationClient != null){
            // Removing first leaves at most one callback and one listener active after settings
            // change.
            removeLocationRequest();

            // Saved so the no-argument overload, which the provider callbacks use, re-registers
            // with the same settings.
            lastInterval = milliseconds;
            lastDistance = meter;
            lastPriority = priority;

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(priority);
            locationRequest.setInterval(milliseconds);
            // A max wait equal to the interval delivers fixes without batching; with a
            // displacement of 0, every interval counts.
            locationRequest.setMaxWaitTime(milliseconds);
            locationRequest.setSmallestDisplacement(meter);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    // A result may carry several locations in order, and the holder ends up with
                    // the last non-null one.
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            locationDataProperty.setLocation(location);
                            // The status flag is the GPS switch state at the moment of each fix.
                            locationDataProperty.setStatus(getStatusEnabled());
                        }
                    }
                }
            };
            // Results arrive on the main thread, so the holder is written there.
            mFusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
            // onLocationChanged is empty, so fixes reach the holder only through the fused
            // callback; this listener matters for its provider-state callbacks.
            if (locationManager != null && checkLocationPermission(context)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, milliseconds, meter, this, Looper.getMainLooper());
            }
        }
    }

    /**
     * Can be called repeatedly: the callback field is cleared after removal, and the GPS listener
     * is removed only while permission is granted.
     */
    public void removeLocationRequest(){
        if (mFusedLocationClient != null){
            if (locationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
                locationCallback = null;
            }
        }
        if (locationManager != null && checkLocationPermission(context)) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Returns the same live holder each time. Its fields change as fixes arrive, so callers see
     * current values rather than a snapshot.
     */
    public LocationDataProperty getLocationProperty(){
        return locationDataProperty;
    }

    /**
     * Returns true only when Play services report SUCCESS. For a problem the user can resolve, it
     * also shows the system error dialog before returning false.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        final int MGSG_RESOLVABLE = 2404;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, MGSG_RESOLVABLE).show();
            }
            return false;
        }
        return true;
    }

    //разрешена ли работа геолокации
    public static boolean checkLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    //запросить у пользователя пермишн на геолокацию
    public static void requestLocationPermission(Activity activity) {
        // If there is no rationale to show for either permission, both are requested at once.
        // Otherwise an explanatory dialog comes first, and its OK button makes the same request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            //После вызова этого метода вызовется обратный метод в Activity onRequestPermissionsResult()
        } else {
            //Оповести пользователя что функционал будет не доступен, если он не активирует GPS
            new AlertDialog.Builder(activity)
                    .setTitle("Allow geolocation")
                    .setMessage("The application must be enabled to use geolocation.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                        }
                    }).create().show();

        }
    }

    /**
     * Uses a default Russian title and message that ask the user to open settings and turn on GPS.
     */
    public static void locationSetting(Activity activity){
        locationSetting(activity, "Открыть настройки", "Откройте настройки и включите GPS для корректной работы приложения");
    }

    public static void locationSetting(Activity activity, String title, String message){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location source screen. Turning GPS on there triggers
                        // onProviderEnabled when the GPS listener is registered.
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(viewIntent);
                    }
                }).create().show();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * This and onProviderEnabled re-register with the last settings whenever GPS is on, which also
     * restarts the fused request.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (getStatusEnabled()) {
            setLocationRequest();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (getStatusEnabled()) {
            setLocationRequest();
        }
    }

    /**
     * Nothing changes when GPS goes off: registrations stay, and the holder keeps its last values
     * until the next fix.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Latest-fix holder tied to its helper instance. Its setters are private, so only the helper
     * writes status and time.
     */
    public class LocationDataProperty{
        private boolean status = false;
        /**
         * Until the first fix, the coordinates read 0.0 and timeUpdate stays 0.
         */
        Double lat = 0.0;
        Double lng = 0.0;
        private long timeUpdate = 0;

        private void setStatus(boolean status){
            this.status = status;
        }

        public boolean getStatus(){
            return status;
        }

        public long getTimeUpdate(){
            return timeUpdate;
        }

        private void setLocation(Location location){
            lat = location.getLatitude();
            lng = location.getLongitude();
            // The provider's fix time in epoch milliseconds, not the time the fix was received.
            timeUpdate=location.getTime();
        }

        @Override
        public String toString() {
            // Gives "lat, lng", e.g. "0.0, 0.0" before any fix.
            return lat.toString() + ", "+lng.toString();
        }
    }
}
