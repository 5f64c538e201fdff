/*
 * Sends one HTTP POST with a byte payload, the given content encoding, content type and headers,
 * through a client made for the call. It returns the response status code as text. Any failure
 * becomes an IllegalStateException naming the URL.
 */
package com.jalrivio.utils.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtils {

    /**
     * header must not be null; an empty map sends no extra headers.
     */
    public static String httpPost(byte[] payload, String url, String encoding, String contentType, HashMap header) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
        
            HttpPost post = new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(payload);
            entity.setContentEncoding(encoding);
            entity.setContentType(contentType);
            post.setEntity(entity);
            // each entry of the header map is a request header, e.g. Authorization
            for (Object entry : header.entrySet()) {
                post.setHeader(((Map.Entry) entry).getKey().toString(), ((Map.Entry) entry).getValue().toString());
            }

            response = httpClient.execute(post);
            
        } catch (Exception e) {
            throw new IllegalStateException("HTTP POST to " + url + " failed: " + e.getMessage(), e);
        } finally {
            // the client is made for this call only, so its connections are released here
            httpClient.getConnectionManager().shutdown();
        }
        // Only the status code is used, e.g. "200", and the response body is never read. It is
        // read after the shutdown in finally, from the status line already received.
        return Integer.toString(response.getStatusLine().getStatusCode());
    }
    
}
