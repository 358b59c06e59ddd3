// Stand-in for Minecraft's UnloadChunkS2CPacket (intermediary class_2666).
package net.minecraft;

public class class_2666 implements class_2596<Object> {
    private final int x;
    private final int z;

    public class_2666(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** getX */
    public int method_11487() {
        return x;
    }

    /** getZ */
    public int method_11485() {
        return z;
    }
}
