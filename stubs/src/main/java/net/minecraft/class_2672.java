// Stand-in for Minecraft's ChunkDataS2CPacket (intermediary class_2672).
package net.minecraft;

/**
 * Holds only the chunk coordinates and the full-chunk flag, with no block data.
 */
public class class_2672 implements class_2596<Object> {
    private final int x;
    private final int z;
    private final boolean full;

    public class_2672(class_2818 chunk, int includedSectionsMask) {
        this.x = chunk.method_12004().field_9181;
        this.z = chunk.method_12004().field_9180;
        this.full = includedSectionsMask == 0xFFFF;
    }

    /** getX */
    public int method_11523() {
        return x;
    }

    /** getZ */
    public int method_11524() {
        return z;
    }

    /** isFullChunk */
    public boolean method_11530() {
        return full;
    }
}
