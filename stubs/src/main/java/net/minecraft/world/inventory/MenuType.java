// Stand-in for Minecraft's MenuType: a registered kind of menu with the factory the client uses to build it.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    @FunctionalInterface
    public interface Factory<T> {
        T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData);
    }

    public static final MenuType<CraftingMenu> CRAFTING = register("crafting", (id, inventory, extraData) -> new CraftingMenu(id, inventory));

    private final Factory<T> factory;

    /**
     * Vanilla MenuType also takes a feature-flag set; this stub keeps only the factory.
     */
    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, Factory<T> factory) {
        MenuType<T> type = new MenuType<>(factory);
        BuiltInRegistries.MENU.register(ResourceKey.create(Registries.MENU, ResourceLocation.withDefaultNamespace(name)), type);
        return type;
    }

    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }
}
