/*
 * A client-to-server payload with no data that switches the magnet enchantment on or off on the
 * armor the player is wearing. The handler runs on the server thread, collects every armor piece
 * that carries the magnet enchantment, and gives all of them the same new state.
 */
package net.sellemex.dynamicenchants.network;

import java.util.ArrayList;
import java.util.List;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MagnetTogglePacket() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "magnet_toggle");
    public static final CustomPacketPayload.Type<MagnetTogglePacket> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The unit codec writes no bytes, and every decode returns this same instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MagnetTogglePacket> CODEC = StreamCodec.unit(new MagnetTogglePacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // enqueueWork moves the body off the network thread onto the main server thread, where it
        // can change item stacks.
        ctx.enqueueWork(() -> {
            // A context whose player is not a ServerPlayer is ignored.
            if (!(ctx.player() instanceof ServerPlayer player))
                return;
            var magnet = DynamicEnchantments.getHolder(DynamicEnchantments.MAGNET, player.level());
            List<ItemStack> magnets = new ArrayList<>();
            // Only the four armor slots are checked, so a magnet item held in either hand is never
            // toggled.
            for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
                ItemStack stack = player.getItemBySlot(slot);
                // Any level above zero means the piece has the enchantment. The holder is looked
                // up from the player's level each time.
                if (stack.getEnchantmentLevel(magnet) > 0)
                    magnets.add(stack);
            }
            // If no worn piece carries the enchantment, nothing changes.
            if (magnets.isEmpty())
                return;
            // All pieces switch to one state, taken from the first, so they never get out of step.
            boolean on = !MagnetEnchant.isActive(magnets.get(0));
            // For example, a helmet that is on and boots that are off: the helmet comes first, so
            // on becomes false and both pieces are set to off.
            for (ItemStack stack : magnets)
                MagnetEnchant.setActive(stack, on);
        });
    }
}
