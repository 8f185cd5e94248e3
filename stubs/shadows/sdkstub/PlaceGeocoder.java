// Stand-in for the device's platform geocoder used by this project's build: a Robolectric shadow of Geocoder, applied
// to every run (robolectric.properties), that answers over the places of places.txt.
package sdkstub;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's platform geocoder in Robolectric (which otherwise finds nothing): reverse geocoding to the nearest
 * place of the places data file, as the Google path of the app reads it.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // Ignores max and always gives one address; Android's Geocoder gives up to max addresses,
        // possibly none.
        PlaceData p = PlaceData.nearest(lat, lng);
        Address a = new Address(Locale.getDefault());
        a.setLatitude(p.lat);
        a.setLongitude(p.lng);
        a.setLocality(p.city);
        a.setFeatureName(p.name);
        a.setAddressLine(0, p.address);
        return Collections.singletonList(a);
    }
}
