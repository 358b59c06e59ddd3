// Stand-in for Sodium's config API: what every option holds, and how a new value is applied
// (through the binding, then the storage handler).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public abstract class OptionBuilder<V, B extends OptionBuilder<V, B>> {
    public final class_2960 id;
    public class_2561 name;
    public Function<V, class_2561> tooltip;
    public OptionImpact impact;
    public V defaultValue;
    private Consumer<V> save;
    private Supplier<V> load;
    private StorageEventHandler storage;
    private Function<ConfigState, Boolean> enabled = s -> true;

    OptionBuilder(class_2960 id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setName(class_2561 name) {
        this.name = name;
        return self();
    }

    public B setTooltip(class_2561 tooltip) {
        this.tooltip = v -> tooltip;
        return self();
    }

    public B setTooltip(Function<V, class_2561> tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public B setImpact(OptionImpact impact) {
        this.impact = impact;
        return self();
    }

    public B setDefaultValue(V value) {
        this.defaultValue = value;
        return self();
    }

    public B setBinding(Consumer<V> save, Supplier<V> load) {
        this.save = save;
        this.load = load;
        return self();
    }

    public B setStorageHandler(StorageEventHandler storage) {
        this.storage = storage;
        return self();
    }

    /** The dependencies only tell Sodium when to ask again; this stand-in asks on every look. */
    public B setEnabledProvider(Function<ConfigState, Boolean> provider, class_2960... dependencies) {
        this.enabled = provider;
        return self();
    }

    public V value() {
        return load.get();
    }

    public boolean isEnabled(ConfigState state) {
        return enabled.apply(state);
    }

    public abstract class_2561 valueText(V value);

    /** Parses a typed value; null when it is not one this option takes. */
    public abstract V parse(String text);

    public void apply(V value) {
        save.accept(value);
        if (storage != null) storage.afterSave();
    }
}
