package com.jalrivio.utils;

import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
            throw new IllegalArgumentException(xml, e);
        }
    }

    /** Names the step and initializes it from the child tags in body. */
    public static <T extends TestNode> T load(T step, String name, String body) throws TestDefException {
        step.setName(name);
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
            events.add(event + " " + step + ": " + text);
        }

        public boolean raised(int event) {
            return events.stream().anyMatch(e -> e.startsWith(event + " "));
        }
    }
}
