/*
 * Holds one crop as an id and a name, with an acreage text set afterwards through setAcer;
 * toString gives the name, so a list or spinner adapter shows the crop by name.
 */
package com.renvimex.model;

public class CropDetails {
    private String fld_crop_id;
    private String fld_crop_name;
    /**
     * Null until setAcer is called; the constructor leaves it unset.
     */
    private String acer;

    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_crop_name() {
        return fld_crop_name;
    }

    public String getAcer() {
        return acer;
    }

    public void setAcer(String acer) {
        this.acer = acer;
    }

    @Override
    public String toString() {
        return fld_crop_name;
    }
}
