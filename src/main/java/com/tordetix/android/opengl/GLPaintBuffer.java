/*
 * Collects texture coordinates and vertex values for triangles in two parallel arrays that grow
 * together. GLPaint reads getPosition, reserves parts with slice, writes at that position, then
 * copies the filled prefix into GL buffers and calls reset, which only zeroes the count so later
 * parts overwrite old values.
 */
package com.tordetix.android.opengl;

/**
 * Контейнер для накопления координат текстур и вершин перед передачей в {@link GLPaint}.
 * <p>
 * Одна часть занимает 6 значений в каждом из массивов.
 */
public class GLPaintBuffer {
    public int partCount;
    public int[] textureCoords;
    public short[] vertex;

    public GLPaintBuffer(int count) {
        int bufferSize = count * 6;
        textureCoords = new int[bufferSize];
        vertex = new short[bufferSize];
        partCount = 0;
    }

    public final void slice(int size) {
        // Capacity grows to the larger of double or the needed limit; e.g. with 60 values and 9
        // parts, slice(2) needs 66 and gets 120.
        int limit = (partCount + size) * 6;
        if (limit > textureCoords.length) {
            int newSize = Math.max(textureCoords.length * 2, limit);
            int[] tmpI = new int[newSize];
            System.arraycopy(textureCoords, 0, tmpI, 0, textureCoords.length);
            textureCoords = tmpI;
            short[] tmpS = new short[newSize];
            System.arraycopy(vertex, 0, tmpS, 0, vertex.length);
            vertex = tmpS;
        }
        partCount += size;
    }

    public int getPosition() {
        return partCount * 6;
    }

    public GLFloatBuffer getTexCoordBuffer() {
        return GLPaint.wrap(textureCoords, 0, partCount * 6);
    }

    public GLShortBuffer getVertexBuffer() {
        return GLPaint.wrap(vertex, 0, partCount * 6);
    }

    public void reset() {
        partCount = 0;
    }
}
