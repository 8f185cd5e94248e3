/*
 * Chooses between Amap input tips and Google Places autocomplete for place search, and owns the
 * Google API client the latter needs. The choice rests on mIsInChina, which the constructor
 * computes once from the country code stored under current_country_code;
 * WeplayContext.handleLocationByIP writes that code. The flag is forced to true if Google Play
 * services reports SERVICE_INVALID. Callers check isInChina and then call the matching search
 * method, and the shared instance lives until recycleRes clears it.
 */
package com.brateren.pongladder.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MQLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Context mContext;
    /**
     * True means Google services are not used: no client is built and searches are meant to go
     * through Amap.
     */
    private boolean mIsInChina = false;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Created on the first getSharedManager call with that call's Context. Later Contexts are
     * ignored until recycleRes resets it.
     */
    private static MQLocationManager instance;
    private static String TAG = "MQLocationManager";

    private MQLocationManager(Context context) {
        mContext = context;
        initData();
    }

    public static MQLocationManager getSharedManager(Context context) {
        if (null == instance) {
            instance = new MQLocationManager(context);
        }
        return instance;
    }

    private void initData() {
        Log.d(TAG, "initData");
        // Locale.CHINA's country is CN, so only a stored code of exactly CN selects Amap. A
        // missing code, for example before the IP lookup has finished, leaves the flag false, and
        // a Google client is built.
        mIsInChina = Locale.CHINA.getCountry().equals(PreferencesUtils.getString(mContext, "current_country_code"));
        if (!mIsInChina) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "google play service connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "google play service suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only SERVICE_INVALID changes state, switching the manager to the Amap path; other
        // failure codes leave the flag unchanged.
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.SERVICE_INVALID:
                Log.d(TAG, "google service invalid");
                mIsInChina = true;
                break;

        }
    }

    /**
     * Asynchronous, with results delivered to listener. With cityLimit true, the tips are
     * restricted to the given city.
     */
    public void searchTipsWithAmap(String searchText, String city, Boolean cityLimit, Inputtips.InputtipsListener listener) {
        InputtipsQuery inputtipsQuery = new InputtipsQuery(searchText, city);
        inputtipsQuery.setCityLimit(cityLimit);
        Inputtips inputtips = new Inputtips(mContext, inputtipsQuery);
        inputtips.setInputtipsListener(listener);
        inputtips.requestInputtipsAsyn();
    }

    public void searchTipsWithGoogleMap(String searchText, final ResultCallback<PlaceBuffer> resultCallback) {
        if (mGoogleApiClient.isConnected()) {
            // These bounds span every latitude and longitude, so they place no regional limit on
            // the predictions.
            LatLngBounds bounds = new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180));
            PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, searchText, bounds, null);
            result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                @Override
                public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                    Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

                    List<String> placeIds = new ArrayList<>();

                    Log.d(TAG, "get search result from google");

                    while (iterator.hasNext()) {
                        AutocompletePrediction prediction = iterator.next();

                        placeIds.add(prediction.getPlaceId());
                    }

                    // Place ids are gathered first so that all details come back in one
                    // getPlaceById call. With no predictions the caller gets onResult(null) and
                    // must handle that.
                    if (!placeIds.isEmpty()) {
                        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeIds.toArray(new String[placeIds.size()])).setResultCallback(resultCallback);
                    } else {
                        resultCallback.onResult(null);
                    }

                    // The prediction buffer is released once the ids, plain strings, have been
                    // copied out of it.
                    autocompletePredictions.release();
                }
            });

        } else {
            // When the client is not connected the caller only sees a toast, and resultCallback is
            // never invoked.
            ToastRemind.toast(mContext, "Google api client is not connected");
        }
    }

    public boolean isInChina() {
        return mIsInChina;
    }

    public void connectGooglePlayService() {
        if (null != mGoogleApiClient && !mGoogleApiClient.isConnected()) {
            Log.d(TAG, "connectGooglePlayService");
            mGoogleApiClient.connect();
        }
    }

    /**
     * Replaces the client with one that reports to the caller's listeners, so this manager's
     * onConnectionFailed no longer fires for it.
     */
    public void connectGooglePlayService(GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient =  new GoogleApiClient.Builder(mContext)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    public boolean isGoogleConnected() {
        return mGoogleApiClient.isConnected();
    }

    public void disconnectGooglePlayService() {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            Log.d(TAG, "disconnectGooglePlayService");
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Clearing instance makes the next getSharedManager build a new manager and read the stored
     * country code again.
     */
    public void recycleRes() {
        disconnectGooglePlayService();
        instance = null;
    }
}
