/*
 * Receives updates for the request registered in requestLocation and turns the first fix into a
 * reply through finish. The other callbacks do nothing, so a provider being disabled mid-wait
 * leaves the timeout to answer.
 */
package galveza.plugins;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

/** Completes the pending request with the first fix. */
public final class PositionListener implements LocationListener {
    public final LocationPlugin locationPlugin;

    public PositionListener(LocationPlugin locationPlugin) {
        this.locationPlugin = locationPlugin;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        // finish removes this listener, so later updates are not sent.
        this.locationPlugin.finish(LocationPlugin.positionToMap(location));
    }

    @Override
    public void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
