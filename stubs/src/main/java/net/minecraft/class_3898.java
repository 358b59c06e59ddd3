// Stand-in for Minecraft's ThreadedAnvilChunkStorage / ServerChunkLoadingManager (intermediary
// class_3898): which chunks each player tracks, and the sending and unloading of them. Every chunk is
// loaded on first use. Methods that only the mod's mixins target keep their readable names; the
// refmap joins them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class class_3898 {
    private int field_18243;  // watchDistance
    final class_3218 field_17214;  // world
    private final Map<Long, class_3193> holders = new HashMap<>();

    public class_3898(class_3218 world, int viewDistance) {
        this.field_17214 = world;
        this.field_18243 = viewDistance;
    }

    /** getChunkHolder */
    class_3193 method_17216(long pos) {
        return holders.computeIfAbsent(pos, key -> new class_3193(new class_2818(new class_1923(key))));
    }

    public void tick(BooleanSupplier shouldKeepTicking) {
        // Vanilla saves and unloads chunks here; the stand-in keeps every chunk.
    }

    /** Sends a chunk and its light to the player. */
    public static void track(class_3222 player, class_2818 chunk) {
        player.field_13987.method_14364(new class_2672(chunk, 0xFFFF));
        player.field_13987.method_14364(new class_2676(chunk.method_12004(), null, true));
    }

    /** untrack: tells the player's client to unload the chunk. */
    private static void method_52352(class_3222 player, class_1923 pos) {
        player.field_13987.method_14364(new class_2666(pos.field_9181, pos.field_9180));
    }

    /** track: sends the chunk at pos if it is loaded. */
    private void method_52347(class_3222 player, class_1923 pos) {
        class_2818 chunk = method_17216(pos.method_8324()).method_16144();
        if (chunk != null) track(player, chunk);
    }

    /** getViewDistance(player) */
    int method_52350(class_3222 player) {
        return field_18243;
    }

    public void handlePlayerAddedOrRemoved(class_3222 player, boolean added) {
        if (added) {
            updatePosition(player);
        } else {
            for (class_1923 pos : player.method_52372().positions()) method_52352(player, pos);
            player.setChunkFilter(class_8603.EMPTY);
        }
    }

    /** Tracks the chunks that came into view and untracks those that left it. */
    public void updatePosition(class_3222 player) {
        class_4076 section = new class_4076((int) Math.floor(player.method_23317()) >> 4,
                (int) Math.floor(player.method_23321()) >> 4);
        player.setWatchedSection(section);
        class_8603 old = player.method_52372();
        class_8603 now = new class_8603(section.method_18674(), section.method_18687(), method_52350(player));
        if (now.equals(old)) return;
        player.setChunkFilter(now);
        for (class_1923 pos : old.positions()) if (!now.method_52361(pos)) method_52352(player, pos);
        for (class_1923 pos : now.positions()) if (!old.method_52361(pos)) method_52347(player, pos);
    }

    /** Vanilla: a chunk ticks for a player who is no spectator and within 128 blocks of its centre. */
    public boolean canTickChunk(class_3222 player, class_1923 pos) {
        double dx = pos.field_9181 * 16 + 8 - player.method_23317();
        double dz = pos.field_9180 * 16 + 8 - player.method_23321();
        return !player.method_7325() && dx * dx + dz * dz < 16384.0;
    }
}
