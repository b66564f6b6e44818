package pdf;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native PDF renderer under android.graphics.pdf.PdfDocument, which Robolectric
 * does not have (every document would start closed). A document opens, its pages start and finish
 * (drawn on a canvas that keeps nothing), and writeTo writes a plain PDF of that many blank pages
 * of their sizes. A test turns it on with @Config(shadows = ShadowPdfDocument.class).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** document handle -> the width and height of each started page */
    private static final Map<Long, List<int[]>> documents = new HashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        // Handles run 1, 2, 3 in creation order; the map is static and nothing is ever removed
        // from it, so handles keep counting across tests in one JVM.
        long handle = documents.size() + 1;
        documents.put(handle, new ArrayList<>());
        return handle;
    }

    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
            int contentLeft, int contentTop, int contentRight, int contentBottom) {
        // Only the page size is kept; the content rectangle is ignored.
        documents.get(document).add(new int[] {pageWidth, pageHeight});
        // The document handle also serves as the page handle, since a page needs nothing more
        // after its size is stored.
        return document;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = documents.get(document);
        // Object 1 is the catalog, 2 the page tree, and page i is object i + 3; with two pages the
        // kids read 3 0 R 4 0 R.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        pdf.append("2 0 obj <</Type/Pages/Count ").append(pages.size()).append("/Kids[").append(kids).append("]>> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            pdf.append(i + 3).append(" 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 ")
                    .append(pages.get(i)[0]).append(' ').append(pages.get(i)[1]).append("]>> endobj\n");
        }
        pdf.append("trailer <</Root 1 0 R>>\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
