/*
 * Block entity attached to each lantern. It stores no fields of its own, and getUpdatePacket sends
 * the standard block-entity data packet so clients receive the base update tag when the block is
 * updated.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import javax.annotation.Nullable;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LanternOfSoulsBlockEntity extends BlockEntity {

    public LanternOfSoulsBlockEntity(BlockPos pos, BlockState state) {
        super(DynamicRegister.LANTERN_OF_SOULS_BE.get(), pos, state);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }


}
