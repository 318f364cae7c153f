// Stand-in for Minecraft's DataComponents: the item components the mod and the item stand-in use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

// Registered in BuiltInRegistries.DATA_COMPONENT_TYPE as minecraft:<name> when this class loads.
public final class DataComponents {
    /**
     * Only eight of Minecraft's components are here, each built with just a save codec; the real
     * ones also carry network stream codecs.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.intRange(1, 99));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.intRange(1, Integer.MAX_VALUE));
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.intRange(0, Integer.MAX_VALUE));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", Codec.intRange(0, Integer.MAX_VALUE));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", ItemEnchantments.CODEC);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
