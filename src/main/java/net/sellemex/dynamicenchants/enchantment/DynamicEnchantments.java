/*
 * Defines the registry keys, deferred holders and datagen definitions for ten enchantments in the
 * dynamicenchants namespace. Each enchantment has a ResourceKey and a DeferredHolder built from
 * that key's location. bootstrap turns each key into an Enchantment definition that names its
 * supported item tag, cost curve and equipment slot, and attaches the tick effect records from the
 * custom package. The effects call getHolder at runtime to resolve a key against the live level's
 * registries. The static block assigns each key before the holder that reads it.
 */
package net.sellemex.dynamicenchants.enchantment;

import net.sellemex.dynamicenchants.enchantment.custom.ArmorRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.FlightEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.LightAuraEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.ToolRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.Unbreakable;
import net.sellemex.dynamicenchants.enchantment.custom.WeaponRepairEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.XPBoostEnchant;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.neoforged.neoforge.registries.DeferredHolder;

public class DynamicEnchantments {
   /**
    * The only key with an inline initializer; it runs before the static block, so LIGHT_AURA_ can
    * read its location there.
    */
   public static final ResourceKey<Enchantment> LIGHT_AURA = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "light_aura"));
   /**
    * Resolves lazily to the enchantment registered under the same location as the key above; every
    * field ending in an underscore pairs with the key before it this way.
    */
   public static final DeferredHolder<Enchantment, Enchantment> LIGHT_AURA_;
   public static final ResourceKey<Enchantment> FLIGHT;
   public static final DeferredHolder<Enchantment, Enchantment> FLIGHT_;
   public static final ResourceKey<Enchantment> ARMOR_REPAIR;
   public static final DeferredHolder<Enchantment, Enchantment> ARMOR_REPAIR_;
   public static final ResourceKey<Enchantment> TOOL_REPAIR;
   public static final DeferredHolder<Enchantment, Enchantment> TOOL_REPAIR_;
   public static final ResourceKey<Enchantment> WEAPON_REPAIR;
   public static final DeferredHolder<Enchantment, Enchantment> WEAPON_REPAIR_;
   public static final ResourceKey<Enchantment> MAGNET;
   public static final DeferredHolder<Enchantment, Enchantment> MAGNET_;
   public static final ResourceKey<Enchantment> TICKORINO;
   public static final DeferredHolder<Enchantment, Enchantment> TICKORINO_;
   public static final ResourceKey<Enchantment> XP_BOOST;
   public static final DeferredHolder<Enchantment, Enchantment> XP_BOOST_;
   public static final ResourceKey<Enchantment> SOUL_SNATCHER;
   public static final DeferredHolder<Enchantment, Enchantment> SOUL_SNATCHER_;
   /**
    * The key's path is unbreakable, as assigned in the static block.
    */
   public static final ResourceKey<Enchantment> UNBREACKABLE;
   public static final DeferredHolder<Enchantment, Enchantment> UNBREACKABLE_;

   /**
    * Runs against a registry BootstrapContext, so items and enchantments are looked up as holder
    * getters rather than live registries. Each getOrThrow fails the whole bootstrap if the tag it
    * needs is absent.
    */
   public static void bootstrap(BootstrapContext<Enchantment> context) {
      HolderGetter<Item> items = context.lookup(Registries.ITEM);
      HolderGetter<Enchantment> enchantments = context.lookup(Registries.ENCHANTMENT);
      // Shared by TOOL_REPAIR and WEAPON_REPAIR, so each refuses to combine with any enchantment
      // in that tag.
      TagKey<Enchantment> REPAIR_EXCLUSIVE_SET = Utils.getExclusiveTag("repair");
      // Arguments are supported items, weight, max level, min cost, max cost, anvil cost and slot
      // group. dynamicCost(base, perLevel) gives base + perLevel * (level - 1), so level 4 here
      // needs 10 + 27 = 37 minimum and 60 + 27 = 87 maximum.
      register(context, LIGHT_AURA, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(ItemTags.HEAD_ARMOR_ENCHANTABLE), 5, 4, Enchantment.dynamicCost(10, 9), Enchantment.dynamicCost(60, 9), 2, EquipmentSlotGroup.HEAD)).withEffect(EnchantmentEffectComponents.TICK, new LightAuraEnchant()));
      // A per-level cost of 0 keeps both costs flat at 15 and 30; with max level 1 that does not
      // matter.
      register(context, FLIGHT, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(ItemTags.CHEST_ARMOR_ENCHANTABLE), 2, 1, Enchantment.dynamicCost(15, 0), Enchantment.dynamicCost(30, 0), 6, EquipmentSlotGroup.CHEST)).withEffect(EnchantmentEffectComponents.TICK, new FlightEnchant()));
      // At max level 5 the costs reach 1 + 10*4 = 41 minimum and 51 + 40 = 91 maximum. The high
      // anvil weight and low anvil cost make this one cheap to combine.
      register(context, ARMOR_REPAIR, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(ItemTags.LEG_ARMOR_ENCHANTABLE), 1, 5, Enchantment.dynamicCost(1, 10), Enchantment.dynamicCost(51, 10), 1, EquipmentSlotGroup.LEGS)).withEffect(EnchantmentEffectComponents.TICK, new ArmorRepairEnchant()));
      // Slot group ANY lets the tick effect fire wherever the tool is equipped, not only in the
      // main hand.
      register(context, TOOL_REPAIR, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(ItemTags.MINING_ENCHANTABLE), 1, 5, Enchantment.dynamicCost(1, 7), Enchantment.dynamicCost(51, 7), 1, EquipmentSlotGroup.ANY)).exclusiveWith(enchantments.getOrThrow(REPAIR_EXCLUSIVE_SET)).withEffect(EnchantmentEffectComponents.TICK, new ToolRepairEnchant()));
      // Uses the mod's weapons tag rather than a vanilla item tag; the same tag also feeds
      // SOUL_SNATCHER.
      register(context, WEAPON_REPAIR, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(Utils.getEnchantableTag("weapons")), 1, 5, Enchantment.dynamicCost(1, 7), Enchantment.dynamicCost(51, 7), 1, EquipmentSlotGroup.ANY)).exclusiveWith(enchantments.getOrThrow(REPAIR_EXCLUSIVE_SET)).withEffect(EnchantmentEffectComponents.TICK, new WeaponRepairEnchant()));
      register(context, MAGNET, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(ItemTags.ARMOR_ENCHANTABLE), 5, 4, Enchantment.dynamicCost(10, 9), Enchantment.dynamicCost(60, 9), 2, EquipmentSlotGroup.ARMOR)).withEffect(EnchantmentEffectComponents.TICK, new MagnetEnchant()));
      // MAINHAND limits the tick effect to when the item is held in the main hand.
      register(context, TICKORINO, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(Utils.getEnchantableTag("tickable")), 2, 4, Enchantment.dynamicCost(15, 0), Enchantment.dynamicCost(30, 0), 6, EquipmentSlotGroup.MAINHAND)).withEffect(EnchantmentEffectComponents.TICK, new TickarinoEnchant()));
      register(context, XP_BOOST, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(Utils.getEnchantableTag("xpboost")), 1, 1, Enchantment.dynamicCost(15, 0), Enchantment.dynamicCost(65, 0), 8, EquipmentSlotGroup.ANY)).withEffect(EnchantmentEffectComponents.TICK, new XPBoostEnchant()));
      register(context, SOUL_SNATCHER, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(Utils.getEnchantableTag("weapons")), 1, 1, Enchantment.dynamicCost(15, 0), Enchantment.dynamicCost(65, 0), 8, EquipmentSlotGroup.MAINHAND)));
      // Carries two effects: a tick effect and an attribute modifier from
      // Unbreakable.breakSpeed(). It is exclusive with a separate not_broken tag, not the repair
      // set.
      register(context, UNBREACKABLE, Enchantment.enchantment(Enchantment.definition(items.getOrThrow(Utils.getEnchantableTag("unbreakable_tools")), 1, 1, Enchantment.dynamicCost(15, 0), Enchantment.dynamicCost(65, 0), 8, EquipmentSlotGroup.ANY)).exclusiveWith(enchantments.getOrThrow(Utils.getExclusiveTag("not_broken"))).withEffect(EnchantmentEffectComponents.TICK, new Unbreakable()).withEffect(EnchantmentEffectComponents.ATTRIBUTES, Unbreakable.breakSpeed()));
   }

   /**
    * Building from key.location() ties the enchantment's description to the same id it is
    * registered under, so one key drives both.
    */
   private static void register(BootstrapContext<Enchantment> registry, ResourceKey<Enchantment> key, Enchantment.Builder builder) {
      registry.register(key, builder.build(key.location()));
   }

   /**
    * Throws if the level's registry access lacks the key, for example when the datapack entry was
    * not generated. The effect classes use this to read an item's level for one of these
    * enchantments.
    */
   public static Holder<Enchantment> getHolder(ResourceKey<Enchantment> key, ServerLevel level) {
      return level.holderOrThrow(key);
   }

   static {
      // Each holder line must stay after its key's assignment; reading a still-null key's location
      // here would throw during class initialization.
      LIGHT_AURA_ = DeferredHolder.create(Registries.ENCHANTMENT, LIGHT_AURA.location());
      FLIGHT = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "flight"));
      FLIGHT_ = DeferredHolder.create(Registries.ENCHANTMENT, FLIGHT.location());
      ARMOR_REPAIR = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "armor_repair"));
      ARMOR_REPAIR_ = DeferredHolder.create(Registries.ENCHANTMENT, ARMOR_REPAIR.location());
      TOOL_REPAIR = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "tool_repair"));
      TOOL_REPAIR_ = DeferredHolder.create(Registries.ENCHANTMENT, TOOL_REPAIR.location());
      WEAPON_REPAIR = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "weapon_repair"));
      WEAPON_REPAIR_ = DeferredHolder.create(Registries.ENCHANTMENT, WEAPON_REPAIR.location());
      MAGNET = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "magnet"));
      MAGNET_ = DeferredHolder.create(Registries.ENCHANTMENT, MAGNET.location());
      TICKORINO = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "tickorino"));
      TICKORINO_ = DeferredHolder.create(Registries.ENCHANTMENT, TICKORINO.location());
      XP_BOOST = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "xp_boost"));
      XP_BOOST_ = DeferredHolder.create(Registries.ENCHANTMENT, XP_BOOST.location());
      SOUL_SNATCHER = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "soul_snatcher"));
      SOUL_SNATCHER_ = DeferredHolder.create(Registries.ENCHANTMENT, SOUL_SNATCHER.location());
      UNBREACKABLE = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dynamicenchants", "unbreakable"));
      UNBREACKABLE_ = DeferredHolder.create(Registries.ENCHANTMENT, UNBREACKABLE.location());
   }
}
