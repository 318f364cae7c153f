// Stand-in for Minecraft's EnchantmentAttributeEffect: an attribute modifier held while the enchanted item is equipped.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.RegistryHolderCodecs;

public record EnchantmentAttributeEffect(ResourceLocation id, Holder<Attribute> attribute, LevelBasedValue amount,
                                         AttributeModifier.Operation operation) {
    public static final MapCodec<EnchantmentAttributeEffect> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(EnchantmentAttributeEffect::id),
            RegistryHolderCodecs.holder(Registries.ATTRIBUTE).fieldOf("attribute").forGetter(EnchantmentAttributeEffect::attribute),
            LevelBasedValue.CODEC.fieldOf("amount").forGetter(EnchantmentAttributeEffect::amount),
            AttributeModifier.Operation.CODEC.fieldOf("operation").forGetter(EnchantmentAttributeEffect::operation)
    ).apply(i, EnchantmentAttributeEffect::new));

    /** Modifier id per slot, so the same enchantment on two pieces adds two modifiers. */
    public ResourceLocation idForSlot(EquipmentSlot slot) {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + slot.name().toLowerCase(java.util.Locale.ROOT));
    }

    public AttributeModifier getModifier(int level, EquipmentSlot slot) {
        return new AttributeModifier(idForSlot(slot), amount.calculate(level), operation);
    }

    public void addTo(AttributeMap attributes, int level, EquipmentSlot slot) {
        // Minecraft applies this through its location-based effect on an entity and skips an
        // attribute whose instance is missing; this stub calls the map's instance without that
        // null check.
        attributes.getInstance(attribute).addOrUpdateTransientModifier(getModifier(level, slot));
    }

    public void removeFrom(AttributeMap attributes, EquipmentSlot slot) {
        attributes.getInstance(attribute).removeModifier(idForSlot(slot));
    }
}
