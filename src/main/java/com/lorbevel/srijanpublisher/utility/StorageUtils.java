package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the mounted storage volumes.
 */
public class StorageUtils {

    /**
     * One entry per mounted volume, the built-in one first. Each volume is found through the
     * app-specific directory Android gives the app on it (<root>/Android/data/<package>/files), and
     * its root is that path without the "/Android/data/..." part.
     */
    public static ArrayList<StorageBean> getStorageData(Context context) {
        ArrayList<StorageBean> volumes = new ArrayList<StorageBean>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == null) {
                // a volume that is not mounted right now
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int appDir = path.indexOf("/Android/data/");
            if (appDir > 0) {
                path = path.substring(0, appDir);
            }
            boolean removable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                removable = Environment.isExternalStorageRemovable(dirs[i]);
            } else {
                // before API 21 only the primary volume can be asked; the others are cards
                removable = i == 0 ? Environment.isExternalStorageRemovable() : true;
            }
            volumes.add(new StorageBean(path, removable));
        }
        return volumes;
    }
}
