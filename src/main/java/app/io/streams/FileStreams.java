package app.io.streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** Input and Output Files **/
public final class FileStreams {
    /** Returns a sink that writes to {@code file}. */
    public static final Sink fileSink(final File file) throws FileNotFoundException {
        // Every method here only forwards to JvmFiles or JvmPlatform, so each exception a method
        // declares is the one its target throws.
        return JvmFiles.fileSink(file);
    }

    /** Returns a sink that writes nowhere. */
    public static final Sink blackholeSink() {
        return JvmPlatform.blackholeSink();
    }

    /** Returns a buffered sink that writes to {@code receiver}. */
    public static final BufferedSink bufferSink(final Sink receiver) {
        return JvmPlatform.bufferSink(receiver);
    }

    /** Returns a buffered source that reads from {@code source}. */
    public static final BufferedSource bufferSource(final Source source) {
        return JvmPlatform.bufferSource(source);
    }

    /**
     * The result comes entirely from JvmFiles.isAssertionError; nothing is checked here.
     */
    public static final boolean isAssertionError(final AssertionError e) {
        return JvmFiles.isAssertionError(e);
    }

    /** Returns a sink that writes to {@code file}. */
    public static final Sink appendingFileSink(final File file, final boolean force) throws FileNotFoundException {
        // The force flag is passed through unchanged; its effect is decided by JvmFiles.
        return JvmFiles.appendingFileSink(file, force);
    }

    /** Returns a sink that writes to {@code output}. */
    public static final Sink outputStreamSink(final OutputStream output) {
        return JvmFiles.outputStreamSink(output);
    }

    /** Returns a sink that writes to {@code socket}. */
    public static final Sink socketSink(final Socket socket) throws IOException {
        return JvmFiles.socketSink(socket);
    }

    /** Returns a sink that writes to {@code file}. */
    public static Sink appendingFileSinkDefault(File file, boolean force, int x, Object y) throws FileNotFoundException {
        // All four arguments, including x and y, reach JvmFiles unchanged and in the same order.
        return JvmFiles.appendingFileSinkDefault(file, force, x, y);
    }

    /** Returns a source that reads from {@code file}. */
    public static final Source fileSource(final File file) throws FileNotFoundException {
        return JvmFiles.fileSource(file);
    }

    /** Returns a source that reads from {@code input}. */
    public static final Source inputStreamSource(final InputStream input) {
        return JvmFiles.inputStreamSource(input);
    }

    /**
     * Declares IOException, so callers must handle failure at the moment the source is created,
     * not only when reading.
     */
    public static final Source socketSource(final Socket socket) throws IOException {
        return JvmFiles.socketSource(socket);
    }
}
