/*
 * Keeps an item's durability full and pairs that with slower mining. apply sets the damage of the
 * item in use back to 0 each time the game fires the effect, whatever the level. breakSpeed builds
 * a separate attribute effect on block break speed with a fixed −0.15 under ADD_MULTIPLIED_TOTAL,
 * identified by SPEED_MODIFIER_ID.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public record Unbreakable () implements EnchantmentEntityEffect {
    public static final MapCodec<Unbreakable> CODEC = MapCodec.unit(Unbreakable::new);
    private static final ResourceLocation SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "unbreackable_speed_penalty");

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int level, EnchantedItemInUse enchantedItem, Entity entity, Vec3 vec3) {
        ItemStack itemStack = enchantedItem.itemStack();

        itemStack.setDamageValue(0);
    }

    // Helper method que devuelve el EnchantmentAttributeEffect
    public static EnchantmentAttributeEffect breakSpeed() {
        // ADD_MULTIPLIED_TOTAL scales the final attribute value by 1 + amount, so a break speed of
        // 1.0 becomes 0.85. LevelBasedValue.constant keeps that penalty the same at every
        // enchantment level.
        return new EnchantmentAttributeEffect(
                SPEED_MODIFIER_ID,
                Attributes.BLOCK_BREAK_SPEED,
                LevelBasedValue.constant(-0.15f),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }
}
