// Stand-in for Sodium's config API: ModOptionsBuilder, one mod's entry with its pages.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public class ModOptionsBuilder {
    public String name;
    public ColorThemeBuilder theme;
    public class_2960 icon;
    public final List<OptionPageBuilder> pages = new ArrayList<>();

    public ModOptionsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ModOptionsBuilder setColorTheme(ColorThemeBuilder theme) {
        this.theme = theme;
        return this;
    }

    public ModOptionsBuilder setNonTintedIcon(class_2960 icon) {
        this.icon = icon;
        return this;
    }

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }
}
