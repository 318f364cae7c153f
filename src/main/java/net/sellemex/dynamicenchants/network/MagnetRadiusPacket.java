/*
 * Sends a radius chosen in the magnet nullifier screen. The main-thread handler hands it to the
 * open MagnetNullifierMenu.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MagnetRadiusPacket(int radius) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "radius");
    public static final CustomPacketPayload.Type<MagnetRadiusPacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The radius is sent as a fixed four-byte int rather than a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MagnetRadiusPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, MagnetRadiusPacket::radius,
            MagnetRadiusPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (player.containerMenu instanceof MagnetNullifierMenu menu) {
                // The value is forwarded as received, with no range check in this handler, and is
                // dropped if another menu is open.
                menu.setRadius(this.radius);
            }
        });
    }
}
