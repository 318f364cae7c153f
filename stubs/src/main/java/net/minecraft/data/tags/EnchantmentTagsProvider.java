// Stand-in for Minecraft's EnchantmentTagsProvider: enchantment tags whose elements are resource keys.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public abstract class EnchantmentTagsProvider extends TagsProvider<Enchantment> {
    public EnchantmentTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, Registries.ENCHANTMENT, lookupProvider, modId);
    }

    protected TagAppender<ResourceKey<Enchantment>, Enchantment> tag(TagKey<Enchantment> tag) {
        return appender(tag, ResourceKey::location);
    }
}
