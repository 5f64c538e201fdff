package com.jalrivio.utils;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.NodeListDropdown;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.Runner;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** Loads steps the way the host does and records the events they raise. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Element element(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            // The message is the XML text that failed to parse.
            throw new IllegalArgumentException(xml, e);
        }
    }

    /** Names the step and initializes it from the child tags in body. */
    public static <T extends TestNode> T load(T step, String name, String body) throws TestDefException {
        step.setName(name);
        // Callers pass only the child tags; each load gets a fresh TestCase.
        step.initialize(new TestCase("test"), element("<Node>" + body + "</Node>"));
        return step;
    }

    /** A TestExec that keeps the events raised, as "N step: text". */
    public static class Exec extends TestExec {

        public final List<String> events = new ArrayList<String>();

        public Exec() {
            super(new TestCase("test"));
        }

        @Override
        public void raiseEvent(int event, String step, String text) {
            // Kept as text, for example "17 mail: No attachment".
            events.add(event + " " + step + ": " + text);
        }

        public boolean raised(int event) {
            // The trailing space in the prefix keeps raised(1) from matching event 17.
            return events.stream().anyMatch(e -> e.startsWith(event + " "));
        }
    }

    /** Opens the step in its registered editor, as the runner's --edit does, and displays it. */
    public static CustomEditor edit(TestNode step, TestCaseInfo tci) throws Exception {
        CustomEditor editor = Runner.openEditor(step, tci);
        editor.display();
        return editor;
    }

    /** The XML that the step's controller writes. */
    public static String xml(TestNodeInfo ni) {
        StringWriter out = new StringWriter();
        ni.writeSubXML(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * Depth first, each container before its children, so the result follows the layout order.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** The editable text fields of an editor, in the order they were laid out; on-error lists left out. */
    public static List<JComboBox> fields(Container editor) {
        List<JComboBox> fields = new ArrayList<JComboBox>();
        for (JComboBox combo : find(editor, JComboBox.class)) {
            // Only editable lists count, and a list inside a NodeListDropdown is an on-error list.
            if (combo.isEditable() && SwingUtilities.getAncestorOfClass(NodeListDropdown.class, combo) == null) {
                fields.add(combo);
            }
        }
        return fields;
    }

    public static void type(JComboBox field, String text) {
        // Both the selection and the editor text are set, so the field reads the text whichever
        // one the editor takes.
        field.setSelectedItem(text);
        field.getEditor().setItem(text);
    }

    public static void click(Container root, String label) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (label.equals(b.getText())) {
                // Only the first button whose label matches exactly; doClick runs its listeners
                // before returning.
                b.doClick();
                return;
            }
        }
        // Thrown as an AssertionError so the test fails, rather than clicking nothing.
        throw new AssertionError("No button " + label);
    }

    /** The messages of the message dialogs now showing; the dialogs are closed. */
    public static List<String> takeMessages() {
        List<String> messages = new ArrayList<String>();
        for (Window w : Window.getWindows()) {
            // Only dialogs now showing are read; each is disposed even when it holds no option
            // pane.
            if (w instanceof JDialog && w.isShowing()) {
                for (JOptionPane pane : find(((JDialog) w).getContentPane(), JOptionPane.class)) {
                    messages.add(String.valueOf(pane.getMessage()));
                }
                // Disposed so the next takeMessages does not report the same dialog again.
                w.dispose();
            }
        }
        return messages;
    }
}
