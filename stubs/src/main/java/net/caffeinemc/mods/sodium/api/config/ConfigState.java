// Stand-in for Sodium's config API: ConfigState, what an enabled provider reads other options through.
package net.caffeinemc.mods.sodium.api.config;

import net.minecraft.class_2960;

public interface ConfigState {
    boolean readBooleanOption(class_2960 id);

    <E extends Enum<E>> E readEnumOption(class_2960 id, Class<E> type);
}
