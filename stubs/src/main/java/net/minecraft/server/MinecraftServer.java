// Stand-in for Minecraft's MinecraftServer: its worlds, online players and tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3218;

public class MinecraftServer {
    private final List<class_3218> worlds = new ArrayList<>();

    public MinecraftServer(int viewDistance, String... worldNames) {
        for (String name : worldNames) worlds.add(new class_3218(name, viewDistance));
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    /** getCurrentPlayerCount */
    public int method_3788() {
        int count = 0;
        for (class_3218 world : worlds) count += world.method_18456().size();
        return count;
    }

    public class_3218 overworld() {
        return worlds.get(0);
    }

    public void tick() {
        // Ticks only chunk storage, while Minecraft's server tick also ticks worlds, entities and
        // players.
        for (class_3218 world : worlds) world.chunkStorage.tick(() -> true);
    }
}
