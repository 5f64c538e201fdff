// Stand-in for the host's ParameterList: the parameters a step or assertion declares.
package com.itko.util;

import java.util.ArrayList;

public class ParameterList extends ArrayList<Parameter> {

    public ParameterList() {
    }

    /** Parses "key=value&key2=value2&". */
    public ParameterList(String encoded) {
        for (String pair : encoded.split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(new Parameter(key, key, value, null));
            }
        }
    }

    public void addParameter(Parameter p) {
        add(p);
    }
}
