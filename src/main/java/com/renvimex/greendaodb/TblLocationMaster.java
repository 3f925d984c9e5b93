/*
 * Holds one row of TBL_LOCATION_MASTER; TblLocationMasterDao reads and writes it through the
 * getters and the all-field constructor.
 */
package com.renvimex.greendaodb;

/**
 * One recorded route point. Written by hand in the form greenDAO's generator gives an entity.
 * date is in epoch milliseconds; the three differences are metres from the previous point.
 */
public class TblLocationMaster {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private double latitude;
    private double longitude;
    private long date;
    /**
     * The three differences are Double, not double, so they can be null, and a null is stored as
     * SQL NULL.
     */
    private Double locationDiffByAndroid;
    private Double locationDiffByHaversine;
    private Double locationDiffByInverse;

    public TblLocationMaster() {
    }

    /**
     * The parameter order follows the column order, property ordinals 0 to 6, which readEntity
     * relies on.
     */
    public TblLocationMaster(Long id, double latitude, double longitude, long date, Double locationDiffByAndroid,
                             Double locationDiffByHaversine, Double locationDiffByInverse) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.locationDiffByAndroid = locationDiffByAndroid;
        this.locationDiffByHaversine = locationDiffByHaversine;
        this.locationDiffByInverse = locationDiffByInverse;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getDate() {
        return date;
    }

    public Double getLocationDiffByAndroid() {
        return locationDiffByAndroid;
    }

    public Double getLocationDiffByHaversine() {
        return locationDiffByHaversine;
    }

    public Double getLocationDiffByInverse() {
        return locationDiffByInverse;
    }
}
