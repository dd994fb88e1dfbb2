/*
 * One hospital row as HospitalFragment lists it; distance is set once a location fix exists.
 */
package com.jallavik.niems.models;

/**
 * A plain holder with no checks; its setters take any value.
 */
public class Hospital {
    private String hospitalId;
    private String title;
    /**
     * latitude, longitude and distance default to 0.0 until set, so a 0.0 distance cannot tell an
     * unset distance apart from a hospital right at the fix.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String telephone;
    private String province;
    /**
     * Kept as an int code, not as text; it defaults to 0 until set.
     */
    private int hospitalType;
    /**
     * Written after construction by setDistance, so a list of hospitals built without a fix keeps
     * every distance at 0.0.
     */
    private double distance;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getHospitalType() {
        return hospitalType;
    }

    public void setHospitalType(int hospitalType) {
        this.hospitalType = hospitalType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
