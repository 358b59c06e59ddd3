// Stand-in for Minecraft's dedicated server: runs the mod's "main" entrypoints, fires command
// registration, then reads console lines from standard input until it ends. Worlds overworld and
// the_nether, view distance 10; players join the overworld.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v1.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Main {
    private static final int VIEW_DISTANCE = 10;
    /** Milliseconds a server tick takes at 20 ticks a second. */
    private static final long TICK_MILLIS = 50;

    private final MinecraftServer server = new MinecraftServer(VIEW_DISTANCE, "overworld", "the_nether");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_2168 console = new class_2168(server, 4);
    private final Map<String, class_3222> players = new HashMap<>();

    private Main() {}

    /**
     * Ignores its arguments, while Minecraft's server main parses options and reads eula.txt and
     * server.properties before starting.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        for (ModInitializer entry : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class))
            entry.onInitialize();
        Main main = new Main();
        // Fired once by hand with dedicated set to true, while with Fabric API the event fires
        // when the server builds its command manager.
        CommandRegistrationCallback.EVENT.invoker().register(main.dispatcher, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) main.run(line.stripLeading());
        }
    }

    private void run(String line) throws InterruptedException {
        String[] w = line.trim().split(" +");
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.trim().substring(1), console);
                return;
            }
            switch (w[0]) {
                case "join" -> join(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Float.parseFloat(w[4]));
                case "move" -> {
                    class_3222 player = player(w[1]);
                    player.setPosition(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Float.parseFloat(w[4]));
                    // Chunks update only on this verb, while Minecraft updates a player's tracked
                    // chunks as it processes their movement each tick.
                    server.overworld().chunkStorage.updatePosition(player);
                }
                case "leave" -> {
                    class_3222 player = player(w[1]);
                    server.overworld().chunkStorage.handlePlayerAddedOrRemoved(player, false);
                    server.overworld().method_18456().remove(player);
                    players.remove(w[1]);
                    System.out.println(w[1] + " left the game");
                }
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "chunks" -> chunks(player(w[1]));
                case "ticks" -> ticks(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "complete" -> System.out.println("completions: "
                        + String.join(", ", dispatcher.getCompletionSuggestions(line.substring(9).replaceFirst("^/", ""), console)));
                default -> System.out.println("Unknown console verb: " + w[0]);
            }
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Cannot read: " + line);
        }
    }

    private class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    private void join(String name, double x, double z, float yaw) {
        if (players.containsKey(name)) {
            System.out.println(name + " is already online");
            return;
        }
        // Every player joins the overworld, while Minecraft places a joining player in the
        // dimension saved in their player data.
        class_3218 world = server.overworld();
        class_3222 player = new class_3222(world, name, x, z, yaw);
        players.put(name, player);
        world.method_18456().add(player);
        world.chunkStorage.handlePlayerAddedOrRemoved(player, true);
        System.out.println(name + " joined the game");
    }

    private void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            server.tick();
            long left = TICK_MILLIS - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) Thread.sleep(left);
        }
    }

    /** The client's chunks: a count, then the view square, north row first, '#' held and '.' not. */
    private void chunks(class_3222 player) {
        System.out.println(player.name + " holds " + player.field_13987.clientChunks.size() + " chunks");
        int px = (int) Math.floor(player.method_23317()) >> 4;
        int pz = (int) Math.floor(player.method_23321()) >> 4;
        for (int z = pz - VIEW_DISTANCE; z <= pz + VIEW_DISTANCE; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = px - VIEW_DISTANCE; x <= px + VIEW_DISTANCE; x++)
                row.append(player.field_13987.clientChunks.contains(class_1923.method_8331(x, z)) ? '#' : '.');
            System.out.println(row);
        }
    }

    private void ticks(int x, int z) {
        class_3218 world = server.overworld();
        System.out.println("entity at " + x + " " + z + ": "
                + (world.shouldTickEntity(new class_2338(x, 64, z)) ? "ticking" : "not ticking"));
        class_1923 pos = new class_1923(x >> 4, z >> 4);
        for (class_3222 player : world.method_18456()) {
            System.out.println("chunk " + pos.field_9181 + " " + pos.field_9180 + " for " + player.name + ": "
                    + (world.chunkStorage.canTickChunk(player, pos) ? "ticking" : "not ticking"));
        }
    }
}
