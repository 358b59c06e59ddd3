// Stand-in for Minecraft's LightUpdateS2CPacket (intermediary class_2676).
package net.minecraft;

public class class_2676 implements class_2596<Object> {
    private final int x;
    private final int z;

    /**
     * Ignores lighting and nonEdge, so it keeps no light data.
     */
    public class_2676(class_1923 pos, class_3227 lighting, boolean nonEdge) {
        this.x = pos.field_9181;
        this.z = pos.field_9180;
    }

    /** getChunkX */
    public int method_11558() {
        return x;
    }

    /** getChunkZ */
    public int method_11554() {
        return z;
    }
}
