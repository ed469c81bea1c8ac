package com.lorbevel.srijanpublisher.utility;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties class.
 */
public class SystemProperties {

    /**
     * The property's boolean value ("1", "y", "yes", "true", "on" and their negatives, as the
     * platform parses them), or def when it is unset, unparsable or cannot be read.
     */
    public static boolean getBoolean(String key, boolean def) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
