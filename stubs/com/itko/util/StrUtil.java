// Stand-in for the host's StrUtil: string helpers and the Base64 round trip of saved passwords.
package com.itko.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StrUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String encodeString(String s) {
        return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an encoded string: " + s, e);
        }
    }
}
