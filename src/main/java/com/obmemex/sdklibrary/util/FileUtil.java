/*
 * Reads and writes whole text files in a named charset. I/O errors are logged through SelfLog
 * instead of being thrown, and each stream is closed in a finally block.
 */
package com.obmemex.sdklibrary.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static String readString(String path, String charset) {
        File file = new File(path);
        // A missing file and a read error both return "", so callers cannot tell an empty file
        // from a failure.
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // An unknown charset name raises UnsupportedEncodingException, which is an
            // IOException, so it also ends in "".
            return out.toString(charset);
        } catch (IOException e) {
            SelfLog.e("readString error: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public static void writeString(String path, String text, String charset) {
        OutputStream out = null;
        try {
            // Opening creates or truncates the file; if the parent directory is missing the open
            // fails and the error is only logged.
            out = new FileOutputStream(path);
            out.write(text.getBytes(charset));
        } catch (IOException e) {
            SelfLog.e("writeString error: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are swallowed so they cannot replace the method's result or its logged error.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
