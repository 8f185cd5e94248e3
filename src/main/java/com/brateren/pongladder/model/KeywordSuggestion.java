/*
 * Holds one place returned by a keyword lookup: a short area name, a detailed address text and a
 * latitude/longitude pair. It is a Serializable bean with non-zero default coordinates, so a
 * suggestion whose coordinates were never set still reports that fixed point instead of 0,0.
 */
package com.brateren.pongladder.model;

import java.io.Serializable;

/**
 * 查询返回关键字 model 类
 */
public class KeywordSuggestion implements Serializable {

    /** 地区缩写 */
    private String mAbbreviation = null;

    /** 详细地址 */
    private String detailLoc = null;

    /** 纬度 */
    private double latitude = 30.537096;

    /** 经度 */
    private double longitude = 104.066156;

    /**
     * Leaves the coordinate fields at their non-zero defaults; callers must call both coordinate
     * setters to replace them.
     */
    public KeywordSuggestion() {
    }

    public String getmAbbreviation() {
        return mAbbreviation;
    }

    public void setmAbbreviation(String mAbbreviation) {
        this.mAbbreviation = mAbbreviation;
    }

    public String getDetailLoc() {
        return detailLoc;
    }

    public void setDetailLoc(String detailLoc) {
        this.detailLoc = detailLoc;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * No range check is made, so values outside -90..90 are stored as given.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "KeywordSuggestion{" +
                "mAbbreviation='" + mAbbreviation + '\'' +
                ", detailLoc='" + detailLoc + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
