/*
 * Turns text into a Data Matrix symbol returned as a BitGrid. encode checks its arguments and
 * hints, runs the text through CodewordEncoder, picks a SymbolSpec from the encoded length, passes
 * both to EccEncoder and lays the codewords out with DataPlacement. placeEncodedMessage then
 * surrounds each data region with border modules, and toBitMatrix copies the result into the
 * returned grid.
 */
package app.barcode.datamatrix;

import app.barcode.common.BitGrid;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import app.barcode.datamatrix.encoder.CodewordEncoder;
import app.barcode.datamatrix.encoder.DataPlacement;
import app.barcode.datamatrix.encoder.EccEncoder;
import app.barcode.datamatrix.encoder.SymbolSpec;
import app.barcode.matrix.ByteGrid;

import java.util.Map;

public final class DataMatrixWriter implements Writer {

    /**
     * Only cells whose value is exactly 1 become set; every other value stays unset after clear().
     */
    private static BitGrid toBitMatrix(ByteGrid dataMatrix) {
        int width = dataMatrix.getWidth();
        int height = dataMatrix.getHeight();
        BitGrid result = new BitGrid(width, height);
        result.clear();
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (dataMatrix.get(x, y) == 1) {
                    result.set(x, y);
                }
            }
        }
        return result;
    }

    /**
     * Writes the symbol row by row: each band of regionHeight data rows gets one extra row above
     * and below, and each block of regionWidth data bits gets one extra column on each side.
     * Example: with regions of 10 by 10, a 20 by 20 data grid becomes 24 by 24, since each region
     * grows to 12 by 12.
     */
    private static BitGrid placeEncodedMessage(DataPlacement placement, SymbolSpec symbolInfo) {

        // symbolWidth and symbolHeight hold the data-only size used to index the placement, while
        // dataRegionWidth holds the full symbol width used for the edge rows.
        int symbolWidth = symbolInfo.getDataWidth();
        int symbolHeight = symbolInfo.getDataHeight();
        int dataRegionWidth = symbolInfo.getSymbolWidth();

        ByteGrid symbolBits = new ByteGrid(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;

        for (int ytop = 0; ytop < symbolHeight; ytop++) {
            // Each symbol is composed of a matrix of dataRegions
            int regionHeight = symbolInfo.regionHeight;
            if (ytop % regionHeight == 0) {
                int matrixX = 0;
                // Top edge with the timing marks
                for (int xtop = 0; xtop < dataRegionWidth; xtop++) {
                    boolean bit = xtop % 2 == 0;
                    symbolBits.set(matrixX, matrixY, bit);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;

            for (int xtop = 0; xtop < symbolWidth; xtop++) {
                int regionWidth = symbolInfo.regionWidth;
                if (xtop % regionWidth == 0) {
                    // Left edge, all modules set
                    symbolBits.set(matrixX, matrixY, true);
                    matrixX++;
                }
                // Placement column xtop lands at symbol column xtop + 2r + 1, where r is xtop /
                // regionWidth, the count of regions to its left.
                symbolBits.set(matrixX, matrixY, placement.getBit(xtop, ytop));
                matrixX++;

                if (xtop % regionWidth == regionWidth - 1) {
                    // Right edge with the timing marks
                    symbolBits.set(matrixX, matrixY, ytop % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            if (ytop % regionHeight == regionHeight - 1) {
                int matrixXr = 0;
                // Bottom edge, all modules set
                for (int i = 0; i < dataRegionWidth; i++) {
                    symbolBits.set(matrixXr, matrixY, true);
                    matrixXr++;
                }
                matrixY++;
            }
        }
        return toBitMatrix(symbolBits);
    }

    @Override
    public BitGrid encode(String contents, BarcodeFormat format,
                      int width, int height,
                      Map<EncodeHintType, ?> hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        // Absent hints leave shape at FORCE_NONE and both size limits null; a hint value of the
        // wrong type fails with ClassCastException at its cast.
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        String encoded = CodewordEncoder.encode(contents, shape, minSize, maxSize);

        SymbolSpec symbolInfo = SymbolSpec.lookup(encoded.length(), shape, minSize, maxSize, true);
        String codewords = EccEncoder.encode(encoded, symbolInfo);

        DataPlacement placement =
                new DataPlacement(codewords, symbolInfo.getDataWidth(), symbolInfo.getDataHeight());

        // place() runs before placeEncodedMessage reads the bits through getBit.
        placement.place();
        return placeEncodedMessage(placement, symbolInfo);
    }

}
