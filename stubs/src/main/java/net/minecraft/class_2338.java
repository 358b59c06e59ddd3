// Stand-in for Minecraft's BlockPos (intermediary class_2338).
package net.minecraft;

public class class_2338 {
    private final int x;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.z = z;
    }

    /** getX */
    public int method_10263() {
        return x;
    }

    /** getZ */
    public int method_10260() {
        return z;
    }
}
