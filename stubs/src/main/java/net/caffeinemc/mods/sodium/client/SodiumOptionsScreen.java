// Stand-in for Sodium's options screen: builds the pages from every "sodium:config_api_user"
// entrypoint, as Sodium does, shows them, and applies a changed value.
package net.caffeinemc.mods.sodium.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

public final class SodiumOptionsScreen implements ConfigState {
    private final ConfigBuilder config = new ConfigBuilder();
    private final Map<String, OptionBuilder<?, ?>> options = new LinkedHashMap<>();

    public SodiumOptionsScreen() {
        for (ConfigEntryPoint entry : FabricLoader.getInstance().getEntrypoints("sodium:config_api_user", ConfigEntryPoint.class))
            entry.registerConfigLate(config);
        for (ModOptionsBuilder mod : config.mods)
            for (OptionPageBuilder page : mod.pages)
                for (OptionGroupBuilder group : page.groups)
                    for (OptionBuilder<?, ?> option : group.options) options.put(option.id.toString(), option);
    }

    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (ModOptionsBuilder mod : config.mods) {
            out.add(mod.name);
            for (OptionPageBuilder page : mod.pages) {
                out.add(" " + page.name.getString());
                for (OptionGroupBuilder group : page.groups) {
                    out.add("  " + group.name.getString());
                    for (OptionBuilder<?, ?> option : group.options) out.add("   " + line(option));
                }
            }
        }
        return out;
    }

    private <V> String line(OptionBuilder<V, ?> option) {
        return option.id + "  " + option.name.getString() + ": " + option.valueText(option.value()).getString()
                + (option.isEnabled(this) ? "" : "  (disabled)");
    }

    /** Applies text to the option id and says what came of it. */
    public String change(String id, String text) {
        OptionBuilder<?, ?> option = options.get(id);
        if (option == null) return "No option " + id;
        if (!option.isEnabled(this)) return "Option " + id + " is disabled";
        return apply(option, text);
    }

    private <V> String apply(OptionBuilder<V, ?> option, String text) {
        V value = option.parse(text);
        if (value == null) return "Not a value for " + option.id + ": " + text;
        option.apply(value);
        return option.id + " set to " + option.valueText(option.value()).getString();
    }

    @Override
    public boolean readBooleanOption(class_2960 id) {
        return (Boolean) options.get(id.toString()).value();
    }

    @Override
    public <E extends Enum<E>> E readEnumOption(class_2960 id, Class<E> type) {
        return type.cast(options.get(id.toString()).value());
    }
}
