// Stand-in for Minecraft's DebugHud (intermediary class_340): the F3 screen's right-hand lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_340 {
    public class_340(class_310 client) {
    }

    public List<String> getRightText() {
        Runtime runtime = Runtime.getRuntime();
        List<String> lines = new ArrayList<>();
        lines.add("Java: " + System.getProperty("java.version"));
        lines.add("Mem: " + (runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory() + "%");
        return lines;
    }
}
