// Stand-in for Minecraft's ServerWorld (intermediary class_3218): its players and chunk storage.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3218 extends class_1937 {
    private final List<class_3222> players = new ArrayList<>();
    private final int viewDistance;
    public final class_3898 chunkStorage;

    public class_3218(String name, int viewDistance) {
        super(new class_5321<>(class_2960.method_60655("minecraft", name)));
        this.viewDistance = viewDistance;
        this.chunkStorage = new class_3898(this, viewDistance);
    }

    /** getPlayers */
    public List<class_3222> method_18456() {
        return players;
    }

    /** Vanilla: an entity ticks while its chunk lies within the view distance of a player. */
    public boolean shouldTickEntity(class_2338 pos) {
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        for (class_3222 player : players) {
            int px = (int) Math.floor(player.method_23317()) >> 4;
            int pz = (int) Math.floor(player.method_23321()) >> 4;
            if (Math.max(Math.abs(cx - px), Math.abs(cz - pz)) <= viewDistance) return true;
        }
        return false;
    }
}
