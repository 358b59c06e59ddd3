// Stand-in for Brigadier's CommandDispatcher: walks a typed line through the registered tree of
// literals and arguments, one space-separated word a node, and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // Brigadier merges a node registered under a name already taken into the existing one;
        // here both stay and the first one found wins.
        root.children.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String read = "";
        for (String word : input.trim().split(" +")) {
            node = child(node, word, source, arguments, read);
            read = (read + " " + word).trim();
        }
        if (node.command == null) {
            for (CommandNode<S> child : node.children) {
                if (child.type != null && child.requirement.test(source))
                    throw new CommandSyntaxException("Missing argument <" + child.name + "> after: " + read);
            }
            throw new CommandSyntaxException("Incomplete command: " + read);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        int split = input.lastIndexOf(' ');
        String partial = input.substring(split + 1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        List<String> out = new ArrayList<>();
        try {
            if (split >= 0) {
                for (String word : input.substring(0, split).trim().split(" +")) {
                    node = child(node, word, source, arguments, "");
                }
            }
            for (CommandNode<S> child : node.children) {
                if (!child.requirement.test(source)) continue;
                if (child.type == null) {
                    // Literal completion is case-sensitive here; Brigadier matches literals
                    // against the typed part ignoring case.
                    if (child.name.startsWith(partial)) out.add(child.name);
                } else if (child.suggestions != null) {
                    out.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(partial)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // Nothing completes after a word that does not parse.
        }
        return out;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, S source, Map<String, Object> arguments,
                                 String read) throws CommandSyntaxException {
        for (CommandNode<S> child : node.children) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) return child;
        }
        for (CommandNode<S> child : node.children) {
            // Only the first usable argument child is tried, and its parse error ends the walk;
            // Brigadier tries each argument child.
            if (child.type != null && child.requirement.test(source)) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown command: " + (read + " " + word).trim());
    }
}
