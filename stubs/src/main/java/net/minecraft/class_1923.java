// Stand-in for Minecraft's ChunkPos (intermediary class_1923): x in the low 32 bits of the key, z in the high.
package net.minecraft;

public class class_1923 {
    public final int field_9181;  // x
    public final int field_9180;  // z

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(long key) {
        this(method_8325(key), method_8332(key));
    }

    /** toLong */
    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    /** toLong */
    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getPackedX */
    public static int method_8325(long key) {
        return (int) (key & 0xFFFFFFFFL);
    }

    /** getPackedZ */
    public static int method_8332(long key) {
        return (int) (key >>> 32 & 0xFFFFFFFFL);
    }
}
