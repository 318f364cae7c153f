// Stand-in for Minecraft's LivingEntity: equipment, health/death, attributes and enchantment effects, only what this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    protected final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final AttributeMap attributes = new AttributeMap();
    private float health = getMaxHealth();
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public AttributeMap getAttributes() { return attributes; }

    /** The entity's instance of an attribute (base value from the attribute, plus the modifiers put on it). */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    /**
     * Fixed at 20 in this stub, while Minecraft reads the entity's max-health attribute.
     */
    public float getMaxHealth() { return 20.0f; }
    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(health, getMaxHealth())); }
    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    /** Takes the damage; at zero health the entity dies from this source. */
    public boolean hurt(DamageSource source, float amount) {
        // Minecraft also applies armour, invulnerability ticks after a hit and its damage events
        // here, while this stub only subtracts the amount.
        if (isRemoved() || dead || isDeadOrDying() || amount <= 0) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts LivingDeathEvent; unless cancelled the entity is dead (non-players leave the level). */
    public void die(DamageSource source) {
        if (dead) return;
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (event.isCanceled()) {
            if (isDeadOrDying()) setHealth(1.0f);
            return;
        }
        // Minecraft leaves a dead mob in the level for its death animation and drops its loot and
        // experience, while here a non-player is removed at once and drops nothing.
        dead = true;
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel && !isRemoved()) {
            detectEquipmentUpdates(serverLevel);
            EnchantmentHelper.runTickEffects(serverLevel, this);
        }
    }

    /** Compares each slot with last tick: posts LivingEquipmentChangeEvent and swaps enchantment attribute effects. */
    private void detectEquipmentUpdates(ServerLevel serverLevel) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack to = getItemBySlot(slot);
            if (ItemStack.matches(from, to)) continue;
            lastEquipment.put(slot, to.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
            if (!from.isEmpty()) EnchantmentHelper.stopLocationBasedEffects(from, this, slot);
            if (!to.isEmpty()) EnchantmentHelper.runLocationChangedEffects(serverLevel, to, this, slot);
        }
    }
}
