// Stand-in for NeoForge's ClientPacketDistributor (client to server): in-process delivery through PacketDistributor's.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Client to server: handled for the server player with the client player's UUID. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        if (client == null || ServerLifecycleHooks.getCurrentServer() == null)
            throw new IllegalStateException("No client player or server to send " + payload.type().id());
        ServerPlayer target = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(client.getUUID());
        PacketDistributor.deliver(payload, true, target);
        for (CustomPacketPayload more : payloads)
            PacketDistributor.deliver(more, true, target);
    }
}
