// Stand-in for Minecraft's block-state Property: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** All values in state order; the first one is the default. */
    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        for (T v : getPossibleValues()) {
            if (getName(v).equals(text)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
