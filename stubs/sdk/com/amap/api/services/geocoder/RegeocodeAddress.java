// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mCity;
    private final String mProvince;
    private final String mFormatAddress;

    RegeocodeAddress(String city, String province, String formatAddress) {
        mCity = city;
        mProvince = province;
        mFormatAddress = formatAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
