// Stand-in for Minecraft's ToolMaterial: durability, enchantability and repair tag of a tool tier.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

/**
 * Unlike Minecraft's ToolMaterial, there is no tag of blocks this tier cannot harvest.
 */
public record ToolMaterial(int durability, float speed, float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F, 14, Item.tag("iron_tool_materials"));
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 8.0F, 3.0F, 10, Item.tag("diamond_tool_materials"));
    public static final ToolMaterial GOLD = new ToolMaterial(32, 12.0F, 0.0F, 22, Item.tag("gold_tool_materials"));

    Item.Properties applyCommonProperties(Item.Properties properties) {
        return properties.durability(durability).repairable(repairItems).enchantable(enchantmentValue);
    }
}
