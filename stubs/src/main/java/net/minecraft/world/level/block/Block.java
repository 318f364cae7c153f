// Stand-in for Minecraft's Block: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    @Nullable
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called before a player breaks the block; returns the state that is being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Called after a player broke the block (survival): spawns its drops. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Minecraft also awards the block-mined stat and adds food exhaustion first; this stub
        // only drops.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /** The block item placing this block (found among registered block items), or AIR. */
    @Override
    public Item asItem() {
        if (item == null) {
            Item found = Items.AIR;
            // Minecraft reads its block-to-item map; this stub scans every item and caches only a
            // hit, so an itemless block rescans on each call.
            for (Item i : BuiltInRegistries.ITEM) {
                if (i instanceof BlockItem bi && bi.getBlock() == this) {
                    found = i;
                    break;
                }
            }
            if (found == Items.AIR) return found;
            item = found;
        }
        return item;
    }

    public String getDescriptionId() {
        var id = properties.id();
        return id == null ? "block.unregistered" : "block." + id.location().getNamespace() + "." + id.location().getPath();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // Minecraft then calls spawnAfterBreak, which this stub never does.
            for (ItemStack stack : state.getBlock().getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    /** Spawns the stack as an item entity at the block's centre (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also skips drops when the doTileDrops rule is off and lowers y by half an
        // item's height; neither happens here.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    @Override
    public String toString() {
        var id = properties.id();
        return "Block{" + (id == null ? "unregistered" : id.location()) + "}";
    }
}
