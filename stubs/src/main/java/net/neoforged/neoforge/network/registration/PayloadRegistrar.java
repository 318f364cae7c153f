// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer,
            boolean toClient) {
    }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();

    /**
     * The version is only copied into each Entry and nothing here compares it, while NeoForge
     * checks payload versions when a connection is negotiated.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, version, codec, handler, true, false));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, version, codec, handler, false, true));
    }

    private PayloadRegistrar add(Entry<?> entry) {
        if (PAYLOADS.putIfAbsent(entry.type().id(), entry) != null)
            throw new IllegalStateException("Payload " + entry.type().id() + " registered twice");
        return this;
    }

    /** All registered payloads, in registration order (read by the start and the distributor). */
    public static Map<ResourceLocation, Entry<?>> registered() {
        return Collections.unmodifiableMap(PAYLOADS);
    }
}
