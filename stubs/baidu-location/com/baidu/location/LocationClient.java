/*
 * Stand-in for the Baidu location SDK's LocationClient (no registry serves the SDK). start() asks
 * the platform LocationManager for fixes from its network provider, and from GPS when the option
 * opens it; each fix is turned into an address by the platform Geocoder when the option asks for
 * one (country, province, city, district, street, number, as the SDK writes it) and handed to the
 * registered listeners on the main thread. No address found, or a refused location permission,
 * gives a BDLocation whose address is null.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.scanSpan < 1000) {
                stop();
            }
            deliver(option.isNeedAddress ? findAddress(fix) : null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (LocationManager.NETWORK_PROVIDER.equals(provider)
                        || (option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
                    locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stop() {
        locationManager.removeUpdates(fixListener);
    }

    /** Returns {country, whole address}, or null when the Geocoder finds none. */
    private String[] findAddress(Location fix) {
        List<android.location.Address> found;
        try {
            found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
        } catch (IOException e) {
            return null;
        }
        if (found == null || found.isEmpty()) {
            return null;
        }
        android.location.Address a = found.get(0);
        StringBuilder whole = new StringBuilder();
        for (String part : new String[]{a.getCountryName(), a.getAdminArea(), a.getLocality(),
                a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()}) {
            if (part != null) {
                whole.append(part);
            }
        }
        return new String[]{a.getCountryName(), whole.toString()};
    }

    private void deliver(String[] address) {
        BDLocation location = address == null ? new BDLocation(null, null) : new BDLocation(address[0], address[1]);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
