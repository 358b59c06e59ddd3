// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the open screen and the connection.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    /** Scaled window size: 854 x 480 at GUI scale 2. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private static class_310 instance;

    public class_437 field_1755;  // currentScreen
    private class_634 networkHandler;
    private boolean integratedServerRunning;

    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, WIDTH, HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, WIDTH, HEIGHT);
        }
    }

    /** getNetworkHandler: null while not connected */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** isInSingleplayer */
    public boolean method_1542() {
        return integratedServerRunning;
    }

    public void connect(boolean local) {
        networkHandler = new class_634();
        integratedServerRunning = local;
    }

    public void disconnect() {
        networkHandler = null;
        integratedServerRunning = false;
    }
}
