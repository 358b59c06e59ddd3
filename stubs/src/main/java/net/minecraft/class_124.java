// Stand-in for Minecraft's Formatting (intermediary class_124): the colour codes the mod uses.
package net.minecraft;

public enum class_124 {
    field_1068('f'),  // WHITE
    field_1080('7'),  // GRAY
    field_1063('8'),  // DARK_GRAY
    field_1075('b'),  // AQUA
    field_1060('a'),  // GREEN
    field_1061('c'),  // RED
    field_1054('e');  // YELLOW

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
