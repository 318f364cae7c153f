// Stand-in for Minecraft's MenuType: a registered kind of menu with the factory the client uses to build it.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    @FunctionalInterface
    public interface Factory<T> {
        T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData);
    }

    private final Factory<T> factory;

    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }
}
