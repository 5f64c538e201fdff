// Stand-in for the host's runner: loads a test case and runs its steps, or opens their editors.
package com.itko.lisa.test;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.gui.LisaFrame;
import com.itko.util.Parameter;
import com.itko.util.XMLUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runner TESTCASE.xml runs the test case; Runner --edit TESTCASE.xml opens the editors of its
 * registered steps and prints each step's XML once the window is closed.
 */
public class Runner {

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || (args.length == 1 && args[0].equals("--edit"))) {
            System.out.println("usage: Runner [--edit] TESTCASE.xml");
            System.exit(2);
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(args[args.length - 1])).getDocumentElement();
        TestExec ts = new TestExec(new TestCase(root.getAttribute("name")));
        for (Element state : children(root, "State")) {
            ts.setStateValue(state.getAttribute("key"), state.getTextContent());
        }
        List<Element> nodes = children(root, "Node");
        List<Object> steps = new ArrayList<Object>();
        try {
            for (Element node : nodes) {
                steps.add(load(ts.getTestCase(), node));
            }
        } catch (TestDefException e) {
            System.out.println("Step " + nodes.get(steps.size()).getAttribute("name") + " cannot load: " + e.getMessage());
            System.exit(1);
        }
        if (args[0].equals("--edit")) {
            SwingUtilities.invokeLater(() -> edit(ts, steps));
        } else if (!run(ts, nodes, steps)) {
            System.exit(1);
        }
    }

    private static Object load(TestCase tc, Element node) throws Exception {
        Object step = Class.forName(node.getAttribute("type")).getDeclaredConstructor().newInstance();
        if (step instanceof TestNode) {
            ((TestNode) step).setName(node.getAttribute("name"));
            ((TestNode) step).initialize(tc, node);
        } else {
            ((CustJavaNodeInterface) step).initialize(tc, node);
        }
        return step;
    }

    /** Runs the steps from the first, following next and the branches that steps set; true when passed. */
    static boolean run(TestExec ts, List<Element> nodes, List<Object> steps) {
        Map<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < nodes.size(); i++) {
            index.put(nodes.get(i).getAttribute("name"), i);
        }
        String next = nodes.isEmpty() ? "end" : nodes.get(0).getAttribute("name");
        while (index.containsKey(next)) {
            int i = index.get(next);
            Element node = nodes.get(i);
            Object step = steps.get(i);
            ts.setNextNode(null);
            try {
                if (step instanceof TestNode) {
                    ts.setCurrentNode((TestNode) step);
                    ((TestNode) step).execute(ts);
                } else {
                    ts.setCurrentNode(null);
                    Map<String, Object> vars = new HashMap<String, Object>();
                    for (Parameter p : ((CustJavaNodeInterface) step).getParameters()) {
                        vars.put(p.getKey(), ts.parseInState(XMLUtils.findChildGetItsText(node, p.getKey())));
                    }
                    ts.setLastResponse(((CustJavaNodeInterface) step).executeNodeLogic(ts, vars));
                }
            } catch (Exception e) {
                ts.setLastResponse(e.toString());
                ts.setNextNode("fail");
            }
            Object response = ts.getLastResponse();
            System.out.println(node.getAttribute("name") + ": "
                + (response instanceof byte[] ? Arrays.toString((byte[]) response) : response));
            for (Element a : children(node, "Assertion")) {
                try {
                    Assertion assertion = (Assertion) Class.forName(a.getAttribute("type")).getDeclaredConstructor().newInstance();
                    assertion.initialize(a);
                    if (!assertion.evaluate(ts, response)) {
                        System.out.println(node.getAttribute("name") + ": assertion failed: " + assertion.getFailDetail());
                        ts.setNextNode("fail");
                    }
                } catch (Exception e) {
                    System.out.println(node.getAttribute("name") + ": assertion cannot run: " + e);
                    ts.setNextNode("fail");
                }
            }
            next = ts.getNextNode();
            if (next == null) {
                next = node.hasAttribute("next") ? node.getAttribute("next")
                    : i + 1 < nodes.size() ? nodes.get(i + 1).getAttribute("name") : "end";
            }
        }
        for (Object step : steps) {
            if (step instanceof TestNode) {
                ((TestNode) step).destroy(ts);
            }
        }
        boolean passed = next.equals("end");
        System.out.println("Test case " + ts.getTestCase().getName() + (passed ? " passed" : " failed at " + next));
        return passed;
    }

    /** Opens each registered step in its editor, a tab a step; closing the window saves and prints them. */
    static void edit(TestExec ts, List<Object> steps) {
        try {
            TestCaseInfo tci = new TestCaseInfo(ts);
            LisaFrame frame = new LisaFrame(ts.getTestCase().getName());
            List<CustomEditor> editors = new ArrayList<CustomEditor>();
            JTabbedPane tabs = new JTabbedPane();
            for (Object step : steps) {
                CustomEditor editor = openEditor(step, tci);
                if (editor != null) {
                    editors.add(editor);
                    tabs.addTab(((TestNodeInfo) editor.getController()).getName(), editor);
                }
            }
            for (CustomEditor editor : editors) {
                editor.display();
            }
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    for (CustomEditor editor : editors) {
                        editor.save();
                    }
                    PrintWriter out = new PrintWriter(System.out, true);
                    for (TestNodeInfo ni : tci.getNodeInfos()) {
                        out.println("<Node name=\"" + XMLUtils.encodeString(ni.getName()) + "\">");
                        ni.writeSubXML(out);
                        out.println("</Node>");
                    }
                    out.flush();
                    System.exit(0);
                }
            });
            frame.add(tabs);
            frame.pack();
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Hands a loaded step to the controller and editor that the plug-in registers for it and adds it
     * to the test case; null when the step has none. The editor is not displayed yet.
     */
    public static CustomEditor openEditor(Object step, TestCaseInfo tci) throws Exception {
        String[] classes = registry().getProperty(step.getClass().getName(), "").split(",");
        if (classes.length != 2) {
            return null;
        }
        TestNodeInfo ni = (TestNodeInfo) Class.forName(classes[0]).getDeclaredConstructor().newInstance();
        ni.migrate(step, tci);
        tci.addNode(ni, -1, false);
        CustomEditor editor = (CustomEditor) Class.forName(classes[1]).getDeclaredConstructor().newInstance();
        editor.setController(ni);
        return editor;
    }

    private static Properties registry;

    /** The plug-in's registration file, read once. */
    private static synchronized Properties registry() throws Exception {
        if (registry == null) {
            Properties loaded = new Properties();
            try (InputStream in = Runner.class.getResourceAsStream("/steps.properties")) {
                loaded.load(in);
            }
            registry = loaded;
        }
        return registry;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
