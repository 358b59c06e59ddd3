// Stand-in for Minecraft's GameOptionsScreen (intermediary class_4667).
package net.minecraft;

public class class_4667 extends class_437 {
    protected final class_437 field_21335;  // parent
    protected class_353 field_51824;        // body

    public class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.field_21335 = parent;
    }

    @Override
    protected void method_25426() {
        field_51824 = new class_353(field_22791);
        method_25411(new class_4185(field_22789 / 2 - 100, field_22790 - 27, 200, 20,
                class_2561.method_43471("gui.done"), b -> method_25419()));
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(field_21335);
    }
}
