// Stand-in for Sodium's config API: ColorThemeBuilder.
package net.caffeinemc.mods.sodium.api.config.structure;

public class ColorThemeBuilder {
    int baseRgb;

    public ColorThemeBuilder setBaseThemeRGB(int rgb) {
        this.baseRgb = rgb;
        return this;
    }
}
