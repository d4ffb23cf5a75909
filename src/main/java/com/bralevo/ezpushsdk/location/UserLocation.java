/*
 * Picks the freshest cached fix among the enabled providers without requesting a new one, so the
 * result may be old.
 */
package com.bralevo.ezpushsdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location from the LocationManager's providers.
 */
public class UserLocation
{
    /**
     * Both callers pass a null callback and read the location with getLastLocation, so nothing is
     * kept here.
     */
    public UserLocation(Context context, IRequestLocation requestLocation)
    {
    }

    /**
     * Returns the newest last known location of all providers, or null when there is none or
     * neither location permission is granted.
     */
    public Location getLastLocation(Context context)
    {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; a provider with no cached fix gives
        // null and is skipped.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Only a strictly greater time wins, so on a tie the earlier provider stays; a fix at
            // time 1000 followed by one at 2000 leaves the 2000 one.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
