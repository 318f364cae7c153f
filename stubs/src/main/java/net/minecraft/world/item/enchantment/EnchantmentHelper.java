// Stand-in for Minecraft's EnchantmentHelper: enchantment read/write on stacks, enchanting-table cost and selection, and
// the stand-in's per-tick run of enchantment effects on equipped items.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;

/**
 * Cost and selection follow vanilla's enchanting-table math, but the tick and location hooks below
 * are reduced versions of vanilla's equipment handling.
 */
public class EnchantmentHelper {
    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentType(stack), enchantments);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getTagEnchantments().getLevel(enchantment);
    }

    /** Level requirement shown for an enchanting-table offer slot (0..2) with the given bookshelves. */
    public static int getEnchantmentCost(RandomSource random, int slot, int bookshelves, ItemStack stack) {
        if (stack.getItem().getEnchantmentValue() <= 0) return 0;
        bookshelves = Math.min(bookshelves, 15);
        int base = random.nextInt(8) + 1 + (bookshelves >> 1) + random.nextInt(bookshelves + 1);
        if (slot == 0) return Math.max(base / 3, 1);
        return slot == 1 ? base * 2 / 3 + 1 : Math.max(base, bookshelves * 2);
    }

    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int level, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> result = new ArrayList<>();
        int value = stack.getItem().getEnchantmentValue();
        if (value <= 0) return result;
        level += 1 + random.nextInt(value / 4 + 1) + random.nextInt(value / 4 + 1);
        float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        level = Math.max(1, Math.min(Integer.MAX_VALUE, Math.round(level + level * spread)));
        List<EnchantmentInstance> available = getAvailableEnchantmentResults(level, stack, possible);
        if (available.isEmpty()) return result;
        result.add(pickWeighted(random, available));
        while (random.nextInt(50) <= level) {
            EnchantmentInstance last = result.get(result.size() - 1);
            available.removeIf(i -> !Enchantment.areCompatible(last.enchantment(), i.enchantment()));
            if (available.isEmpty()) break;
            result.add(pickWeighted(random, available));
            level /= 2;
        }
        return result;
    }

    private static EnchantmentInstance pickWeighted(RandomSource random, List<EnchantmentInstance> list) {
        int total = 0;
        for (EnchantmentInstance i : list) total += i.weight();
        int roll = random.nextInt(total);
        for (EnchantmentInstance i : list) {
            roll -= i.weight();
            if (roll < 0) return i;
        }
        return list.get(list.size() - 1);
    }

    /** For each enchantment the stack can take, the highest level whose cost range contains the power. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int power, ItemStack stack, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> list = new ArrayList<>();
        boolean book = stack.is(Items.BOOK);
        possible.filter(h -> book || h.value().isPrimaryItem(stack)).forEach(h -> {
            Enchantment e = h.value();
            for (int lvl = e.getMaxLevel(); lvl >= e.getMinLevel(); lvl--) {
                if (power >= e.getMinCost(lvl) && power <= e.getMaxCost(lvl)) {
                    list.add(new EnchantmentInstance(h, lvl));
                    break;
                }
            }
        });
        return list;
    }

    /** Runs the TICK effects of each equipped item's enchantments whose slots include the item's slot (stand-in helper the entity tick calls). */
    public static void runTickEffects(ServerLevel level, LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : List.copyOf(stack.getTagEnchantments().entrySet())) {
                Enchantment enchantment = entry.getKey().value();
                if (!enchantment.matchingSlot(slot)) continue;
                // Vanilla checks each effect's requirements before applying it; here every TICK
                // effect of a matching enchantment runs each call.
                for (ConditionalEffect<EnchantmentEntityEffect> effect : enchantment.getEffects(EnchantmentEffectComponents.TICK)) {
                    effect.effect().apply(level, entry.getIntValue(), new EnchantedItemInUse(stack, slot, entity), entity, entity.position());
                }
            }
        }
    }

    /** An item entered the slot: its enchantments' ATTRIBUTES effects (for that slot) go on the entity's attributes. */
    public static void runLocationChangedEffects(ServerLevel level, ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
        // Vanilla also runs location_changed effects when an item enters a slot; this stub applies
        // only ATTRIBUTES modifiers, after clearing the slot's earlier ones.
        AttributeMap attributes = entity.getAttributes();
        attributes.removeEnchantmentModifiers(slot);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getTagEnchantments().entrySet()) {
            Enchantment enchantment = entry.getKey().value();
            if (!enchantment.matchingSlot(slot)) continue;
            for (EnchantmentAttributeEffect effect : enchantment.getEffects(EnchantmentEffectComponents.ATTRIBUTES)) {
                attributes.addEnchantmentModifier(slot, effect, entry.getIntValue());
            }
        }
    }

    /** An item left the slot: the attribute modifiers its enchantments added there are removed. */
    public static void stopLocationBasedEffects(ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
        // The stack is ignored: every enchantment modifier recorded for the slot is removed, while
        // vanilla removes only those of the stack's own enchantments.
        entity.getAttributes().removeEnchantmentModifiers(slot);
    }
}
