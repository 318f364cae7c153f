// Stand-in for Minecraft's ArmorMaterial: durability factor, enchantability and repair tag.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

/**
 * Vanilla's defense, toughness, knockback, sound and asset fields are absent.
 */
public record ArmorMaterial(int durabilityMultiplier, int enchantmentValue, TagKey<Item> repairItems) {
    public static final ArmorMaterial IRON = new ArmorMaterial(15, 9, Item.tag("repairs_iron_armor"));
    public static final ArmorMaterial DIAMOND = new ArmorMaterial(33, 10, Item.tag("repairs_diamond_armor"));
    public static final ArmorMaterial NETHERITE = new ArmorMaterial(37, 15, Item.tag("repairs_netherite_armor"));
}
