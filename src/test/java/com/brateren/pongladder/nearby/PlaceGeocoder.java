package com.brateren.pongladder.nearby;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sdkstub.PlaceData;

/**
 * The device's platform geocoder in Robolectric (which otherwise finds nothing): reverse geocoding to the nearest
 * place of the places data file, as the Google path of the app reads it.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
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
