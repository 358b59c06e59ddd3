// Stand-in for Sodium's config API: BooleanOptionBuilder, an on/off switch.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class BooleanOptionBuilder extends OptionBuilder<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(class_2960 id) {
        super(id);
    }

    @Override
    public class_2561 valueText(Boolean value) {
        return class_2561.method_43471(value ? "options.on" : "options.off");
    }

    @Override
    public Boolean parse(String text) {
        return switch (text.toLowerCase(java.util.Locale.ROOT)) {
            case "on", "true" -> true;
            case "off", "false" -> false;
            default -> null;
        };
    }
}
