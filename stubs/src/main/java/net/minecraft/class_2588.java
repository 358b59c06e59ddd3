// Stand-in for Minecraft's TranslatableText (intermediary class_2588), resolved through class_1074.
package net.minecraft;

public class class_2588 extends class_5250 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    protected String content() {
        return class_1074.method_4662(key, args);
    }
}
