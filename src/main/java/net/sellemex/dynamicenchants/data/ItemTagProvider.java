/*
 * Generates item tag data for the mod. It fills the mod's enchantable tags from vanilla item tags
 * and adds the soul cage breaker item to the vanilla mining-enchantable tag. Because the xpboost
 * tag nests other tags instead of copying their items, anything later added to those tags is
 * covered too.
 */
package net.sellemex.dynamicenchants.data;

import java.util.concurrent.CompletableFuture;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.data.ItemTagsProvider;

public class ItemTagProvider extends ItemTagsProvider {
    public ItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, lookupProvider, modId);
    }

    protected void addTags(HolderLookup.Provider provider) {
        // Shields are added as a single item, while bows, crossbows and melee weapons come in
        // through their vanilla enchantable tags.
        this.tag(Utils.getEnchantableTag("weapons")).addTag(ItemTags.CROSSBOW_ENCHANTABLE).addTag(ItemTags.BOW_ENCHANTABLE).addTag(ItemTags.WEAPON_ENCHANTABLE).add(Items.SHIELD);
        
        this.tag(Utils.getEnchantableTag("tickable")).addTag(ItemTags.AXES).addTag(ItemTags.SWORDS).addTag(ItemTags.PICKAXES).addTag(ItemTags.SHOVELS).addTag(ItemTags.HOES);
        
        // The weapons tag and the mining tag are nested by reference. Through the mining tag, the
        // soul cage breaker added two statements below also ends up in xpboost.
        this.tag(Utils.getEnchantableTag("xpboost")).addTag(ItemTags.ARMOR_ENCHANTABLE).addTag(Utils.getEnchantableTag("weapons")).addTag(ItemTags.MINING_ENCHANTABLE);
        
        // This appends to the vanilla tag rather than replacing it, so vanilla mining tools stay
        // in it.
        this.tag(ItemTags.MINING_ENCHANTABLE).add(DynamicRegister.SOUL_CAGE_BREAKER.get());

        // These are the same tool tags as the tickable tag, except that swords are left out.
        this.tag(Utils.getEnchantableTag("unbreakable_tools"))
                .addTag(ItemTags.PICKAXES).addTag(ItemTags.SHOVELS).addTag(ItemTags.AXES).addTag(ItemTags.HOES);
    }
}
