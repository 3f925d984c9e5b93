/*
 * Holds a person category's id and name; toString gives only the name, so an adapter lists
 * categories by name while getFld_category_id gives the id.
 */
package com.renvimex.model;

public class PersonCategory {
    private String fld_category_id;
    private String fld_category_name;

    public PersonCategory(String fld_category_id, String fld_category_name) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
