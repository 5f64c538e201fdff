package com.jalrivio.utils.impl;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtils {

    public static String httpPost(byte[] payload, String url, String encoding, String contentType, HashMap header) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
        
            HttpPost post = new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(payload);
            entity.setContentEncoding(encoding);
            entity.setContentType(contentType);
            post.setEntity(entity);
            post.setHeader("Authorization", header.toString());

            response = httpClient.execute(post);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.toString(response.getStatusLine().getStatusCode());
    }
    
}
