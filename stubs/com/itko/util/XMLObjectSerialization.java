// Stand-in for the host's XMLObjectSerialization: objects saved as java.beans XML.
package com.itko.util;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class XMLObjectSerialization {

    public static Object xmlToObject(String xml) {
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))) {
            return decoder.readObject();
        }
    }
}
