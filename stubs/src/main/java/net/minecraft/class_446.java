// Stand-in for Minecraft's VideoOptionsScreen (intermediary class_446).
package net.minecraft;

public class class_446 extends class_4667 {
    public class_446(class_437 parent, class_315 options) {
        super(parent, options, class_2561.method_43471("options.videoTitle"));
    }
}
