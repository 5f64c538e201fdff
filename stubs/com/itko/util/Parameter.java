// Stand-in for the host's Parameter: one named parameter with its value.
package com.itko.util;

public class Parameter {

    private final String key;
    private final String value;

    public Parameter(String name, String key, String value, String type) {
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
