// Stand-in for the host's PrefillCombo: an editable combo that remembers its entries per key.
package com.itko.util.swing;

import com.itko.lisa.gui.LisaPrefs;

import java.awt.Component;

import javax.swing.JComboBox;

public class PrefillCombo {

    private final JComboBox<String> combo = new JComboBox<String>();
    private final String key;
    private final LisaPrefs prefs;

    public PrefillCombo(int width, String key, String[] defaults, String tooltip, LisaPrefs prefs, boolean editable, Component owner) {
        this.key = key;
        this.prefs = prefs;
        combo.setEditable(true);
        for (String entry : prefs.getEntries(key)) {
            combo.addItem(entry);
        }
        combo.setSelectedItem(null);
    }

    public PrefillCombo(String key, String[] defaults, String tooltip, LisaPrefs prefs, boolean editable, Component owner) {
        this(40, key, defaults, tooltip, prefs, editable, owner);
    }

    public Component getComponent() {
        return combo;
    }

    public JComboBox<String> getCombo() {
        return combo;
    }

    public String getText() {
        Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    public void setText(String text) {
        combo.setSelectedItem(text);
        if (combo.isEditable()) {
            combo.getEditor().setItem(text);
        }
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    /** Remembers the current text under this combo's key. */
    public void saveCurrentEntry() {
        prefs.addEntry(key, getText());
    }
}
