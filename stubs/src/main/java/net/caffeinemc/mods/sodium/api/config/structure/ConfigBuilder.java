// Stand-in for Sodium's config API: ConfigBuilder, handed to each entrypoint, holding what it registers.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public class ConfigBuilder {
    public final List<ModOptionsBuilder> mods = new ArrayList<>();

    public ModOptionsBuilder registerOwnModOptions() {
        ModOptionsBuilder mod = new ModOptionsBuilder();
        mods.add(mod);
        return mod;
    }

    public ColorThemeBuilder createColorTheme() {
        return new ColorThemeBuilder();
    }

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public BooleanOptionBuilder createBooleanOption(class_2960 id) {
        return new BooleanOptionBuilder(id);
    }

    public IntegerOptionBuilder createIntegerOption(class_2960 id) {
        return new IntegerOptionBuilder(id);
    }

    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(class_2960 id, Class<E> type) {
        return new EnumOptionBuilder<>(id, type);
    }
}
