// Stand-in for Minecraft's Item: only what this mod calls (properties, registry holder, use hooks).
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final int maxStackSize, maxDamage, enchantmentValue;
    private final TagKey<Item> repairItems;
    private final boolean blockDescriptionPrefix;
    private final Holder.Reference<Item> holder;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.enchantmentValue = properties.enchantmentValue;
        this.repairItems = properties.repairItems;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
        this.holder = BuiltInRegistries.ITEM.createIntrusiveHolder(this); // bound when the item is registered
    }

    public Holder.Reference<Item> builtInRegistryHolder() { return holder; }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public int getEnchantmentValue() { return enchantmentValue; }
    public boolean isEnchantable(ItemStack stack) { return enchantmentValue > 0; }
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return repairItems != null && repair.is(repairItems); }

    public String getDescriptionId() {
        ResourceLocation loc = id.location();
        return (blockDescriptionPrefix ? "block." : "item.") + loc.getNamespace() + "." + loc.getPath().replace('/', '.');
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    @Override public String toString() { return id.location().toString(); }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64, maxDamage, enchantmentValue;
        TagKey<Item> repairItems;
        boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int size) { this.maxStackSize = size; return this; }
        public Properties durability(int damage) { this.maxDamage = damage; this.maxStackSize = 1; return this; }
        public Properties enchantable(int value) { this.enchantmentValue = value; return this; }
        public Properties repairable(TagKey<Item> tag) { this.repairItems = tag; return this; }
        /** Names the item "block.<ns>.<path>" like its block (vanilla block items). */
        public Properties useBlockDescriptionPrefix() { this.blockDescriptionPrefix = true; return this; }

        /**
         * Mineable, attackDamage, attackSpeed and disableBlockingSeconds are ignored and only the
         * material's common properties apply; vanilla also sets the mining rule, attack modifiers
         * and weapon behaviour.
         */
        public Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed, float disableBlockingSeconds) {
            return material.applyCommonProperties(this);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, null, attackDamage, attackSpeed, 0F);
        }

        /**
         * Durability follows vanilla's rule (iron helmet 11 × 15 = 165, stack size 1), but unlike
         * vanilla no armour attributes or equippable slot are set.
         */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            return durability(type.durability * material.durabilityMultiplier()).enchantable(material.enchantmentValue())
                    .repairable(material.repairItems());
        }
    }

    /** Armour piece kinds (vanilla nests these elsewhere; only durability factors are kept). */
    public enum ArmorType {
        HELMET(11), CHESTPLATE(16), LEGGINGS(15), BOOTS(13);

        final int durability;
        ArmorType(int durability) { this.durability = durability; }
    }

    static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }
}
