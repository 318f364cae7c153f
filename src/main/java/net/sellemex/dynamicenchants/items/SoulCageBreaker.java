/*
 * Defines a diamond-tier tool item that, when used on a spawner flagged as player-placed, gives
 * the player the spawn egg matching that spawner's entity and then re-places the spawner block at
 * the same spot. useOn reads the spawner's saved data on the server, derives the egg's item id
 * from it, hands the egg over, then rebuilds the block and copies only the player-placed flag into
 * the new block entity. dropItems is a static helper that pops one spawner item for a spawner
 * block state.
 */
package net.sellemex.dynamicenchants.items;

import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SoulCageBreaker extends Item {
    public SoulCageBreaker(Properties properties) {
        // Builds the tool properties with diamond material, the blocks in the tag from
        // Utils.getBlockTag("for_spawner") as the ones it mines, an attack damage bonus of 1.0 and
        // an attack speed modifier of -2.8.
        super(properties.tool(ToolMaterial.DIAMOND, Utils.getBlockTag("for_spawner"), 1.0F, -2.8F, 0F));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();

        if (state.is(Blocks.SPAWNER) && player != null) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof SpawnerBlockEntity spawnerBE) {
                // Only spawners whose block entity has isPlayerPlaced set to true in persistent
                // data are handled; a missing key reads as false, so any other spawner falls
                // through to the default item behaviour.
                if (be.getPersistentData().getBooleanOr("isPlayerPlaced", false)) {
                    // The work runs on the server only, while the client still reaches the SUCCESS
                    // return below so the use counts on both sides.
                    if (!level.isClientSide()) {
                        CompoundTag spawnerTag = spawnerBE.saveCustomOnly(level.registryAccess());
                        spawnerTag.getCompound("SpawnData").ifPresent(spawnData -> {
                            spawnData.getCompound("entity").ifPresent(entityTag -> {
                                entityTag.getString("id").ifPresent(entityIdStr -> {
                                    ResourceLocation entityId = ResourceLocation.parse(entityIdStr);
                                    // The egg id comes from the entity id's path in the default
                                    // namespace: "minecraft:zombie" gives
                                    // "minecraft:zombie_spawn_egg", and the entity's own namespace
                                    // is dropped. If any nested key or the item is absent, nothing
                                    // is given, but SUCCESS is still returned.
                                    BuiltInRegistries.ITEM.getOptional(ResourceLocation.withDefaultNamespace(entityId.getPath() + "_spawn_egg")).ifPresent(eggItem -> {
                                        if (eggItem != Items.AIR) {
                                            ItemStack eggStack = new ItemStack(eggItem);
                                            // Drops the egg at the player when the inventory
                                            // cannot take it.
                                            if (!player.getInventory().add(eggStack)) {
                                                player.drop(eggStack, false);
                                            }
                                            // Removing the block and setting the same state gives
                                            // the spawner a new block entity, so the
                                            // isPlayerPlaced flag has to be written again below
                                            // for the spawner to stay usable with this tool.
                                            level.removeBlock(pos, false);
                                            level.setBlock(pos, state, Block.UPDATE_ALL);

                                            BlockEntity newBe = level.getBlockEntity(pos);
                                            if (newBe instanceof SpawnerBlockEntity) {
                                                newBe.getPersistentData().putBoolean("isPlayerPlaced", true);
                                                newBe.setChanged();
                                            }
                                            // Pushes the rebuilt block to clients.
                                            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                                        }
                                    });
                                });
                            });
                        });
                    }
                    return InteractionResult.SUCCESS;
                }
            }
        }

        return super.useOn(context);
    }

    /**
     * Drops exactly one spawner item at pos when the state is a spawner, and does nothing for any
     * other block.
     */
    public static void dropItems(ServerLevel serverLevel, BlockPos pos, BlockState blockState, ItemStack itemStack) {
        if (blockState.is(Blocks.SPAWNER)) {
            Block.popResource(serverLevel, pos, new ItemStack(Blocks.SPAWNER, 1));
        }
    }
}
