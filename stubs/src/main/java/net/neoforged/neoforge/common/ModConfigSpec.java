// Stand-in for NeoForge's ModConfigSpec: values defined by dotted path, filled by load(Map) with defaults for the rest.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values)
            v.spec = this;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public void load(Map<String, Object> map) {
        for (ConfigValue<?> v : values)
            v.load(map.get(v.getPath()));
        loaded = true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty())
                throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * The comment is dropped here; NeoForge's builder keeps it and writes it above the next
         * defined value in the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        private String key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return String.join(".", full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values)
                if (v.getPath().equals(value.getPath()))
                    throw new IllegalArgumentException("Config value defined twice: " + value.getPath());
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Class<T> type;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, Class<T> type) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        void load(Object raw) {
            value = type.isInstance(raw) ? type.cast(raw) : defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class);
        }
    }
}
