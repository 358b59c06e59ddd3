// Stand-in for Minecraft's MutableText (intermediary class_5250): content, formatting, appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_5250 implements class_2561 {
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 formatting;

    protected abstract String content();

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public String getString() {
        // Prepends the formatting's string, while Minecraft's getString returns only the content,
        // without style.
        StringBuilder out = new StringBuilder(formatting == null ? "" : formatting.toString()).append(content());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }
}
