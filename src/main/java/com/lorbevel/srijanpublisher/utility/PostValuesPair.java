package com.lorbevel.srijanpublisher.utility;

/**
 * One form field of a POST body: ConfigApp.getQuery joins a list of these into
 * "key=value&key=value", URL-encoding both parts.
 */
public class PostValuesPair {

    private final String key;
    private final String value;

    public PostValuesPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
