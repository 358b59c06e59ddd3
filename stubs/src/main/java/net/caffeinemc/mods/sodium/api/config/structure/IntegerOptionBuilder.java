// Stand-in for Sodium's config API: IntegerOptionBuilder, a slider over a stepped range.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.IntFunction;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class IntegerOptionBuilder extends OptionBuilder<Integer, IntegerOptionBuilder> {
    private int min;
    private int max;
    private int step = 1;
    private IntFunction<class_2561> formatter = v -> class_2561.method_43470(Integer.toString(v));

    IntegerOptionBuilder(class_2960 id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(IntFunction<class_2561> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public class_2561 valueText(Integer value) {
        return formatter.apply(value);
    }

    @Override
    public Integer parse(String text) {
        try {
            int value = Integer.parseInt(text);
            return value >= min && value <= max && (value - min) % step == 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
