/*
 * A client-to-server payload that names a soul trade by its string key. On the server thread it
 * passes the key to the player's open SoulTraderMenu. If any other menu is open, the request is
 * dropped.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SoulTradePacket(String tradeKey) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "soul_trade");
    public static final CustomPacketPayload.Type<SoulTradePacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The one field is sent as a UTF-8 string, and composite feeds it straight into the record
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoulTradePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SoulTradePacket::tradeKey,
            SoulTradePacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The player may have closed or switched menus before the packet arrives, so the menu
            // type is checked first. What the key means is left to handleTrade.
            if (ctx.player().containerMenu instanceof SoulTraderMenu menu) {
                menu.handleTrade(this.tradeKey);
            }
        });
    }
}
