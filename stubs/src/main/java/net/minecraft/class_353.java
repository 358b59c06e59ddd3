// Stand-in for Minecraft's OptionListWidget (intermediary class_353): rows of option widgets.
package net.minecraft;

import java.util.List;

public class class_353 {
    private final List<class_339> widgets;

    public class_353(List<class_339> widgets) {
        this.widgets = widgets;
    }

    /** addWidgetEntry */
    public void method_20407(class_339 first, class_339 second) {
        widgets.add(first);
        if (second != null) widgets.add(second);
    }
}
