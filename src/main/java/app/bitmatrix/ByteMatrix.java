/*
 * Holds a grid of byte cells stored row by row and addressed as (x, y), with x the column and y
 * the row, and renders it as text. toString prints 0 and 1 as digits and every other value as a
 * blank.
 */
package app.bitmatrix;

public final class ByteMatrix {

    public final byte[][] bits;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        // Rows come first, so every accessor indexes bits[y][x]; an x or y outside the grid throws
        // ArrayIndexOutOfBoundsException.
        bits = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return bits[y][x];
    }

    public void set(int x, int y, int value) {
        // The int is narrowed to a byte, so only its low 8 bits are kept; 257 stores 1.
        bits[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean value) {
        bits[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell prints two characters and each row adds a newline, so a 3x2 matrix needs
        // 2*3*2+2 = 14; taller matrices outgrow this capacity and the builder expands.
        final StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            final byte[] bitsY = bits[y];
            for (int x = 0; x < width; ++x) {
                switch (bitsY[x]) {
                    case 0: {
                        result.append(" 0");
                        break;
                    }
                    case 1: {
                        result.append(" 1");
                        break;
                    }
                    // Any other value, such as -1, prints as two spaces so the columns stay
                    // aligned.
                    default: {
                        result.append("  ");
                        break;
                    }
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
