// Stand-in for Minecraft's EnumProperty: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        // Minecraft requires StringRepresentable values with unique names; this stub checks
        // nothing.
        return new EnumProperty<>(name, type, values.length == 0 ? List.of(type.getEnumConstants()) : List.of(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }
}
