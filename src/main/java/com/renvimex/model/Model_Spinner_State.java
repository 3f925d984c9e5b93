/*
 * Holds one state as an id and a name; toString returns the name, so an adapter shows the state's
 * name.
 */
package com.renvimex.model;

public class Model_Spinner_State {
    private String state_id;
    private String state_name;

    public Model_Spinner_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
