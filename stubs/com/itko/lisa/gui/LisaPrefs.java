// Stand-in for the host's LisaPrefs: the remembered entries of the editors' combos, kept in memory.
package com.itko.lisa.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LisaPrefs {

    private static final LisaPrefs PREFS = new LisaPrefs();

    private final Map<String, List<String>> entries = new HashMap<String, List<String>>();

    public static LisaPrefs getLisaPrefsObj() {
        return PREFS;
    }

    public synchronized List<String> getEntries(String key) {
        List<String> list = entries.get(key);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized void addEntry(String key, String entry) {
        List<String> list = entries.computeIfAbsent(key, k -> new ArrayList<String>());
        if (entry != null && entry.length() > 0 && !list.contains(entry)) {
            list.add(entry);
        }
    }
}
