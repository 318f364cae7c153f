/*
 * Places the mod's enchantments into vanilla enchantment tags: enchanting table, tradeable, traded
 * equipment, treasure and curse. It also fills two exclusive-set tags obtained from
 * Utils.getExclusiveTag. Entries added with addOptional are written as optional, so the tag still
 * loads if that enchantment is absent, while entries added with add are required.
 */
package net.sellemex.dynamicenchants.data;

import java.util.concurrent.CompletableFuture;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.EnchantmentTagsProvider;
import net.minecraft.tags.EnchantmentTags;

public class EnchantTagProvider extends EnchantmentTagsProvider{

    public EnchantTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, lookupProvider, modId);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        tag(EnchantmentTags.IN_ENCHANTING_TABLE)
                .addOptional(DynamicEnchantments.LIGHT_AURA)
                .addOptional(DynamicEnchantments.FLIGHT)
                .addOptional(DynamicEnchantments.MAGNET)
                .addOptional(DynamicEnchantments.TICKORINO)
                .addOptional(DynamicEnchantments.XP_BOOST);

        tag(EnchantmentTags.TRADEABLE)
                .addOptional(DynamicEnchantments.LIGHT_AURA)
                .addOptional(DynamicEnchantments.FLIGHT)
                .addOptional(DynamicEnchantments.MAGNET)
                .addOptional(DynamicEnchantments.TICKORINO)
                .addOptional(DynamicEnchantments.XP_BOOST)
                .addOptional(DynamicEnchantments.SOUL_SNATCHER);

        tag(EnchantmentTags.ON_TRADED_EQUIPMENT)
                .addOptional(DynamicEnchantments.LIGHT_AURA)
                .addOptional(DynamicEnchantments.FLIGHT)
                .addOptional(DynamicEnchantments.MAGNET)
                .addOptional(DynamicEnchantments.TICKORINO)
                .addOptional(DynamicEnchantments.XP_BOOST);

        // Only tool repair and weapon repair are in this set; armor repair is not.
        tag(Utils.getExclusiveTag("repair"))
                .add(DynamicEnchantments.TOOL_REPAIR)
                .add(DynamicEnchantments.WEAPON_REPAIR);

        tag(EnchantmentTags.TREASURE)
                .addOptional(DynamicEnchantments.ARMOR_REPAIR)
                .addOptional(DynamicEnchantments.TOOL_REPAIR)
                .addOptional(DynamicEnchantments.WEAPON_REPAIR)
                .addOptional(DynamicEnchantments.SOUL_SNATCHER);

        // addTag nests whole tags rather than copying entries. This set therefore holds
        // Unbreakable plus every member of the enchanting table, treasure and tradeable tags,
        // vanilla ones included.
        tag(Utils.getExclusiveTag("not_broken"))
                .add(DynamicEnchantments.UNBREACKABLE)
                .addTag(EnchantmentTags.IN_ENCHANTING_TABLE)
                .addTag(EnchantmentTags.TREASURE)
                .addTag(EnchantmentTags.TRADEABLE);

        // Unbreakable is tagged as a curse, in addition to being a required member of not_broken.
        tag(EnchantmentTags.CURSE)
                .addOptional(DynamicEnchantments.UNBREACKABLE);
    }

}
