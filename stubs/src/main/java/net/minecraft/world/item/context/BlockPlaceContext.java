// Stand-in for Minecraft's BlockPlaceContext: the position a block would be placed at.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockHitResult hit = context.getHitResult();
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        // Only air counts as replaceable here; Minecraft asks canBeReplaced, so grass or water
        // count too.
        this.replaceClicked = context.getLevel().getBlockState(hit.getBlockPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).isAir(); }
}
