// Stand-in for Minecraft's Enchantment: data-driven definition, exclusive set and effect lists, with its JSON codec.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;

/**
 * Holds the description, definition, exclusive set and effect lists, but the effects codec reads
 * only minecraft:tick and minecraft:attributes, so any other effect key in the JSON is silently
 * dropped, whereas vanilla decodes every effect component it defines; tick effects also carry no
 * requirements here.
 */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet,
                          Map<DataComponentType<?>, List<?>> effects) {
    public static final int MAX_LEVEL = 255;

    static final Codec<EquipmentSlotGroup> SLOT_GROUP_CODEC = Codec.STRING.xmap(
            s -> EquipmentSlotGroup.valueOf(s.toUpperCase(Locale.ROOT)), g -> g.name().toLowerCase(Locale.ROOT));

    /** Effects as {"minecraft:tick": [...], "minecraft:attributes": [...]}. */
    private static final Codec<Map<DataComponentType<?>, List<?>>> EFFECTS_CODEC = RecordCodecBuilder.create(i -> i.group(
            ConditionalEffect.codec(EnchantmentEntityEffect.CODEC).listOf().optionalFieldOf("minecraft:tick", List.of())
                    .forGetter(m -> effectList(m, EnchantmentEffectComponents.TICK)),
            EnchantmentAttributeEffect.CODEC.codec().listOf().optionalFieldOf("minecraft:attributes", List.of())
                    .forGetter(m -> effectList(m, EnchantmentEffectComponents.ATTRIBUTES))
    ).apply(i, (tick, attributes) -> {
        Map<DataComponentType<?>, List<?>> map = new LinkedHashMap<>();
        if (!tick.isEmpty()) map.put(EnchantmentEffectComponents.TICK, tick);
        if (!attributes.isEmpty()) map.put(EnchantmentEffectComponents.ATTRIBUTES, attributes);
        return map;
    }));

    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            EnchantmentDefinition.CODEC.forGetter(Enchantment::definition),
            RegistryHolderCodecs.holderSet(Registries.ENCHANTMENT).optionalFieldOf("exclusive_set")
                    .forGetter(e -> !(e.exclusiveSet() instanceof HolderSet.Named) && !e.exclusiveSet().iterator().hasNext() ? Optional.empty() : Optional.of(e.exclusiveSet())),
            EFFECTS_CODEC.optionalFieldOf("effects", Map.of()).forGetter(Enchantment::effects)
    ).apply(i, (d, def, ex, eff) -> new Enchantment(d, def, ex.orElse(HolderSet.direct(List.of())), eff)));

    /** A registered enchantment by id (needs registries in the ops, e.g. RegistryFriendlyByteBuf). */
    public static final Codec<Holder<Enchantment>> CODEC = RegistryHolderCodecs.holder(Registries.ENCHANTMENT);

    @SuppressWarnings("unchecked")
    private static <T> List<T> effectList(Map<DataComponentType<?>, List<?>> map, DataComponentType<List<T>> type) {
        return (List<T>) map.getOrDefault(type, List.of());
    }

    public <T> List<T> getEffects(DataComponentType<List<T>> type) { return effectList(effects, type); }

    public static Builder enchantment(EnchantmentDefinition definition) { return new Builder(definition); }

    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel, Cost minCost,
                                                   Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, weight, maxLevel, minCost, maxCost, anvilCost, List.of(slots));
    }

    public static Cost constantCost(int cost) { return new Cost(cost, 0); }
    public static Cost dynamicCost(int base, int perLevelAboveFirst) { return new Cost(base, perLevelAboveFirst); }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !a.value().exclusiveSet().contains(b) && !b.value().exclusiveSet().contains(a);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (enchantment.is(EnchantmentTags.CURSE)) name.withStyle(ChatFormatting.RED);
        else name.withStyle(ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    @Override
    public String toString() { return "Enchantment " + description.getString(); }

    public int getWeight() { return definition.weight(); }
    public int getMaxLevel() { return definition.maxLevel(); }
    public int getMinLevel() { return 1; }
    public int getMinCost(int level) { return definition.minCost().calculate(level); }
    public int getMaxCost(int level) { return definition.maxCost().calculate(level); }
    public int getAnvilCost() { return definition.anvilCost(); }
    public boolean isSupportedItem(ItemStack stack) { return definition.supportedItems().contains(stack.getItemHolder()); }
    /**
     * Vanilla tests the optional primary_items set and falls back to the supported items only when
     * that set is absent; this stub's definition has no primary_items field, so primary always
     * equals supported, and the enchanting table may offer the enchantment on any supported item.
     */
    public boolean isPrimaryItem(ItemStack stack) { return isSupportedItem(stack); }
    public boolean canEnchant(ItemStack stack) { return isSupportedItem(stack); }

    public boolean matchingSlot(EquipmentSlot slot) {
        for (EquipmentSlotGroup group : definition.slots()) if (slotInGroup(group, slot)) return true;
        return false;
    }

    static boolean slotInGroup(EquipmentSlotGroup group, EquipmentSlot slot) {
        String s = slot.name();
        switch (group.name()) {
            case "ANY": return true;
            case "HAND": return s.equals("MAINHAND") || s.equals("OFFHAND");
            case "ARMOR": return s.equals("HEAD") || s.equals("CHEST") || s.equals("LEGS") || s.equals("FEET");
            default: return group.name().equals(s);
        }
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("base").forGetter(Cost::base),
                Codec.INT.fieldOf("per_level_above_first").forGetter(Cost::perLevelAboveFirst)
        ).apply(i, Cost::new));

        public int calculate(int level) { return base + perLevelAboveFirst * (level - 1); }
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int weight, int maxLevel, Cost minCost, Cost maxCost,
                                        int anvilCost, List<EquipmentSlotGroup> slots) {
        public static final MapCodec<EnchantmentDefinition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryHolderCodecs.holderSet(Registries.ITEM).fieldOf("supported_items").forGetter(EnchantmentDefinition::supportedItems),
                Codec.intRange(1, 1024).fieldOf("weight").forGetter(EnchantmentDefinition::weight),
                Codec.intRange(1, MAX_LEVEL).fieldOf("max_level").forGetter(EnchantmentDefinition::maxLevel),
                Cost.CODEC.fieldOf("min_cost").forGetter(EnchantmentDefinition::minCost),
                Cost.CODEC.fieldOf("max_cost").forGetter(EnchantmentDefinition::maxCost),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("anvil_cost").forGetter(EnchantmentDefinition::anvilCost),
                SLOT_GROUP_CODEC.listOf().fieldOf("slots").forGetter(EnchantmentDefinition::slots)
        ).apply(i, EnchantmentDefinition::new));
    }

    public static class Builder {
        private final EnchantmentDefinition definition;
        private HolderSet<Enchantment> exclusiveSet = HolderSet.direct(List.of());
        private final Map<DataComponentType<?>, List<?>> effects = new LinkedHashMap<>();

        public Builder(EnchantmentDefinition definition) { this.definition = definition; }

        public Builder exclusiveWith(HolderSet<Enchantment> set) {
            this.exclusiveSet = set;
            return this;
        }

        public <E> Builder withEffect(DataComponentType<List<ConditionalEffect<E>>> type, E effect) {
            add(type, new ConditionalEffect<>(effect));
            return this;
        }

        public Builder withEffect(DataComponentType<List<EnchantmentAttributeEffect>> type, EnchantmentAttributeEffect effect) {
            add(type, effect);
            return this;
        }

        @SuppressWarnings("unchecked")
        private <T> void add(DataComponentType<List<T>> type, T value) {
            ((List<T>) effects.computeIfAbsent(type, t -> new ArrayList<T>())).add(value);
        }

        public Enchantment build(ResourceLocation id) {
            Map<DataComponentType<?>, List<?>> copy = new LinkedHashMap<>();
            effects.forEach((k, v) -> copy.put(k, List.copyOf(v)));
            return new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath().replace('/', '.')),
                    definition, exclusiveSet, copy);
        }
    }
}
