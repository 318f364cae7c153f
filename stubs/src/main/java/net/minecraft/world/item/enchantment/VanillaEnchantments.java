// Stand-in data: the vanilla enchantments the stand-in server registers before loading data-pack enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;

public class VanillaEnchantments {
    /**
     * Registers twelve of Minecraft's enchantments with its weights, levels, costs and slots but
     * adds no effect components, unlike Minecraft's bootstrap, which registers many more
     * enchantments and gives each its effects.
     */
    public static void bootstrap(BootstrapContext<Enchantment> context) {
        HolderGetter<Item> items = context.lookup(Registries.ITEM);
        HolderGetter<Enchantment> enchantments = context.lookup(Registries.ENCHANTMENT);
        register(context, Enchantments.PROTECTION, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/armor")),
                10, 4, Enchantment.dynamicCost(1, 11), Enchantment.dynamicCost(12, 11), 1, EquipmentSlotGroup.ARMOR))
                .exclusiveWith(enchantments.getOrThrow(exclusive("armor"))));
        register(context, Enchantments.FEATHER_FALLING, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/foot_armor")),
                5, 4, Enchantment.dynamicCost(5, 6), Enchantment.dynamicCost(11, 6), 2, EquipmentSlotGroup.FEET)));
        register(context, Enchantments.SHARPNESS, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/sharp_weapon")),
                10, 5, Enchantment.dynamicCost(1, 11), Enchantment.dynamicCost(21, 11), 1, EquipmentSlotGroup.MAINHAND))
                .exclusiveWith(enchantments.getOrThrow(exclusive("damage"))));
        register(context, Enchantments.SMITE, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/weapon")),
                5, 5, Enchantment.dynamicCost(5, 8), Enchantment.dynamicCost(25, 8), 2, EquipmentSlotGroup.MAINHAND))
                .exclusiveWith(enchantments.getOrThrow(exclusive("damage"))));
        register(context, Enchantments.LOOTING, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/sword")),
                2, 3, Enchantment.dynamicCost(15, 9), Enchantment.dynamicCost(65, 9), 4, EquipmentSlotGroup.MAINHAND)));
        register(context, Enchantments.EFFICIENCY, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/mining")),
                10, 5, Enchantment.dynamicCost(1, 10), Enchantment.dynamicCost(51, 10), 1, EquipmentSlotGroup.MAINHAND)));
        register(context, Enchantments.SILK_TOUCH, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/mining_loot")),
                1, 1, Enchantment.constantCost(15), Enchantment.constantCost(65), 8, EquipmentSlotGroup.MAINHAND))
                .exclusiveWith(enchantments.getOrThrow(exclusive("mining"))));
        register(context, Enchantments.FORTUNE, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/mining_loot")),
                2, 3, Enchantment.dynamicCost(15, 9), Enchantment.dynamicCost(65, 9), 4, EquipmentSlotGroup.MAINHAND))
                .exclusiveWith(enchantments.getOrThrow(exclusive("mining"))));
        register(context, Enchantments.UNBREAKING, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/durability")),
                5, 3, Enchantment.dynamicCost(5, 8), Enchantment.dynamicCost(55, 8), 2, EquipmentSlotGroup.ANY)));
        register(context, Enchantments.POWER, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/bow")),
                10, 5, Enchantment.dynamicCost(1, 10), Enchantment.dynamicCost(16, 10), 1, EquipmentSlotGroup.MAINHAND)));
        register(context, Enchantments.MENDING, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/durability")),
                2, 1, Enchantment.dynamicCost(25, 25), Enchantment.dynamicCost(75, 25), 4, EquipmentSlotGroup.ANY)));
        register(context, Enchantments.VANISHING_CURSE, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(item("enchantable/vanishing")),
                1, 1, Enchantment.constantCost(25), Enchantment.constantCost(50), 8, EquipmentSlotGroup.ANY)));
    }

    private static void register(BootstrapContext<Enchantment> context, ResourceKey<Enchantment> key, Enchantment.Builder builder) {
        context.register(key, builder.build(key.location()));
    }

    private static TagKey<Item> item(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }

    private static TagKey<Enchantment> exclusive(String path) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("exclusive_set/" + path));
    }
}
