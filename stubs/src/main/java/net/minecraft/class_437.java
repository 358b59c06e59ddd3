// Stand-in for Minecraft's Screen (intermediary class_437). Drawing text records it, so that the
// client console can show what a frame would hold.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;  // title
    protected class_310 field_22787;         // client
    protected int field_22789;               // width
    protected int field_22790;               // height
    protected final class_327 field_22793 = new class_327();  // textRenderer
    public final List<class_339> field_22791 = new ArrayList<>();  // buttons
    /** The text lines drawn by the last frame. */
    public final List<class_2561> drawn = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height) */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22791.clear();
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** addButton */
    protected <T extends class_339> T method_25411(T widget) {
        field_22791.add(widget);
        return widget;
    }

    /** render: the widgets are drawn by the client console itself. */
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }

    /** onClose */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** drawCenteredText */
    public void method_27534(class_4587 matrices, class_327 renderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(text);
    }
}
