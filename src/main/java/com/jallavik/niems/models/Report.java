/*
 * One emergency report as ReportFragment fills it and WSClient sends it; the image fields stay null without a photo.
 */
package com.jallavik.niems.models;

/**
 * Every field is a String and defaults to null, so any value not set goes out as null; nothing
 * here checks or formats values.
 */
public class Report {
    private String sendDateTime;
    private String callerName;
    private String phoneNumber;
    private String province;
    private String pid;
    /**
     * lat and lng are kept as text, so whatever string the setter gets, including a number's
     * formatting, is what getLat and getLng return.
     */
    private String lat;
    private String lng;
    private String selfTriage;
    private String otherDetail;
    /**
     * imgBase64 and imgFormat are set as a pair, or both left null.
     */
    private String imgBase64;
    private String imgFormat;

    public String getSendDateTime() {
        return sendDateTime;
    }

    public void setSendDateTime(String sendDateTime) {
        this.sendDateTime = sendDateTime;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSelfTriage() {
        return selfTriage;
    }

    public void setSelfTriage(String selfTriage) {
        this.selfTriage = selfTriage;
    }

    public String getOtherDetail() {
        return otherDetail;
    }

    public void setOtherDetail(String otherDetail) {
        this.otherDetail = otherDetail;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }
}
