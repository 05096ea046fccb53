/*
 * Keeps the device's last known position. A lazily created singleton gets a LocationManager from
 * the current activity when Service's _locations flag is set; onResume subscribes network and GPS
 * listeners and onPause unsubscribes them. Every fix goes to Device and is stored as latitude and
 * longitude strings in user defaults, which getLastLocation reads back. A GPS fix also stops
 * network updates until the next onResume.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public class MRGSLocationService {

    private static MRGSLocationService _instance;
    private LocationManager _locationManager;

    /**
     * Used as minTime for both providers in onResume, with updateDistance as minDistance.
     */
    private final int updateTime = (10 * 60 * 1000); // 10 minutes
    private final int updateDistance = 100; // 100 metres
    
    private Location _location;

    private final String LATITUDE = "location latitude";
    private final String LONGITUDE = "location longitude";

    /**
     * initialization runs only once. If locations were off or no activity existed at that moment,
     * _locationManager stays null and onResume and onPause do nothing for the life of the process.
     */
    public static synchronized MRGSLocationService instance() {
        if (_instance == null) {
            _instance = new MRGSLocationService();
            _instance.initialization();
        }
        return _instance;
    }

    private void initialization() {

        if(Service.instance()._locations) {


            Activity activity = Service.instance().getActivity();

            if (activity != null)
                _locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @NotNull
    public Location getLastLocation() {
        // "gps" is only a provider label. With nothing saved both defaults are "0", which gives
        // latitude and longitude 0.0.
        Location location = new Location("gps");
        location.setLatitude(Double.parseDouble(Mrgs.getUserDefaults(LATITUDE, "0")));
        location.setLongitude(Double.parseDouble(Mrgs.getUserDefaults(LONGITUDE, "0")));
        return location;
    }

    void saveLastLocation(@NotNull Location location) {
        Device.instance().locationManagerUpdate(location);
        _location = location;

        // Coordinates are stored as decimal strings because getLastLocation parses them back with
        // Double.parseDouble.
        Mrgs.setUserDefaults(LATITUDE, "" + _location.getLatitude());
        Mrgs.setUserDefaults(LONGITUDE, "" + _location.getLongitude());

    }

    /**
     * The status and fix texts built by both listeners end here, and this body is empty, so they
     * are not displayed.
     */
    void showToast(String text) {
    }

    void onResume() {
        if (_locationManager != null && Service.instance()._locations) {
            // Both providers are requested with the same interval and distance; either may deliver
            // fixes, and the last one saved overwrites the stored position.
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateTime, updateDistance, networkLocationListener);

            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateTime, updateDistance, gpsLocationListener);
        }
    }

    void onPause() {
        if (_locationManager != null && Service.instance()._locations) {
            _locationManager.removeUpdates(networkLocationListener);
            _locationManager.removeUpdates(gpsLocationListener);
        }
    }

    private final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            String text = "";

            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    text = "GPS out of service";
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    text = "GPS temporarily unavailable";
                    break;
                case LocationProvider.AVAILABLE:
                    text = "GPS available again";
                    break;
            }

            showToast(text);

        }

        @Override
        public void onProviderEnabled(String provider) {
            String text = "GPS Provider Enabled";

            showToast(text);
        }

        @Override
        public void onProviderDisabled(String provider) {
            String text = "GPS Provider Disabled";

            showToast(text);
        }

        @Override
        public void onLocationChanged(@NotNull Location location) {
            // After a GPS fix, network updates stop, so later fixes come only from GPS until
            // onResume registers the network listener again.
            _locationManager.removeUpdates(networkLocationListener);

            saveLastLocation(location);

            // %9.6f prints six decimals in a field at least nine characters wide, e.g. 55.75
            // becomes "55.750000".
            String text = "New GPS location: "
                    + String.format("%9.6f", location.getLatitude()) + ", "
                    + String.format("%9.6f", location.getLongitude());

            showToast(text);
        }
    };

    private final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            String text = "";
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    text = "Network location out of service";
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    text = "Network location temporarily unavailable";
                    break;
                case LocationProvider.AVAILABLE:
                    text = "Network location available again";
                    break;
            }

            showToast(text);
        }

        @Override
        public void onProviderEnabled(String provider) {
            String text = "Network Provider Enabled";

            showToast(text);
        }

        @Override
        public void onProviderDisabled(String provider) {
            String text = "Network Provider Disabled";

            showToast(text);
        }

        @Override
        public void onLocationChanged(@NotNull Location location) {
            saveLastLocation(location);

            String text = "New network location: "
                    + String.format("%9.6f", location.getLatitude()) + ", "
                    + String.format("%9.6f", location.getLongitude());

            showToast(text);
        }
    };

}
