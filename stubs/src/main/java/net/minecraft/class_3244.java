// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244). Packets go straight to
// the player's client, which keeps the chunks it received until told to unload them.
package net.minecraft;

import io.netty.util.concurrent.GenericFutureListener;

import java.util.HashSet;
import java.util.Set;

public class class_3244 {
    public class_3222 field_14140;
    /** The chunk keys the player's client holds. */
    public final Set<Long> clientChunks = new HashSet<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** sendPacket */
    public void method_14364(class_2596<?> packet) {
        method_14364(packet, null);
    }

    /** sendPacket */
    public void method_14364(class_2596<?> packet, GenericFutureListener<?> listener) {
        if (packet instanceof class_2672 data && data.method_11530()) {
            clientChunks.add(class_1923.method_8331(data.method_11523(), data.method_11524()));
        } else if (packet instanceof class_2666 unload) {
            clientChunks.remove(class_1923.method_8331(unload.method_11487(), unload.method_11485()));
        }
    }
}
