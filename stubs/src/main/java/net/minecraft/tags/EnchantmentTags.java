// Stand-in for Minecraft's EnchantmentTags: tag keys only; contents come from data/*/tags/enchantment/*.json.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Only these five of Minecraft's enchantment tag keys exist in this stub; no other vanilla
 * enchantment tag key is declared.
 */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = bind("in_enchanting_table");
    public static final TagKey<Enchantment> TRADEABLE = bind("tradeable");
    public static final TagKey<Enchantment> ON_TRADED_EQUIPMENT = bind("on_traded_equipment");
    public static final TagKey<Enchantment> TREASURE = bind("treasure");
    public static final TagKey<Enchantment> CURSE = bind("curse");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> bind(String path) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(path));
    }
}
