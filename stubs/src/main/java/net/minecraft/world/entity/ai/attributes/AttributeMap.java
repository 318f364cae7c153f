// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, created on first use, plus the modifiers
// that enchantments on equipped items currently add (per slot).
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();
    private final Map<EquipmentSlot, List<EnchantmentAttributeEffect>> enchantmentEffects = new EnumMap<>(EquipmentSlot.class);

    /**
     * Creates an instance for any attribute on first use, while Minecraft gives null for
     * attributes the entity type does not have.
     */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public void addEnchantmentModifier(EquipmentSlot slot, EnchantmentAttributeEffect effect, int level) {
        effect.addTo(this, level, slot);
        enchantmentEffects.computeIfAbsent(slot, s -> new ArrayList<>()).add(effect);
    }

    public void removeEnchantmentModifiers(EquipmentSlot slot) {
        List<EnchantmentAttributeEffect> effects = enchantmentEffects.remove(slot);
        if (effects != null) effects.forEach(e -> e.removeFrom(this, slot));
    }
}
