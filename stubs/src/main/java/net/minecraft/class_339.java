// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a widget with a message.
package net.minecraft;

public abstract class class_339 {
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.message = message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** A press of the mouse on the widget. */
    public void press() {
    }
}
