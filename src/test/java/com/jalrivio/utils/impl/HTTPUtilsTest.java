/*
 * Posts bytes with HTTPUtils.httpPost to a JDK HttpServer on a free loopback port, and checks that
 * the body, Content-Type and header map arrive and that the status code comes back as a string. A
 * second post to the same port after the server stops must throw IllegalStateException with the
 * ConnectException as its cause.
 */
package com.jalrivio.utils.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class HTTPUtilsTest {

    @Test
    void httpPostReturnsTheStatusCode() throws Exception {
        AtomicReference<String> received = new AtomicReference<String>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/in", ex -> {
            // The body, the Content-Type and the Authorization header are joined with spaces, so
            // one string comparison checks all three.
            received.set(new String(ex.getRequestBody().readAllBytes()) + " " + ex.getRequestHeaders().getFirst("Content-Type")
                + " " + ex.getRequestHeaders().getFirst("Authorization"));
            // A length of -1 sends no response body, leaving only the 201 status for httpPost to
            // return.
            ex.sendResponseHeaders(201, -1);
            ex.close();
        });
        server.start();
        try {
            String status = HTTPUtils.httpPost("payload".getBytes(), "http://127.0.0.1:" + server.getAddress().getPort() + "/in",
                "UTF-8", "text/plain", new HashMap<String, String>(java.util.Map.of("Authorization", "Basic dXNlcjpwdw==")));
            assertEquals("201", status);
            assertEquals("payload text/plain Basic dXNlcjpwdw==", received.get());
        } finally {
            server.stop(0);
        }
        // nothing listens there any more: the failure is thrown with its cause
        int port = server.getAddress().getPort();
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> HTTPUtils.httpPost("payload".getBytes(),
            "http://127.0.0.1:" + port + "/in", "UTF-8", "text/plain", new HashMap<String, String>()));
        assertEquals(java.net.ConnectException.class, e.getCause().getClass());
    }
}
