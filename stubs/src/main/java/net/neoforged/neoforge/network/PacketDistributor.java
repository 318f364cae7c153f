// Stand-in for NeoForge's PacketDistributor (server to client): in-process delivery through the payload's registered codec and handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Server to client: handled for the in-process client's player if it is that player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        // Any other player gets no handler call, though the payload is still encoded and decoded
        // here; NeoForge instead sends the payload over that player's connection.
        Player target = client != null && client.getUUID().equals(player.getUUID()) ? client : null;
        deliver(payload, false, target);
    }

    private static MinecraftServer server() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            throw new IllegalStateException("No server is running");
        return server;
    }

    /** The stand-in's delivery, also used by ClientPacketDistributor (the game sends through its connection). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.registered().get(payload.type().id());
        if (entry == null)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        if (toServer ? !entry.toServer() : !entry.toClient())
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server().registryAccess());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = entry.codec();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        if (receiver != null)
            entry.handler().handle(decoded, () -> receiver);
    }
}
