// Stand-in for FML's IConfigSpec: a config spec the loader fills from a Map of dotted paths.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    void load(Map<String, Object> values);
}
