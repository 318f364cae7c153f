// Stand-in for Minecraft's EntityType: factory, size and id, only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", ExperienceOrb::new, 0.5f, 0.5f);
    public static final EntityType<Player> PLAYER = vanilla("player", null, 0.6f, 1.8f);
    public static final EntityType<Mob> PIG = mob("pig", 0.9f, 0.9f);
    public static final EntityType<Mob> COW = mob("cow", 0.9f, 1.4f);
    public static final EntityType<Mob> SHEEP = mob("sheep", 0.9f, 1.3f);
    public static final EntityType<Mob> CHICKEN = mob("chicken", 0.4f, 0.7f);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", 0.6f, 1.95f);
    public static final EntityType<Mob> SKELETON = mob("skeleton", 0.6f, 1.99f);
    public static final EntityType<Mob> CREEPER = mob("creeper", 0.6f, 1.7f);
    public static final EntityType<Mob> SPIDER = mob("spider", 1.4f, 0.9f);
    public static final EntityType<Mob> ENDERMAN = mob("enderman", 0.6f, 2.9f);
    public static final EntityType<Mob> SLIME = mob("slime", 0.52f, 0.52f);
    public static final EntityType<Mob> BLAZE = mob("blaze", 0.6f, 1.8f);
    public static final EntityType<Mob> WITHER_SKELETON = mob("wither_skeleton", 0.7f, 2.4f);

    private final EntityFactory<T> factory;
    private final float width, height;
    private final ResourceKey<EntityType<?>> key;

    EntityType(EntityFactory<T> factory, float width, float height, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float w, float h) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        EntityType<T> type = new EntityType<>(factory, w, h, ResourceKey.create(Registries.ENTITY_TYPE, id));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
        return type;
    }

    /**
     * Each mob type here builds a bare anonymous Mob with no behaviour, not Minecraft's own class
     * for that creature such as Pig or Zombie.
     */
    private static EntityType<Mob> mob(String name, float w, float h) {
        return vanilla(name, (type, level) -> new Mob(type, level) {}, w, h);
    }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be made this way. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public static ResourceLocation getKey(EntityType<?> type) { return type.key.location(); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override
    public String toString() { return key.location().toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category only matters to natural spawning; accepted and ignored. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Tracking range and update interval only matter to a networked client; accepted and ignored. */
        public Builder<T> clientTrackingRange(int chunks) { return this; }

        public Builder<T> updateInterval(int ticks) { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, width, height, key);
        }
    }
}
