// Stand-in for Minecraft's BuiltInRegistries: the static registries; entries are added by the classes that own them.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.annotation.Nullable;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Nothing here loads Items/Blocks/...: those classes register themselves when first loaded (the launcher touches them).
public final class BuiltInRegistries {
    private static final List<MappedRegistry<?>> ALL = new CopyOnWriteArrayList<>();
    private static final Map<ResourceLocation, MappedRegistry<?>> BY_LOCATION = new ConcurrentHashMap<>();

    /**
     * Only these ten registries exist here; Minecraft's BuiltInRegistries holds one for every
     * built-in kind, such as sound events and fluids.
     */
    public static final DefaultedRegistry<Item> ITEM = registerRegistry(new DefaultedRegistry<>("minecraft:air", Registries.ITEM));
    public static final DefaultedRegistry<Block> BLOCK = registerRegistry(new DefaultedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final MappedRegistry<MenuType<?>> MENU = registerRegistry(new MappedRegistry<>(Registries.MENU));
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerRegistry(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = registerRegistry(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = registerRegistry(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final MappedRegistry<MapCodec<? extends EnchantmentEntityEffect>> ENCHANTMENT_ENTITY_EFFECT_TYPE = registerRegistry(new MappedRegistry<>(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE));
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerRegistry(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = registerRegistry(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final MappedRegistry<Attribute> ATTRIBUTE = registerRegistry(new MappedRegistry<>(Registries.ATTRIBUTE));

    private BuiltInRegistries() {
    }

    // Adds a registry (e.g. NeoForge's own) so byKey/all/RegistryAccess find it. A second one with the same key throws.
    public static <R extends MappedRegistry<?>> R registerRegistry(R registry) {
        if (BY_LOCATION.putIfAbsent(registry.key().location(), registry) != null)
            throw new IllegalStateException("Duplicate registry " + registry.key().location());
        ALL.add(registry);
        return registry;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) BY_LOCATION.get(key.location());
    }

    @Nullable
    public static MappedRegistry<?> byLocation(ResourceLocation registryId) {
        return BY_LOCATION.get(registryId);
    }

    // In creation order.
    public static Collection<MappedRegistry<?>> all() {
        return List.copyOf(ALL);
    }
}
