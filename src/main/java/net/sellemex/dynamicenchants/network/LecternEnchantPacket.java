/*
 * Sends the index of a chosen enchant offer from the client. On the main thread the handler
 * forwards it to the block entity of the player's open lectern menu, which applies it in
 * enchantItem.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LecternEnchantPacket(int offerIndex) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "lectern_enchant");
    public static final CustomPacketPayload.Type<LecternEnchantPacket> TYPE = new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, LecternEnchantPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LecternEnchantPacket::offerIndex,
            LecternEnchantPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var container = ctx.player().containerMenu;
            if (container instanceof LecternOfWisdomMenu menu) {
                var be = menu.getBlockEntity();
                if (be != null) {
                    // offerIndex is passed on without any range check in this handler.
                    be.enchantItem(ctx.player(), this.offerIndex);
                } else {
                    // Both failure branches only print to standard output and apply nothing.
                    System.out.println("[DEBUG_LOG] ERROR: BlockEntity is null in Menu!");
                }
            } else {
                System.out.println("[DEBUG_LOG] ERROR: Player is not in LecternOfWisdomMenu! Current: " + ctx.player().containerMenu.getClass().getSimpleName());
            }
        });
    }
}
