// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 {
    public final String name;
    public class_1937 field_6002;  // world
    public float field_6031;       // yaw
    public class_3244 field_13987; // networkHandler
    public boolean spectator;
    private final UUID uuid;
    /**
     * Only x and z are kept, while Minecraft's player also has a y coordinate.
     */
    private double x;
    private double z;
    private class_8603 chunkFilter = class_8603.EMPTY;
    private class_4076 watchedSection;

    public class_3222(class_3218 world, String name, double x, double z, float yaw) {
        this.name = name;
        this.field_6002 = world;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.field_13987 = new class_3244(this);
        setPosition(x, z, yaw);
    }

    public void setPosition(double x, double z, float yaw) {
        this.x = x;
        this.z = z;
        this.field_6031 = yaw;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** isSpectator */
    public boolean method_7325() {
        // This is a plain field here, while Minecraft derives it from the player's game mode.
        return spectator;
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** getYaw */
    public float method_36454() {
        return field_6031;
    }

    /** getChunkFilter */
    public class_8603 method_52372() {
        return chunkFilter;
    }

    public void setChunkFilter(class_8603 filter) {
        this.chunkFilter = filter;
    }

    /** getWatchedSection */
    public class_4076 method_14232() {
        return watchedSection;
    }

    public void setWatchedSection(class_4076 section) {
        this.watchedSection = section;
    }
}
