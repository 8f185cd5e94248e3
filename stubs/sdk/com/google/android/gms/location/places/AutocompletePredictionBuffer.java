// Replacement for Google Places (com.google.android.gms.location.places) used by this project's build: a small
// working autocomplete and place lookup over the places of sdkstub/places.txt (sdkstub.PlaceData).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        mPredictions = predictions;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return mPredictions.iterator();
    }

    /**
     * Does nothing in this stub; in Play services, release frees the buffer's data.
     */
    public void release() {
    }
}
