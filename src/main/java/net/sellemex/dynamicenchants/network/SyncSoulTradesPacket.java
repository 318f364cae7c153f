/*
 * A server-to-client payload that carries a whole list of soul trades. On the client's main thread
 * it passes that list to SoulTradeManager.setTrades.
 */
package net.sellemex.dynamicenchants.network;

import java.util.List;

import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSoulTradesPacket(List<SoulTradeManager.SoulTrade> trades) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "sync_soul_trades");
    public static final CustomPacketPayload.Type<SyncSoulTradesPacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The list codec wraps the stream codec for a single trade. It writes a count and then each
     * trade in order, so the client receives the trades in the server's order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSoulTradesPacket> CODEC = StreamCodec.composite(
            SoulTradeManager.SoulTrade.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncSoulTradesPacket::trades,
            SyncSoulTradesPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // enqueueWork runs setTrades on the client's main thread rather than on the network
        // thread.
        ctx.enqueueWork(() -> SoulTradeManager.setTrades(this.trades));
    }
}
