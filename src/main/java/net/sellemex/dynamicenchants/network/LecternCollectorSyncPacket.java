/*
 * Carries a map of integer counts to the client and copies it into the open lectern menu's
 * clientCounts. Keys and values are both sent as var-ints.
 */
package net.sellemex.dynamicenchants.network;

import java.util.HashMap;
import java.util.Map;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LecternCollectorSyncPacket(Map<Integer, Integer> counts) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "lectern_collector_sync");
    public static final Type<LecternCollectorSyncPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, LecternCollectorSyncPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.VAR_INT, ByteBufCodecs.VAR_INT),
            LecternCollectorSyncPacket::counts,
            LecternCollectorSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player.containerMenu instanceof LecternOfWisdomMenu menu) {
                // Clearing before putAll replaces the map as a whole, so entries missing from this
                // packet disappear instead of keeping stale counts. If no lectern menu is open,
                // the packet is ignored.
                menu.clientCounts.clear();
                menu.clientCounts.putAll(this.counts);
            }
        });
    }
}
