/*
 * Carries a disenchant action and a list of enchantment ids from the client to the open lectern's
 * block entity, which does the work in disenchantBulk on the main thread.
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

public record LecternDisenchantPacket(Action action, List<ResourceLocation> enchantIds) implements CustomPacketPayload {
    public enum Action { STRIP_ALL, STRIP_SELECTED, EXTRACT_SELECTED }
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "lectern_disenchant");
    public static final Type<LecternDisenchantPacket> TYPE = new Type<>(ID);
    /**
     * The action travels as its enum ordinal, so both sides must share the same Action order;
     * inserting or reordering constants changes what each number means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LecternDisenchantPacket> CODEC = StreamCodec.composite(ByteBufCodecs.idMapper(LecternDisenchantPacket::actionById, Enum::ordinal), LecternDisenchantPacket::action, ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), LecternDisenchantPacket::enchantIds, LecternDisenchantPacket::new);
    private static Action actionById(int i) {
        Action[] values = Action.values();
        // An out-of-range ordinal aborts decoding with a DecoderException instead of indexing past
        // the array; for example, 3 with three constants is rejected.
        if (i < 0 || i >= values.length) throw new io.netty.handler.codec.DecoderException("Unknown disenchant action: " + i);
        return values[i];
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var container = ctx.player().containerMenu;
            if (container instanceof LecternOfWisdomMenu menu) {
                var be = menu.getBlockEntity();
                // Does nothing when the player is not in a lectern menu or the menu has no block
                // entity.
                if (be != null) be.disenchantBulk(ctx.player(), action, enchantIds);
            }
        });
    }
}
