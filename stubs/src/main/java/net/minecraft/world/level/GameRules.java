// Stand-in for Minecraft's GameRules: only what this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Rule values of one server; each rule starts at its default. */
public class GameRules {
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3);

    private final Map<Key<?>, IntegerValue> values = new HashMap<>();

    public IntegerValue getRule(Key<IntegerValue> key) {
        return values.computeIfAbsent(key, k -> new IntegerValue(k.defaultValue));
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T> {
        private final String id;
        private final int defaultValue;

        Key(String id, int defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * With no setter here each rule stays at its default, unlike Minecraft, where rules can be
     * set.
     */
    public static class IntegerValue {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }
    }
}
