/*
 * A client-to-server payload with no data. On the server thread, if the item in the player's main
 * hand carries the Tickorino enchantment, it calls TickarinoEnchant.toggleActive on that stack. In
 * every other case it does nothing.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TickorinoTogglePacket() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "tickorino_toggle");
    public static final CustomPacketPayload.Type<TickorinoTogglePacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The unit codec sends no bytes, so the packet arriving is the whole request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TickorinoTogglePacket> CODEC = StreamCodec.unit(new TickorinoTogglePacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A context without a ServerPlayer is ignored.
            if (!(ctx.player() instanceof ServerPlayer player))
                return;
            // Only the main hand is checked, so an enchanted item in the off hand is never
            // toggled.
            ItemStack stack = player.getMainHandItem();
            // The holder comes from the player's level registry, and a level of zero means the
            // enchantment is absent.
            if (stack.getEnchantmentLevel(DynamicEnchantments.getHolder(DynamicEnchantments.TICKORINO, player.level())) > 0)
                TickarinoEnchant.toggleActive(stack);
        });
    }
}
