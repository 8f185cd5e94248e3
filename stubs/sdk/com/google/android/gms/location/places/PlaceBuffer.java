// Replacement for Google Places (com.google.android.gms.location.places) used by this project's build: a small
// working autocomplete and place lookup over the places of sdkstub/places.txt (sdkstub.PlaceData).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Iterable<Place> {
    private final List<Place> mPlaces;

    PlaceBuffer(List<Place> places) {
        mPlaces = places;
    }

    @Override
    public Iterator<Place> iterator() {
        return mPlaces.iterator();
    }

    /**
     * Does nothing here; in Play services, release frees the buffer's data.
     */
    public void release() {
    }
}
