// Stand-in for Minecraft's ServerPlayerGameMode: a player's block breaking and using, as the game's input handling does it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The player breaks the block: BreakEvent (cancellable), playerWillDestroy, removal, then (not in creative)
     * the tool takes 1 damage and the block drops its items.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (!player.isCreative()) {
            ItemStack tool = player.getMainHandItem();
            ItemStack toolCopy = tool.copy();
            if (tool.isDamageableItem()) tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            broken.getBlock().playerDestroy(level, player, pos, broken, be, toolCopy);
        }
        return true;
    }

    /** Right-click on a block: the block's useItemOn, then (main hand) useWithoutItem, then the item's useOn. */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** Right-click in the air with the item. */
    public InteractionResult useItem(ItemStack stack, InteractionHand hand) {
        return stack.use(player.level(), player, hand);
    }
}
