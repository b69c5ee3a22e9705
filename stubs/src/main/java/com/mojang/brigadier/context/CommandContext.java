// Stand-in for brigadier's CommandContext, written from the mod's own calls; not the real code.
package com.mojang.brigadier.context;

import java.util.Map;

// The source of a command and the arguments parsed from its input, by name.
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        return clazz.cast(value);
    }
}
