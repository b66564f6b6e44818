/*
 * Provides byte-size constants, stream copying and a readable file-size formatter. The three copy
 * wrappers all hand off to copyStream. It reads chunks into a buffer until the end of the input,
 * writes and flushes each chunk, and then closes the streams it was asked to close through
 * closeQuietly.
 */
package com.me.game.pm_tools;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    public static final String PNG_SUFFIX = ".png";
    public static final String ZIP_SUFFIX = ".zip";

    public static final long KB = 1024;
    /**
     * Long arithmetic gives MB = 1,048,576 and GB = 1,073,741,824, so the products cannot overflow
     * an int.
     */
    public static final long MB = (KB * KB);
    public static final long GB = (MB * KB);

    /**
     * A null argument is ignored. Any exception from close is printed and not rethrown, so this
     * can be called during cleanup without extra handling.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws Exception {
        copyStream(in, out, null, true, true);
    }

    public static void copyWithBuffer(InputStream in, OutputStream out, byte[] buffer) throws Exception {
        copyStream(in, out, buffer, true, true);
    }

    /**
     * The output is always closed, while the input is closed only when isCloseInput is true.
     */
    public static void copyWithBufferAndClose(InputStream in, OutputStream out, byte[] buffer, boolean isCloseInput) throws Exception {
        copyStream(in, out, buffer, isCloseInput, true);
    }


    /**
     * If a read or write throws, control leaves before the close steps, so in that case neither
     * stream is closed here.
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buf,
                                  boolean isCloseInput, boolean isCloseOutput) throws Exception {
        if (buf == null) {
            // With no caller buffer, a new 1 MiB array is allocated on each call.
            buf = new byte[1024 * 1024];
        }
        int i;
        while (true) {
            i = in.read(buf);
            if (i == -1) {
                break;
            }
            out.write(buf, 0, i);
            // Each chunk is flushed as soon as it is written, not once at the end.
            out.flush();
        }

        if (isCloseInput) {
            closeQuietly(in);
        }

        if (isCloseOutput) {
            closeQuietly(out);
        }
    }

    /**
     * Example: 1023 gives "1023 B", and 1536 gives 1536/1024 = "1.5 KB". Negative sizes fall into
     * the first branch. Locale.ENGLISH keeps '.' as the decimal separator.
     */
    public static String formatFileSize(long fileS) {
        if (fileS < KB) {
            return fileS + " B";
        } else if (fileS < MB) {
            return String.format(Locale.ENGLISH, "%.1f KB", fileS / (float) KB);
        } else if (fileS < GB) {
            return String.format(Locale.ENGLISH, "%.1f MB", fileS / (float) MB);
        } else {
            return String.format(Locale.ENGLISH, "%.1f GB", fileS / (float) GB);
        }
    }
}
