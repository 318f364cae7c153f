/*
 * Builds the common config spec, which holds a single boolean, dynamicLight, defaulting to true
 * under the "general" section; SPEC is set in the static block and then passed to registerConfig
 * by DynamicEnchants.
 */
package net.sellemex.dynamicenchants;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static ModConfigSpec.BooleanValue DYNAMIC_LIGHT;



    static final ModConfigSpec SPEC;


    static {
        BUILDER.push("general");
        DYNAMIC_LIGHT = BUILDER
                .comment("If true, Light sources are placed and removed as you walk else they stay and use durability.")
                .define("dynamicLight", true);


        // pop closes the "general" section so that build sees balanced push and pop calls.
        BUILDER.pop();
        SPEC = BUILDER.build();

    }


}
