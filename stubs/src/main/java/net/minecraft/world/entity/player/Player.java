// Stand-in for Minecraft's Player: inventory, menus, experience, abilities and game mode, only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    protected int enchantmentSeed;
    private GameType gameType = GameType.SURVIVAL;
    /** How many times the abilities were sent to the client (each onUpdateAbilities on the server). */
    public int abilitiesSyncCount;

    protected Player(Level level, UUID uuid) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        enchantmentSeed = random.nextInt();
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    @Override
    protected double getEyeHeight() { return 1.62; }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.getNonEquipmentItems().set(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /** PlayerTickEvent.Pre, the living-entity tick (equipment changes, enchantment tick effects), PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    /**
     * Changes the game mode: posts PlayerChangeGameModeEvent (which may cancel or change it), then sets the abilities
     * of the new mode and syncs them. False when nothing changed.
     */
    public boolean setGameMode(GameType newMode) {
        PlayerEvent.PlayerChangeGameModeEvent event = NeoForge.EVENT_BUS.post(
                new PlayerEvent.PlayerChangeGameModeEvent(this, gameType, newMode));
        if (event.isCanceled() || event.getNewGameMode() == gameType) return false;
        gameType = event.getNewGameMode();
        abilities.mayBuild = gameType == GameType.SURVIVAL || gameType == GameType.CREATIVE;
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        if (gameType == GameType.CREATIVE) {
            abilities.mayfly = true;
        } else if (gameType == GameType.SPECTATOR) {
            abilities.mayfly = true;
            abilities.flying = true;
        } else {
            abilities.mayfly = false;
            abilities.flying = false;
        }
        onUpdateAbilities();
        return true;
    }

    /** Sends the abilities to the client; counted here, the server player also copies them to its client twin. */
    public void onUpdateAbilities() {
        abilitiesSyncCount++;
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        if (experienceLevel >= 15) return 37 + (experienceLevel - 15) * 5;
        return 7 + experienceLevel * 2;
    }

    /** Adds (or with a negative amount removes) experience points, carrying progress over level boundaries. */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) totalExperience + points));
        while (experienceProgress < 0.0f) {
            float leftover = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0f + leftover / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0f;
            }
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0f;
            totalExperience = 0;
        }
    }

    public int getEnchantmentSeed() { return enchantmentSeed; }

    /** Pays the levels of an enchantment and rolls a new enchantment seed. */
    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt();
    }

    /**
     * Throws the stack out in front of the player as an item entity (pickup delay 40 ticks); null for an empty
     * stack. includeThrowerName is not kept.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(entity);
        return entity;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /** NeoForge extension: opens the provider's menu with extra data for the client; only the server player opens one. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
