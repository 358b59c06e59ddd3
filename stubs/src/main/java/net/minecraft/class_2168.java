// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): the server console's source.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int level;

    public class_2168(MinecraftServer server, int level) {
        this.server = server;
        this.level = level;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** sendFeedback */
    public void method_9226(class_2561 message, boolean broadcastToOps) {
        // Prints the text to standard output without colour codes and ignores broadcastToOps,
        // unlike vanilla.
        System.out.println(message.getString().replaceAll("\u00a7.", ""));
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        method_9226(message, false);
    }
}
