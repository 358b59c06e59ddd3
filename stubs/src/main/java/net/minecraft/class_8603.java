// Stand-in for Minecraft's ChunkFilter: the square of chunks a player tracks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_8603(int centerX, int centerZ, int radius) {
    /** Nothing tracked yet. */
    public static final class_8603 EMPTY = new class_8603(0, 0, -1);

    /** isWithinDistance */
    public boolean method_52361(class_1923 pos) {
        return Math.max(Math.abs(pos.field_9181 - centerX), Math.abs(pos.field_9180 - centerZ)) <= radius;
    }

    public List<class_1923> positions() {
        List<class_1923> out = new ArrayList<>();
        for (int x = centerX - radius; x <= centerX + radius; x++)
            for (int z = centerZ - radius; z <= centerZ + radius; z++) out.add(new class_1923(x, z));
        return out;
    }
}
