package com.sollezo.meglinks;

/**
 * One key and value pair of a meglink, e.g. "l" and a link from "meglink://...?l=https://...".
 */
public class MeglinkParameter {
    public String key;
    public String value;

    public MeglinkParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
