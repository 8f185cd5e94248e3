/*
 * Wraps the AMap SDK for one-shot or continuous device location, reverse geocoding of a point, and
 * keyword search for nearby points of interest, and adds a static great-circle distance helper.
 * The constructor creates the location client and its options once, and every location call reuses
 * them. stopLocation or recycleRes destroys the client, after which location can no longer be
 * used. Geocode and search results arrive asynchronously through the listeners the caller passes
 * in.
 */
package com.brateren.pongladder.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;

public class LocationUtils {
    /**
     * Taken in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137;
    private static final int PAGESIZE_DEFAULT=10;
    private static final int RANGE_DEFAULT=1000;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationClientOptions=null;
    private GeocodeSearch mGeoCodeSearch=null;
    private Context mContext=null;


    public  LocationUtils(Context context){
        mContext=context;
        mLocationClient=new AMapLocationClient(context.getApplicationContext());
        mLocationClientOptions=new AMapLocationClientOption();
        mLocationClientOptions.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Default only: each location call overwrites it with its own isOnceLocation argument.
        mLocationClientOptions.setOnceLocation(true);
        mLocationClientOptions.setNeedAddress(true);
    }

    /**
     * Each call replaces the listener and reapplies the options before starting, so only the
     * latest listener receives fixes.
     */
    private void location(AMapLocationListener l, AMapLocationClientOption locationClientOptions, boolean isOnceLocation){
        locationClientOptions.setOnceLocation(isOnceLocation);
        mLocationClient.setLocationListener(l);
        mLocationClient.setLocationOption(locationClientOptions);
        mLocationClient.startLocation();
    }

    public void location(AMapLocationListener l,boolean isOnceLocation){
        location(l,mLocationClientOptions,isOnceLocation);
    }

    /**
     * Stop locate
     */
    public void stopLocation(){
        if(mLocationClient!=null){
            // The client is destroyed and then nulled. It is created only in the constructor, so a
            // later location call throws NullPointerException.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient=null;
    }

    public void locationSearch(Context context, LatLonPoint latLonPoint
            , GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener){
        // The geocoder and its listener are set only on the first call. Listeners passed on later
        // calls are never attached, so results keep going to the first one.
        if(mGeoCodeSearch==null){
            mGeoCodeSearch=new GeocodeSearch(context.getApplicationContext());
            mGeoCodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        }
        // The second argument is the search radius around the point, and "autonavi" names the
        // coordinate system of latLonPoint.
        RegeocodeQuery _regeocodeQuery=new RegeocodeQuery(latLonPoint,200,"autonavi");
        mGeoCodeSearch.getFromLocationAsyn(_regeocodeQuery);
    }

    public void poiBoundSearch(String keyWord,String type,String citycode
            ,PoiSearch.OnPoiSearchListener onPoiSearchListener
            ,double latitude,double longitude){
        // Defaults: 10 results per page, the first page (index 0), and a radius of 1000 around the
        // point. Latitude comes before longitude here, unlike in getDistance.
        poiBoundSearch(keyWord,type,citycode,onPoiSearchListener
               ,PAGESIZE_DEFAULT,0,latitude,longitude,RANGE_DEFAULT);
    }

    /**
     *
     * @param keyWords keyword
     * @param type Deep type as in address structure
     * @param citycode CIty code
     * @param onPoiSearchListener poiSearch listener
     * @param singlePageSize single page size
     * @param currentPage current page index
     * @param latitude latitude
     * @param longitude longitude
     * @param range range
     */
    private void poiBoundSearch(String keyWords,String type,String citycode
            ,PoiSearch.OnPoiSearchListener onPoiSearchListener
            ,int singlePageSize,int currentPage,double latitude,double longitude
            ,int range){
        PoiSearch.Query _query=new PoiSearch.Query(keyWords,type,citycode);
        _query.setPageSize(singlePageSize);
        _query.setPageNum(currentPage);
        PoiSearch _poiSearch=new PoiSearch(mContext,_query);
        // Limits results to a circle of the given range centred on the point.
        _poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude,longitude),range));
        _poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        _poiSearch.searchPOIAsyn();
    }

    /**
     * recycle resource
     */
    public void recycleRes(){
        stopLocation();
        mLocationClient=null;
    }

    /**
     * calculate distance
     * @param longt1 First location longitude
     * @param lat1 First location latitude
     * @param lngt2 Second location longitude
     * @param lat2 Second location latitude
     * @return return distance
     */
    public static double getDistance(double longt1, double lat1
            , double lngt2, double lat2) {
        // Haversine formula. a and b are the latitude and longitude differences in radians, and s
        // is the central angle. Longitude comes first in each pair of parameters. Example:
        // getDistance(0, 0, 1, 0) gives b = 0.0174533 and s = 0.0174533 rad, and times 6378137
        // that is 111319.4908 m.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(longt1) - rad(lngt2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a /2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b /2),2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places: 1234.56789 becomes 12345678.9, rounds to 12345679, and
        // ends as 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }


    private static double rad(double d)
    {
        // Converts degrees to radians, so 180 gives PI.
        return d * Math.PI / 180.0;
    }
}
