/*
 * Restores durability on a timer: repairItem acts only when the player's tick counter is a
 * multiple of the interval and then picks what to repair from the mode string. "tool" and "weapon"
 * repair the given stack if it is damageable and not armor, "armor" repairs the four worn pieces,
 * and "all" repairs the given stack. getTick and getDuribility turn an enchantment level into that
 * interval and the points restored.
 */
package net.sellemex.dynamicenchants.util;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RepairManager {

    public static void repairItem(Player player, int tickCount, int durability,
            String enchantName, @Nullable ItemStack itemStack) {

        // tickCount must be nonzero; getTick never returns below 20. With an interval of 70 the
        // repair runs on ticks 0, 70, 140 and so on, and any unmatched mode string does nothing.
        if (player.tickCount % tickCount != 0) {
            // Skip tick
            return;
        }

        // Method to repair the itemStack
        if (Objects.equals(enchantName, "tool") || Objects.equals(enchantName, "weapon")) {
            if (itemStack == null)
                return;

            if (canItemBeRepaired(itemStack) && itemStack.isDamageableItem()
                    && !isArmor(itemStack)) {
                itemRepair(itemStack, durability);
            }
        }
        // Repair armor iterating over each piece
        else if (Objects.equals(enchantName, "armor")) {
            // Armor mode ignores the itemStack argument, so it may be null here.
            for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
            }) {
                ItemStack item = player.getItemBySlot(slot);
                if (canItemBeRepaired(item)) {
                    itemRepair(item, durability);
                }
            }
        }
        // Check if other should be repaired.
        else if (Objects.equals(enchantName, "all")) {
            if (itemStack == null)
                return;

            if (canItemBeRepaired(itemStack))
                itemRepair(itemStack, durability);
        }
    }

    private static boolean isArmor(ItemStack itemStack) {
        return itemStack.is(ItemTags.HEAD_ARMOR) ||
                itemStack.is(ItemTags.CHEST_ARMOR) ||
                itemStack.is(ItemTags.LEG_ARMOR) ||
                itemStack.is(ItemTags.FOOT_ARMOR);
    }

    /**
     * Lowers the damage value by the given points; callers first require damage above 0 through
     * canItemBeRepaired.
     */
    private static void itemRepair(ItemStack item, int durability) {

        item.setDamageValue(item.getDamageValue() - durability);
    }

    public static boolean canItemBeRepaired(ItemStack item) {
        return !item.isEmpty() && item.getDamageValue() > 0;
    }

    /**
     * Ten ticks shorter per level with a floor of 20: level 1 gives 70, level 3 gives 50, and
     * level 6 or higher gives 20.
     */
    public static int getTick(int level) {
        return Math.max(20, 80 - (level * 10));
    }

    /**
     * Points per repair: level 2 gives 1, or 2 with 10% chance; level 4 gives 2, or 3 with 10%
     * chance; any level above 4, or below 1, gives 3, or 4 with 5% chance.
     */
    public static int getDuribility(int enchLevel) {
        return switch (enchLevel) {
            case 1 -> 1;
            case 2 -> (Math.random() < 0.1) ? 2 : 1;
            case 3 -> 2;
            case 4 -> (Math.random() < 0.1) ? 3 : 2;
            default -> (Math.random() < 0.05) ? 4 : 3;
        };
    }
}
