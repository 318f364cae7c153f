/*
 * Registers the mod's custom enchantment entity effect types. Each holder maps an id in the
 * "dynamicenchants" namespace to the codec of one effect class, so enchantment data can name the
 * effect by id and be decoded into that class. Entries reach the game registry only after
 * register(eventBus) hooks the deferred register onto the mod event bus. That call has to happen
 * before the registry events fire.
 */
package net.sellemex.dynamicenchants.enchantment;

import com.mojang.serialization.MapCodec;

import net.sellemex.dynamicenchants.enchantment.custom.ArmorRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.FlightEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.LightAuraEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.SoulSnatcher;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.ToolRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.Unbreakable;
import net.sellemex.dynamicenchants.enchantment.custom.WeaponRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.XPBoostEnchant;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DynamicEnchantmentEffects {
    /**
     * This is tied to the enchantment entity effect type registry, so each entry is a codec rather
     * than an effect instance.
     */
    public static final DeferredRegister<MapCodec<? extends EnchantmentEntityEffect>> ENTITY_ENCHANTMENT_EFFECTS = DeferredRegister.create(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE, "dynamicenchants");

    /**
     * The suppliers defer reading each CODEC field until registration actually runs.
     */
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<LightAuraEnchant>> LIGHT_AURA = ENTITY_ENCHANTMENT_EFFECTS.register("light_aura", () -> LightAuraEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<FlightEnchant>> FLIGHT = ENTITY_ENCHANTMENT_EFFECTS.register("flight", () -> FlightEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<ArmorRepairEnchant>> ARMOR_REPAIR = ENTITY_ENCHANTMENT_EFFECTS.register("armor_repair", () -> ArmorRepairEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<ToolRepairEnchant>> TOOL_REPAIR  = ENTITY_ENCHANTMENT_EFFECTS.register("tool_repair", () -> ToolRepairEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<WeaponRepairEnchant>> WEAPON_REPAIR = ENTITY_ENCHANTMENT_EFFECTS.register("weapon_repair", () -> WeaponRepairEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<MagnetEnchant>> MAGNET = ENTITY_ENCHANTMENT_EFFECTS.register("magnet", () -> MagnetEnchant.CODEC);
    /**
     * The registered id is "tickorino", and data files must refer to the effect by that id string.
     */
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<TickarinoEnchant>> TICKORINO = ENTITY_ENCHANTMENT_EFFECTS.register("tickorino", () -> TickarinoEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<XPBoostEnchant>> XP_BOOST =  ENTITY_ENCHANTMENT_EFFECTS.register("xp_boost", () -> XPBoostEnchant.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<SoulSnatcher>> SOUL_SNATCHER =  ENTITY_ENCHANTMENT_EFFECTS.register("soul_snatcher", () -> SoulSnatcher.CODEC);
    /**
     * The effect is registered under the id "unbreakable", whatever the field is called.
     */
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<Unbreakable>> UNBREACKABLE = ENTITY_ENCHANTMENT_EFFECTS.register("unbreakable", () -> Unbreakable.CODEC);
    /**
     * Must be called once with the mod event bus; until then, the holders above cannot be
     * resolved.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_ENCHANTMENT_EFFECTS.register(eventBus);
    }
}
