/*
 * Sends a list of chosen enchantment ids with levels from the client. The main-thread handler
 * passes the whole list to applySelectorEnchants on the open lectern's block entity.
 */
package net.sellemex.dynamicenchants.network;

import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LecternSelectorEnchantPacket(
        List<Selection> selections
) implements CustomPacketPayload {

    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(
                    "dynamicenchants",
                    "lectern_selector_enchant"
            );

    public static final Type<LecternSelectorEnchantPacket> TYPE = new Type<>(ID);

    /**
     * Encoded as a length-prefixed list of Selection entries, each an id followed by a var-int
     * level.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LecternSelectorEnchantPacket> CODEC =
            StreamCodec.composite(
                    Selection.CODEC.apply(ByteBufCodecs.list()),
                    LecternSelectorEnchantPacket::selections,
                    LecternSelectorEnchantPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var container = ctx.player().containerMenu;
            // Early returns drop the request when no lectern menu is open or the menu has no block
            // entity.
            if (!(container instanceof LecternOfWisdomMenu menu)) return;

            var be = menu.getBlockEntity();
            if (be == null) return;

            be.applySelectorEnchants(ctx.player(), selections);
        });
    }

    /**
     * One requested enchantment, with its registry id and the level wanted; the level is not
     * bounded here.
     */
    public record Selection(ResourceLocation id, int level) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Selection> CODEC =
                StreamCodec.composite(
                        ResourceLocation.STREAM_CODEC,
                        Selection::id,
                        ByteBufCodecs.VAR_INT,
                        Selection::level,
                        Selection::new
                );
    }
}
