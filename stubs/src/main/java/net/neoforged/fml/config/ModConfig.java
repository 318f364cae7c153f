// Stand-in for FML's ModConfig: one registered config (type, spec, owning mod).
package net.neoforged.fml.config;

/**
 * Type has only COMMON here, unlike FML, whose enum also has CLIENT and SERVER.
 */
public class ModConfig {
    public enum Type {
        COMMON;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }
}
