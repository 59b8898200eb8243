/*
 * Picks the most recent cached location from the enabled providers, optionally limited to one, and
 * reverse-geocodes it to a city name. Both results travel back in a LocationInfo, which may hold
 * neither.
 */
package com.garvorio.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known location and the city it lies in.
 */
public class LocationUtils {

    public static class LocationInfo {
        public String city;
        public Location location;

        public String getCity() {
            return city;
        }

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Blocking (the geocoder may go to the network): call it off the main thread. provider null
     * takes the newest fix of the enabled providers. Without location permission or fix, the
     * answer holds no location; the city stays null when the geocoder finds none.
     */
    @SuppressLint("MissingPermission")
    public static LocationInfo getCNBylocation(Context context, String provider) {
        LocationInfo info = new LocationInfo();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // true restricts the list to enabled providers; no new location is requested, only
            // cached ones are read.
            List<String> providers = manager.getProviders(true);
            for (String p : providers) {
                if (provider != null && !provider.equals(p)) continue;
                Location l = manager.getLastKnownLocation(p);
                // Comparing getTime keeps the newest reading, so one taken a minute ago beats one
                // from an hour ago whatever its provider.
                if (l != null && (info.location == null || l.getTime() > info.location.getTime())) {
                    info.location = l;
                }
            }
        } catch (SecurityException e) {
            // Without permission, the method returns early with both fields null.
            return info;
        }
        if (info.location != null && Geocoder.isPresent()) {
            try {
                // Locale.CHINA asks for Chinese place names; one result is enough because only the
                // first locality is used.
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(info.location.getLatitude(), info.location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // getLocality may itself be null, which leaves city null.
                    info.city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
