/*
 * Serializable holder for a named entry with an optional description and a selection flag; fields
 * are public, so callers may set them directly besides using setSelected.
 */
package com.lorbevel.srijanpublisher.utility;

import java.io.Serializable;

public class SubGroup implements Serializable {

    private static final long serialVersionUID = -1487507723105914936L;
    public String name = null;
    public String desc = null;
    public boolean selected = false;

    public SubGroup(String name) {
        this.name = name;
    }

    public SubGroup(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
