// Stand-in for the host's CustomEditor: the panel that edits one step.
package com.itko.lisa.editor;

import javax.swing.JPanel;

public abstract class CustomEditor extends JPanel {

    private TestNodeInfo controller;

    public TestNodeInfo getController() {
        return controller;
    }

    public void setController(TestNodeInfo controller) {
        this.controller = controller;
    }

    public abstract void display();

    public abstract String isEditorValid();

    public abstract void save();
}
