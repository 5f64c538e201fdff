// Stand-in for the COM bridge's Variant: a value, or an automation object.
package com.jacob.com;

public class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /** The automation object held, or null when the Variant holds nothing. */
    public Dispatch toDispatch() {
        if (value == null || value instanceof Dispatch) {
            return (Dispatch) value;
        }
        return new Dispatch(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
