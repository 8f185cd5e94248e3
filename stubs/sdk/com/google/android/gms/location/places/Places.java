// Replacement for Google Places (com.google.android.gms.location.places) used by this project's build: a small
// working autocomplete and place lookup over the places of sdkstub/places.txt (sdkstub.PlaceData).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import sdkstub.PlaceData;

/**
 * Both lookups search the local PlaceData list instead of querying the Google Places service, and
 * neither one reads its GoogleApiClient argument.
 */
public final class Places {
    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        /** Places whose name, address or city contain the query; the bounds (only a bias) and the filter are not used. */
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (query != null && !query.trim().isEmpty()) {
                for (PlaceData p : PlaceData.search(query, null, null, 0)) {
                    predictions.add(new AutocompletePrediction(p.id));
                }
            }
            return result(new AutocompletePredictionBuffer(predictions));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> places = new ArrayList<>();
            for (String id : placeIds) {
                for (PlaceData p : PlaceData.all()) {
                    if (p.id.equals(id)) {
                        places.add(new Place(p.id, p.name, p.address, new LatLng(p.lat, p.lng)));
                    }
                }
            }
            return result(new PlaceBuffer(places));
        }
    };

    private Places() {
    }

    private static <R extends Result> PendingResult<R> result(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                PlaceData.post(() -> callback.onResult(result));
            }
        };
    }
}
