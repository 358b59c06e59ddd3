// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): the section a player watches from.
package net.minecraft;

public class class_4076 {
    private final int x;
    private final int z;

    public class_4076(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** getSectionX */
    public int method_18674() {
        return x;
    }

    /** getSectionZ */
    public int method_18687() {
        return z;
    }
}
