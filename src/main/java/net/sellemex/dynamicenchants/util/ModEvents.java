/*
 * Static handlers on the NeoForge event bus for the dynamicenchants mod that connect the mod's
 * enchantments and items to world, player, block and combat events, acting only on the server
 * side. Level load and unload read and write each ServerLevel's light positions and soul data.
 * Login sends the stored soul count and trade list to the client and restores flight from the
 * chest armor. Two flags in the player's persistent data carry flight state between handlers:
 * "dynamicenchants_was_flying" is written at logout and read at login, and
 * "dynamicenchants_restore_flight" is set on a game-mode change and consumed on the next player
 * tick. The per-tick handler also drives inventory repair and the held Tickarino tool, while
 * equipment changes drop lights or flight once the enchanted piece is removed.
 */
package net.sellemex.dynamicenchants.util;

import net.sellemex.dynamicenchants.Config;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager;
import net.sellemex.dynamicenchants.blocks.lantern.SoulsData;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.FlightEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.LightAuraEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.XPBoostEnchant;
import net.sellemex.dynamicenchants.items.SoulCageBreaker;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SyncSoulTradesPacket;
import net.sellemex.dynamicenchants.network.SyncSoulsPacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "dynamicenchants")
public class ModEvents {

    /**
     * Fires once for each level that loads; only server levels keep light and soul data, so each
     * dimension loads its own copy.
     */
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            LightAuraEnchant.loadLightPOS(serverLevel);

            SoulsData.loadSoulsData(serverLevel);
        }
    }

    /**
     * Mirror of onWorldLoad, so data loaded for a level is written back when that same level
     * unloads.
     */
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            LightAuraEnchant.saveLightPOS(serverLevel);

            SoulsData.saveSoulsData(serverLevel);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {

        Player player = event.getPlayer();

        // Client-side break events are ignored because the drop helpers and enchantment holder
        // lookup both need a ServerLevel.
        if (event.getLevel().isClientSide()) {
            return;
        }

        ItemStack heldItem = player.getMainHandItem();
        if (event.getLevel() instanceof ServerLevel serverLevel) {

            // The holder is resolved through the level's registries, so a level of 0 means the
            // held item lacks the enchantment.
            int enchantLevel = heldItem
                    .getEnchantmentLevel(DynamicEnchantments.getHolder(DynamicEnchantments.TICKORINO, serverLevel));

            if (enchantLevel > 0) {

                TickarinoEnchant.dropSecretItems(
                        serverLevel,
                        event.getPos(),
                        event.getState(),
                        heldItem);
            }

            // Both branches are independent, so one stack can trigger Tickarino drops and Soul
            // Cage Breaker drops; creative players get no Soul Cage Breaker drops.
            if (heldItem.is(DynamicRegister.SOUL_CAGE_BREAKER)
                    && !player.isCreative()) {

                SoulCageBreaker.dropItems(
                        serverLevel,
                        event.getPos(),
                        event.getState(),
                        heldItem);
            }
        }
    }

    /**
     * The orb's value is replaced before pickup, so the player absorbs the boosted amount; for
     * example a 3-point orb becomes whatever calculateBoostedXp returns for this player and 3.
     */
    @SubscribeEvent
    public static void onXpPickup(PlayerXpEvent.PickupXp event) {
        ExperienceOrb orb = event.getOrb();

        int newXpValue = XPBoostEnchant.calculateBoostedXp(event.getEntity(),
                orb.getValue());

        orb.setValue(newXpValue);
    }

    @SubscribeEvent
    public static void onPlayerLoad(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {

            if (player.level() instanceof ServerLevel serverLevel) {

                // On player login, make sure the initial souls count is sent
                SoulsData data = serverLevel.getDataStorage()
                        .computeIfAbsent(SoulsData.ID);
                int souls = data.getSoulsData().getOrDefault(player
                        .getUUID(), 0);
                Messages.sendToPlayer(new SyncSoulsPacket(souls), player);

                // Make sure to send a copy of the trades available
                Messages.sendToPlayer(
                        new SyncSoulTradesPacket(SoulTradeManager.getTrades()),
                        player);
            }

            // Having the flight enchantment on the chest piece grants the ability again; the flag
            // saved at logout decides whether the player is also put back into active flight.
            if (hasFlightEnchantment(player)) {
                FlightEnchant.setFlying(player, true, false);

                if (player.getPersistentData().getBooleanOr(
                        "dynamicenchants_was_flying", false)) {
                    FlightEnchant.stayFlying(player, true, false);
                }

                // Forces the abilities update to the player
                player.onUpdateAbilities();
            }
        }
    }

    /**
     * Lights are removed from the current level, and the flying state is stored so onPlayerLoad
     * can resume flight on the next login.
     */
    @SubscribeEvent
    public static void onPlayerUnload(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LightAuraEnchant.removeLightsForPlayer(player, player.level());

            player.getPersistentData().putBoolean(
                    "dynamicenchants_was_flying",
                    player
                            .getAbilities().flying);
        }
    }

    /**
     * By the time this fires the player is in the new level, so the old level is looked up on the
     * server by its key; it is null if that level is not loaded, and then nothing is removed.
     */
    @SubscribeEvent
    public static void onPlayerDimensionChange(
            PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Get the old dimension
            ResourceKey<Level> oldDimensionKey = event.getFrom();

            // Get the old dimension's ServerLevel
            ServerLevel oldLevel = player.level()
                    .getServer().getLevel(oldDimensionKey);

            if (oldLevel != null) {
                // Remove the player's lights from the old level
                LightAuraEnchant.removeLightsForPlayer(player, oldLevel);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInventoryTick(PlayerTickEvent.Post event) {

        Player player = event.getEntity();

        if (player instanceof ServerPlayer serverPlayer) {

            ServerLevel serverLevel = serverPlayer.level();

            // The flag is removed before the enchantment check, so it is consumed once even if the
            // chest piece no longer has flight.
            if (player.getPersistentData()
                    .contains("dynamicenchants_restore_flight")) {

                player.getPersistentData()
                        .remove("dynamicenchants_restore_flight");

                if (hasFlightEnchantment(player)) {
                    FlightEnchant.startFlying(player);
                }
            }

            // Server-side repair… tiene sentido en el server
            for (ItemStack stack : player.getInventory()
                    .getNonEquipmentItems()) {

                if (stack.isEmpty())
                    continue;

                // Check for Durability Enchancement on items in the inventory
                if (stack.getTagEnchantments().toString()
                        .contains("tool_repair")) {

                    int enchLevel = stack
                            .getEnchantmentLevel(DynamicEnchantments.getHolder(
                                    DynamicEnchantments.TOOL_REPAIR, serverLevel));

                    if (enchLevel > 0) {
                        // Called every tick, but repairItem returns early unless player.tickCount
                        // is a multiple of getTick(level); for level 2 that is every 60 ticks,
                        // restoring 1 point or, with 10% chance, 2.
                        RepairManager.repairItem(player,
                                RepairManager.getTick(enchLevel),
                                RepairManager.getDuribility(enchLevel),
                                "tool", stack);
                    }
                }

                // Check for Durability Enchancement on items in the inventory
                if (stack.getTagEnchantments().toString()
                        .contains("weapon_repair")) {

                    int enchLevel = stack
                            .getEnchantmentLevel(DynamicEnchantments.getHolder(
                                    DynamicEnchantments.WEAPON_REPAIR, serverLevel));

                    if (enchLevel > 0) {
                        RepairManager.repairItem(player,
                                RepairManager.getTick(enchLevel),
                                RepairManager.getDuribility(enchLevel),
                                "weapon", stack);
                    }
                }
            }

            // Check for Ticking on main hand tool
            ItemStack mainHand = player.getMainHandItem();

            // The Tickarino effect runs only while the held item's Tickarino state reports active.
            int tickLevel = mainHand.getEnchantmentLevel(
                    DynamicEnchantments.getHolder(DynamicEnchantments.TICKORINO, serverLevel));

            if (tickLevel > 0) {
                if (TickarinoEnchant.isActive(mainHand)) {
                    TickarinoEnchant.runTick(serverLevel, serverPlayer,
                            mainHand, tickLevel);
                }
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerEquipChange(LivingEquipmentChangeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {

            ItemStack from = event.getFrom();
            ItemStack to = event.getTo();
            EquipmentSlot slot = event.getSlot();

            // For the helmet slot, lights are removed when an enchanted helmet is taken off or
            // replaced by one without light_aura, and only while dynamic lights are enabled in the
            // config.
            if (slot == EquipmentSlot.HEAD) {
                boolean hadEnchantment = from.isEnchanted() &&
                        from.getTagEnchantments().toString().contains("light_aura");

                boolean hasEnchantNow = to.isEnchanted() &&
                        to.getTagEnchantments().toString().contains("light_aura");

                boolean isEmpty = to.isEmpty();

                if (hadEnchantment && Config.DYNAMIC_LIGHT.get()) {
                    // Si el slot HEAD está ahora vacío
                    if (isEmpty) {
                        LightAuraEnchant.removeLightsForPlayer(player, player.level());
                    }
                    // Si el item del slot HEAD ya no tiene el encantamiento
                    if (!hasEnchantNow) {
                        LightAuraEnchant.removeLightsForPlayer(player, player.level());
                    }
                }
            }

            else if (slot == EquipmentSlot.CHEST) {
                boolean hadEnchantment = from.isEnchanted() &&
                        from.getTagEnchantments().toString().contains("flight");

                boolean hasEnchantNow = to.isEnchanted() &&
                        to.getTagEnchantments().toString().contains("flight");

                boolean isEmpty = to.isEmpty();

                if (hadEnchantment) {
                    // Si el jugador no está en creativo ni en espectador
                    if ((!player.isCreative() && !player.isSpectator())) {
                        // Si el slot CHEST está ahora vacío
                        if (isEmpty) {
                            FlightEnchant.stopFlying(player);
                        }
                        // Si el item del slot CHEST ya no tiene el encantamiento
                        if (!hasEnchantNow) {
                            FlightEnchant.stopFlying(player);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Spawners placed through this event get the "isPlayerPlaced" flag in their block entity's
        // persistent data.
        if (event.getState().is(Blocks.SPAWNER) && !event.getLevel().isClientSide()) {
            // Mark placed spawners as player placed
            BlockEntity be = event.getLevel().getBlockEntity(event.getPos());
            if (be instanceof SpawnerBlockEntity) {
                be.getPersistentData().putBoolean("isPlayerPlaced", true);
            }
        }
    }

    @SubscribeEvent
    public static void onMobKilled(LivingDeathEvent event) {
        // The killer is the damage source's entity, so kills credited to a player count as well as
        // direct hits.
        if (event.getSource().getEntity() instanceof Player killer) {
            ItemStack mainHand = killer.getMainHandItem();

            Level level = killer.level();

            // Souls are only collected with a Lantern of Souls in the inventory
            if (!hasLanternOfSouls(killer)) {
                return;
            }

            if (level instanceof ServerLevel serverLevel) {
                int soulSnatcherLevel = mainHand.getEnchantmentLevel(
                        DynamicEnchantments.getHolder(DynamicEnchantments.SOUL_SNATCHER, serverLevel));

                // Each kill with Soul Snatcher in the main hand adds exactly one soul, stored per
                // player UUID in the level's soul data.
                if (soulSnatcherLevel > 0) {

                    // Update Souls Data
                    SoulsData data = serverLevel.getDataStorage().computeIfAbsent(SoulsData.ID);
                    int currentSouls = data.getSoulsData().getOrDefault(killer
                            .getUUID(), 0);
                    int newSouls = currentSouls + 1;
                    data.setSoulsData(killer.getUUID(), newSouls);

                    // Only a ServerPlayer can receive the sync packet.
                    if (killer instanceof ServerPlayer serverPlayer)
                        // Send packet to update client-side souls count
                        Messages.sendToPlayer(new SyncSoulsPacket(newSouls),
                                serverPlayer);
                }
            }
        }
    }

    /**
     * Scans items outside the equipment slots and returns on the first Lantern of Souls found.
     */
    private static boolean hasLanternOfSouls(Player player) {
        for (ItemStack stack : player.getInventory()
                .getNonEquipmentItems()) {
            if (stack.is(DynamicRegister.LANTERN_OF_SOULS_ITEM.get())) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {

            // Get previous and new GameMode
            final GameType previousGameMode = event.getCurrentGameMode();
            final GameType newGameMode = event.getNewGameMode();

            // From spectator to survival
            // From creative to survival
            if ((previousGameMode == GameType.SPECTATOR && newGameMode == GameType.SURVIVAL) ||
                    (previousGameMode == GameType.CREATIVE && newGameMode == GameType.SURVIVAL)) {

                if (ModEvents.hasFlightEnchantment(player)) {

                    // Makes the flying work again
                    boolean wasFlying = player.getAbilities().flying;
                    // If the player was flying, the start of flight is deferred to the next server
                    // tick through the restore flag read in onPlayerInventoryTick; otherwise the
                    // ability is granted right away.
                    if (wasFlying) {
                        player.getPersistentData().putBoolean(
                                "dynamicenchants_restore_flight", true);
                    } else {
                        FlightEnchant.setFlying(player, true, true);
                    }
                }
            }
        }
    }

    /**
     * Looks only at the chest slot and matches "flight" anywhere in the string form of its
     * enchantments; an empty slot has none and yields false.
     */
    public static boolean hasFlightEnchantment(Player player) {
        ItemStack chestArmorPiece = player.getItemBySlot(EquipmentSlot.CHEST);
        return chestArmorPiece.getTagEnchantments().toString().contains("flight");
    }
}
