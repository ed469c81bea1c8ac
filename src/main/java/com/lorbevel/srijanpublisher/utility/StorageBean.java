package com.lorbevel.srijanpublisher.utility;

/**
 * One storage volume found by StorageUtils: the path of its root and whether it can be removed
 * (an SD card or a USB drive) or is built in.
 */
public class StorageBean {

    private final String path;
    private final boolean removable;

    public StorageBean(String path, boolean removable) {
        this.path = path;
        this.removable = removable;
    }

    public String getPath() {
        return path;
    }

    public boolean getRemovable() {
        return removable;
    }
}
