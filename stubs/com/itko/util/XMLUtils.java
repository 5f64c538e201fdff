// Stand-in for the host's XMLUtils: reading and writing a step's XML.
package com.itko.util;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

    /** The text of the first child element named tag, or null when there is none. */
    public static String findChildGetItsText(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return n.getTextContent();
            }
        }
        return null;
    }

    public static String getAttributeOrChildText(Element e, String name) {
        if (e.hasAttribute(name)) {
            return e.getAttribute(name);
        }
        return findChildGetItsText(e, name);
    }

    /** Writes <tag>value</tag> with the value escaped; a null value writes nothing. */
    public static void streamTagAndChild(PrintWriter pw, String tag, String value) {
        if (value != null) {
            pw.println("<" + tag + ">" + encodeString(value) + "</" + tag + ">");
        }
    }

    public static String encodeString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
