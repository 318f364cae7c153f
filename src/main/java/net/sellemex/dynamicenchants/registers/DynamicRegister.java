/*
 * Declares the mod's deferred registers for blocks, items, block entity types, menu types and
 * entity types, all under "dynamicenchants", and the entries placed in them. These cover the
 * magnet nullifier, lectern of wisdom and lantern of souls blocks with their block entities and
 * menus, plain crafting items, and the experience jar with its thrown entity. Calling init first
 * runs this class's static initializers, including fields declared below it, so every entry is
 * queued before the registers are bound to the bus. Entries that reference other holders call get
 * only inside their suppliers, which run during registration.
 */
package net.sellemex.dynamicenchants.registers;

import net.sellemex.dynamicenchants.blocks.lantern.LanternOfSoulsBlock;
import net.sellemex.dynamicenchants.blocks.lantern.LanternOfSoulsBlockEntity;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderMenu;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlock;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierBlock;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierBlockEntity;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierMenu;
import net.sellemex.dynamicenchants.items.Experience_Jar;
import net.sellemex.dynamicenchants.items.LanternOfSoulsItem;
import net.sellemex.dynamicenchants.items.SoulCageBreaker;
import net.sellemex.dynamicenchants.items.Thrown_Experience_jar;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DynamicRegister {

        /**
         * The specialised block and item registers provide registerBlock, registerItem and
         * registerSimpleBlockItem, which pass block or item properties to the factory.
         */
        public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("dynamicenchants");

        public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dynamicenchants");

        /**
         * Private because block entity types are only reached through the holders declared in this
         * class.
         */
        private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister
                        .create(Registries.BLOCK_ENTITY_TYPE, "dynamicenchants");

        public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU,
                        "dynamicenchants");

        public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister
                        .create(Registries.ENTITY_TYPE, "dynamicenchants");


        /**
         * Call this once with the mod event bus. Each register attaches its own listener, and
         * entries not queued by then are never registered.
         */
        public static void init(IEventBus bus) {
                BLOCKS.register(bus);
                ITEMS.register(bus);
                BLOCK_ENTITIES.register(bus);
                MENUS.register(bus);
                ENTITY_TYPES.register(bus);
        }

        /**
         * registerBlock hands the block properties to the MagnetNullifierBlock constructor.
         */
        public static final DeferredBlock<Block> MAGNET_NULLIFIER = BLOCKS.registerBlock("magnet_nullifier",
                        MagnetNullifierBlock::new);
        /**
         * Creates a plain BlockItem with default properties under the same id as the block.
         */
        public static final DeferredHolder<Item, BlockItem> MAGNET_NULLIFIER_ITEM = ITEMS
                        .registerSimpleBlockItem("magnet_nullifier", MAGNET_NULLIFIER);
        /**
         * The block entity type is only valid on the listed block. MAGNET_NULLIFIER.get() sits
         * inside the supplier so it resolves after blocks exist.
         */
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MagnetNullifierBlockEntity>> MAGNET_NULLIFIER_BE = BLOCK_ENTITIES
                        .register("magnet_nullifier_be",
                                        () -> new BlockEntityType<>(MagnetNullifierBlockEntity::new,
                                                        MAGNET_NULLIFIER.get()));

        /**
         * IMenuTypeExtension.create gives the factory the extra buffer sent when the menu opens.
         * The magnet and lectern menus ignore it.
         */
        public static final DeferredHolder<MenuType<?>, MenuType<MagnetNullifierMenu>> MAGNET_NULLIFIER_MENU = MENUS
                        .register("magnet_nullifier_menu", () -> IMenuTypeExtension
                                        .create((windowId, inv, data) -> new MagnetNullifierMenu(windowId, inv)));

        public static final DeferredBlock<Block> LECTERN_OF_WISDOM = BLOCKS.registerBlock("lectern_of_wisdom",
                        LecternOfWisdomBlock::new);
        public static final DeferredHolder<Item, BlockItem> LECTERN_OF_WISDOM_ITEM = ITEMS
                        .registerSimpleBlockItem("lectern_of_wisdom", LECTERN_OF_WISDOM);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LecternOfWisdomBlockEntity>> LECTERN_OF_WISDOM_BE = BLOCK_ENTITIES
                        .register("lectern_of_wisdom_be",
                                        () -> new BlockEntityType<>(LecternOfWisdomBlockEntity::new,
                                                        LECTERN_OF_WISDOM.get()));
        /**
         * noOcclusion and dynamicShape are applied to the properties before the lantern is built.
         * No simple block item is registered for it; LANTERN_OF_SOULS_ITEM provides the item
         * instead.
         */
        public static final DeferredBlock<Block> LANTERN_OF_SOULS = BLOCKS.registerBlock(
                        "lantern_of_souls",
                        properties -> new LanternOfSoulsBlock(properties.noOcclusion().dynamicShape()));
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LanternOfSoulsBlockEntity>> LANTERN_OF_SOULS_BE = BLOCK_ENTITIES
                        .register("lantern_of_souls_be",
                                        () -> new BlockEntityType<>(LanternOfSoulsBlockEntity::new,
                                                        LANTERN_OF_SOULS.get()));

        public static final DeferredHolder<MenuType<?>, MenuType<LecternOfWisdomMenu>> LECTERN_OF_WISDOM_MENU = MENUS
                        .register("lectern_of_wisdom_menu", () -> IMenuTypeExtension
                                        .create((windowId, inv, data) -> new LecternOfWisdomMenu(windowId, inv)));

        /**
         * Unlike the other menus, this one forwards the opening buffer to SoulTraderMenu, so the
         * client-side menu is built from the data the server writes when opening it.
         */
        public static final DeferredHolder<MenuType<?>, MenuType<SoulTraderMenu>> SOUL_TRADER_MENU = MENUS.register(
                        "soul_trader_menu", () -> IMenuTypeExtension
                                        .create((windowId, inv, data) -> new SoulTraderMenu(windowId, inv, data)));

        /**
         * Plain items with default behaviour; registerItem supplies the item properties to
         * Item::new.
         */
        public static final DeferredItem<Item> GRINDSTONE_CORE = ITEMS.registerItem("grindstone_core", Item::new);
        public static final DeferredItem<Item> KNOWLEDGE_CORE = ITEMS.registerItem("knowledge_core", Item::new);
        public static final DeferredItem<Item> SELECTION_CORE = ITEMS.registerItem("selection_core", Item::new);
        public static final DeferredItem<Item> REPAIR_CORE = ITEMS.registerItem("repair_core", Item::new);
        public static final DeferredItem<Item> XP_CORE = ITEMS.registerItem("xp_core", Item::new);
        public static final DeferredItem<Item> ANVIL_CORE = ITEMS.registerItem("anvil_core", Item::new);
        public static final DeferredItem<Item> OP_CORE = ITEMS.registerItem("op_core", Item::new);
        public static final DeferredItem<Item> EMPTY_JAR = ITEMS.registerItem("empty_jar", Item::new);
        public static final DeferredItem<Item> EXPERIENCE_JAR = ITEMS.registerItem("experience_jar",
                        Experience_Jar::new);
        /**
         * The registered id contains a hyphen, and resource files for this item have to use that
         * exact id.
         */
        public static final DeferredItem<Item> SOUL_CAGE_BREAKER = ITEMS.registerItem("soul-cage_breaker",
                        SoulCageBreaker::new);
        /**
         * Uses registerItem with its own factory because LanternOfSoulsItem needs the block.
         * LANTERN_OF_SOULS.get() runs inside the factory, after blocks are registered.
         */
        public static final DeferredItem<BlockItem> LANTERN_OF_SOULS_ITEM = ITEMS.registerItem("lantern_of_souls",
                        prop -> new LanternOfSoulsItem(LANTERN_OF_SOULS.get(), prop));



        /**
         * A small 0.25 by 0.25 entity in the MISC category, with tracking range in chunks and
         * update interval in ticks. The resource key passed to build uses the same id as the
         * registry name, and the two have to stay identical.
         */
        public static final DeferredHolder<EntityType<?>, EntityType<Thrown_Experience_jar>> THROWN_EXPERIENCE_JAR = ENTITY_TYPES
                        .register("thrown_experience_jar",
                                        () -> EntityType.Builder.<Thrown_Experience_jar>of(
                                                        Thrown_Experience_jar::new,
                                                        MobCategory.MISC)
                                                        .sized(0.25f, 0.25f)
                                                        .clientTrackingRange(4) // Define el rango de tracking para
                                                                                // clientes
                                                        .updateInterval(10) // Define la frecuencia de
                                                                                // actualizaciones
                                                        .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                                                        ResourceLocation.fromNamespaceAndPath(
                                                                                        "dynamicenchants",
                                                                                        "thrown_experience_jar"))));
}
