/*
 * Registers every custom payload with its type, stream codec and handler when the payload
 * registration event fires. The payloads are split into client-to-server and server-to-client
 * groups under one version string. Two helpers forward a payload through NeoForge's client-side
 * and server-side distributors. A payload needs an entry here for its handler to run on the side
 * that receives it.
 */
package net.sellemex.dynamicenchants.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload of the mod with its codec and handler, and sends payloads either way.
 */
public class Messages {

    /**
     * Runs as an event-bus listener, once for each payload registration event.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares the version string "1", and both sides register under it.
        PayloadRegistrar registrar = event.registrar("1");

        // Client to server
        registrar.playToServer(LecternEnchantPacket.TYPE, LecternEnchantPacket.CODEC, LecternEnchantPacket::handle);
        // playToServer entries decode on the server and call the handler with the sending client's
        // context.
        registrar.playToServer(LecternRenamePacket.TYPE, LecternRenamePacket.CODEC, LecternRenamePacket::handle);
        registrar.playToServer(LecternDisenchantPacket.TYPE, LecternDisenchantPacket.CODEC, LecternDisenchantPacket::handle);
        registrar.playToServer(LecternSelectorEnchantPacket.TYPE, LecternSelectorEnchantPacket.CODEC, LecternSelectorEnchantPacket::handle);
        registrar.playToServer(LecternUIActionPacket.TYPE, LecternUIActionPacket.CODEC, LecternUIActionPacket::handle);
        registrar.playToServer(MagnetRadiusPacket.TYPE, MagnetRadiusPacket.CODEC, MagnetRadiusPacket::handle);
        // The two toggle payloads below carry no data; the packet arriving is itself the request.
        registrar.playToServer(MagnetTogglePacket.TYPE, MagnetTogglePacket.CODEC, MagnetTogglePacket::handle);
        registrar.playToServer(TickorinoTogglePacket.TYPE, TickorinoTogglePacket.CODEC, TickorinoTogglePacket::handle);
        registrar.playToServer(SoulTradePacket.TYPE, SoulTradePacket.CODEC, SoulTradePacket::handle);

        // Server to client
        registrar.playToClient(LecternCollectorSyncPacket.TYPE, LecternCollectorSyncPacket.CODEC, LecternCollectorSyncPacket::handle);
        // playToClient entries are handled on the receiving client, where the client-side copies
        // of souls and soul trades are updated.
        registrar.playToClient(SyncSoulsPacket.TYPE, SyncSoulsPacket.CODEC, SyncSoulsPacket::handle);
        registrar.playToClient(SyncSoulTradesPacket.TYPE, SyncSoulTradesPacket.CODEC, SyncSoulTradesPacket::handle);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // ClientPacketDistributor is a client-side class, so only client code may call this
        // helper.
        ClientPacketDistributor.sendToServer(payload);
    }

    public static void sendToPlayer(CustomPacketPayload payload, ServerPlayer player) {
        // NeoForge's method takes the player first, the opposite order from this helper's
        // parameters.
        PacketDistributor.sendToPlayer(player, payload);
    }
}
