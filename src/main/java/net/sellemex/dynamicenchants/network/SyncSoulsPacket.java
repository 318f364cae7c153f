/*
 * A server-to-client payload that carries one soul count. On the client's main thread it stores
 * the count through ClientSoulData.setSouls.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.util.ClientSoulData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSoulsPacket(int souls) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "sync_souls");
    public static final CustomPacketPayload.Type<SyncSoulsPacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * VAR_INT keeps small counts short on the wire, while a negative value takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSoulsPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncSoulsPacket::souls,
            SyncSoulsPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // The value is stored on the client's main thread, not on the network thread that decoded
        // it.
        ctx.enqueueWork(() -> ClientSoulData.setSouls(this.souls));
    }
}
