// Stand-in for Minecraft's SliderWidget (intermediary class_357): a value in 0..1.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;  // value

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    /** A drag of the handle to value. */
    public void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }
}
