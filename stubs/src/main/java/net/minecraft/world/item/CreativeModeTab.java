// Stand-in for Minecraft's CreativeModeTab: title, icon, placement and the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceLocation> tabsBefore;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    /**
     * The supplier runs on every call; vanilla builds the icon once and caches it.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }
    public List<ResourceLocation> getTabsBefore() { return tabsBefore; }

    /** Runs the display-items generator; getDisplayItems() then lists what it offered, in order. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // Unlike vanilla, nothing here filters by enabled features or rejects a stack added twice.
        displayItemsGenerator.accept(parameters, stack -> {
            if (stack.isEmpty()) throw new IllegalStateException("Empty stack offered to creative tab " + displayName.getString());
            displayItems.add(stack);
        });
    }

    public List<ItemStack> getDisplayItems() { return List.copyOf(displayItems); }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();

        public Builder title(Component title) { this.displayName = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) tabsBefore.add(tab.location());
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }
}
