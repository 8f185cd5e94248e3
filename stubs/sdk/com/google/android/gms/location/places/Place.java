// Replacement for Google Places (com.google.android.gms.location.places) used by this project's build: a small
// working autocomplete and place lookup over the places of sdkstub/places.txt (sdkstub.PlaceData).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class in this stub, whereas in Play services Place is an interface.
 */
public class Place {
    private final String mId;
    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;

    Place(String id, String name, String address, LatLng latLng) {
        mId = id;
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
