/*
 * Reads an InputStream fully into memory in 4096-byte chunks and decodes it as UTF-8.
 */
package com.ta2.security.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readFile(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at the end of the stream; each chunk may be shorter than the
            // buffer.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading or decoding throws, so the caller can't reuse it
            // afterwards.
            inputStream.close();
        }
    }
}
