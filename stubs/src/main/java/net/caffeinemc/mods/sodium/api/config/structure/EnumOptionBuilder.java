// Stand-in for Sodium's config API: EnumOptionBuilder, a cycling list of an enum's constants.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E, EnumOptionBuilder<E>> {
    private final Class<E> type;
    private Function<E, class_2561> names = e -> class_2561.method_43470(e.name());

    EnumOptionBuilder(class_2960 id, Class<E> type) {
        super(id);
        this.type = type;
    }

    public EnumOptionBuilder<E> setElementNameProvider(Function<E, class_2561> names) {
        this.names = names;
        return this;
    }

    @Override
    public class_2561 valueText(E value) {
        return names.apply(value);
    }

    @Override
    public E parse(String text) {
        for (E e : type.getEnumConstants()) if (e.name().equalsIgnoreCase(text)) return e;
        return null;
    }
}
