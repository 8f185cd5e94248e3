// Stand-in for the device's location fixes used by this project's build: a Robolectric shadow of LocationManager,
// applied to every run (robolectric.properties), that answers each request for updates with a fix at the position
// of the pongladder.location setting.
package sdkstub;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class DeviceLocation extends ShadowLocationManager {

    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        super.requestLocationUpdates(provider, minTime, minDistance, listener);
        // Unlike Android, where fixes come from a provider, every request here gets an immediate
        // fix at PlaceData.devicePosition().
        double[] p = PlaceData.devicePosition();
        Location fix = new Location(provider);
        fix.setLatitude(p[0]);
        fix.setLongitude(p[1]);
        fix.setTime(System.currentTimeMillis());
        simulateLocation(fix);
    }
}
