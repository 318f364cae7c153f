/*
 * Sends a new item name typed in the lectern's anvil view. The handler stores it on the block
 * entity and then recomputes the anvil result.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LecternRenamePacket(String name) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "lectern_rename");
    public static final CustomPacketPayload.Type<LecternRenamePacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The name is sent as a UTF-8 string under the codec's default length limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LecternRenamePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LecternRenamePacket::name,
            LecternRenamePacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var container = ctx.player().containerMenu;
            if (container instanceof LecternOfWisdomMenu menu) {
                var be = menu.getBlockEntity();
                if (be != null) {
                    // The name is stored before updateBasicAnvil runs so the recomputed result
                    // uses it; swapping the two calls would build the output from the previous
                    // name.
                    be.setAnvilItemName(this.name);
                    be.updateBasicAnvil(ctx.player().level(), ctx.player());
                }
            }
        });
    }
}
