/*
 * Loads soul trades from datapack JSON files under soul_trades, keeps them in a static list and
 * pushes them to connected players. reload first reads and parses every copy of each file off the
 * main thread. After the preparation barrier it turns the parsed JSON into trades in sorted
 * file-id order, keyed by result item plus result enchantments. A later entry therefore replaces
 * an earlier one, and a negative cost deletes it. The records carry stream codecs so that trades
 * can travel in SyncSoulTradesPacket. Their stack methods rebuild ItemStacks with enchantments
 * looked up through the given registry access.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SyncSoulTradesPacket;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class SoulTradeManager implements PreparableReloadListener {

    /**
     * Shared between the reload thread and readers; reload replaces the reference rather than
     * changing the list, and setTrades stores whatever list it is given.
     */
    private static List<SoulTrade> TRADES = new ArrayList<>();

    /**
     * A single requirement of a trade (item + optional enchantments)
     */
    public record TradeRequirement(ResourceLocation itemId, int count, Map<ResourceLocation, Integer> enchants) {
        /**
         * Wire order is item id, count as a VarInt, then the enchantment map; decoding builds a
         * new HashMap.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeRequirement> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, TradeRequirement::itemId,
                ByteBufCodecs.VAR_INT, TradeRequirement::count,
                ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT), TradeRequirement::enchants,
                TradeRequirement::new);

        public ItemStack toStack(RegistryAccess access) {
            // itemId must name a registered item, otherwise the Optional's get throws; the stack
            // keeps count 1, and the required amount stays in count().
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId).get());
            SoulTradeManager.applyEnchantments(stack, enchants, access);
            return stack;
        }

        @Override
        public String toString() {
            // This string is the grouping key in merge, for example minecraft:book with an
            // enchantment map appended, or just minecraft:book when no enchantments are given.
            return itemId.toString() + (enchants.isEmpty() ? "" : enchants.toString());
        }
    }

    public record TradeResult(ResourceLocation itemId, int count, Map<ResourceLocation, Integer> enchants) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TradeResult> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, TradeResult::itemId,
                ByteBufCodecs.VAR_INT, TradeResult::count,
                ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT), TradeResult::enchants,
                TradeResult::new);

        /**
         * Like TradeRequirement.toStack, except that the count is set after enchanting, so a
         * result of 3 diamonds yields a stack of 3.
         */
        public ItemStack toStack(RegistryAccess access) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId).get());
            SoulTradeManager.applyEnchantments(stack, enchants, access);
            stack.setCount(count); // Results might be multiple of an item
            return stack;
        }
    }

    /**
     * One trade: the result is described by itemId plus resultEnchants, cost is the price, info is
     * free text (empty when absent in JSON), and requirements lists the items asked for.
     */
    public record SoulTrade(ResourceLocation itemId, int cost, String info,
                            List<TradeRequirement> requirements, Map<ResourceLocation, Integer> resultEnchants) {

        public ItemStack createResultStack(RegistryAccess access) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId).get());
            SoulTradeManager.applyEnchantments(stack, resultEnchants, access);
            return stack;
        }


        public static final StreamCodec<RegistryFriendlyByteBuf, SoulTrade> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, SoulTrade::itemId,
                ByteBufCodecs.VAR_INT, SoulTrade::cost,
                ByteBufCodecs.STRING_UTF8, SoulTrade::info,
                TradeRequirement.STREAM_CODEC.apply(ByteBufCodecs.list()), SoulTrade::requirements,
                ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT), SoulTrade::resultEnchants,
                SoulTrade::new);
    }

    /**
     * Enchantment ids that are not in the registry are skipped without error. lookupOrThrow throws
     * if the access has no enchantment registry at all.
     */
    private static void applyEnchantments(ItemStack stack, Map<ResourceLocation, Integer> enchants, RegistryAccess access) {
        if (enchants.isEmpty()) return;

        var registry = access.lookupOrThrow(Registries.ENCHANTMENT);

        for (Map.Entry<ResourceLocation, Integer> entry : enchants.entrySet()) {
            Optional<Holder.Reference<Enchantment>> holder = registry.get(ResourceKey.create(Registries.ENCHANTMENT, entry.getKey()));
            if (holder.isPresent()) {
                // Handle level 0 by clamping to 1 for visual representation
                int visualLevel = Math.max(1, entry.getValue());
                stack.enchant(holder.get(), visualLevel);
            }
        }
    }

    /**
     * Sums the counts of requirements whose toString keys match, keeping the position where each
     * key first appeared. For example, book x1, sword{sharpness=1} x1, book x2 becomes book x3,
     * sword x1. The merged entry takes the enchants of the last requirement seen, and an empty
     * input gives an empty list.
     */
    public static List<TradeRequirement> merge(List<TradeRequirement> raw) {
        Map<String, TradeRequirement> merged = new LinkedHashMap<>();

        for (TradeRequirement req : raw) {
            String key = req.toString();
            if (merged.containsKey(key)) {
                TradeRequirement existing = merged.get(key);
                merged.put(key, new TradeRequirement(req.itemId(), existing.count() + req.count(), req.enchants()));
            } else {
                merged.put(key, req);
            }
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * Returns the live static reference, not a copy.
     */
    public static List<SoulTrade> getTrades() {
        return TRADES;
    }

    public static void setTrades(List<SoulTrade> trades) {
        TRADES = trades;
    }

    public static final String FOLDER = "soul_trades";

    @Override
    public CompletableFuture<Void> reload(SharedState sharedState, Executor prepareExecutor,
            PreparationBarrier barrier, Executor applyExecutor) {
        ResourceManager resourceManager = sharedState.resourceManager();
        // Preparation step: for each file id it parses every copy found across all loaded packs,
        // not just the top one. Copies that fail to read or parse are logged and left out, and ids
        // with no usable copy are dropped.
        return CompletableFuture.supplyAsync(() -> {
            Map<ResourceLocation, List<JsonElement>> map = new HashMap<>();
            FileToIdConverter converter = FileToIdConverter.json(FOLDER);

            // Collect all resources
            for (Map.Entry<ResourceLocation, List<Resource>> entry : converter.listMatchingResourceStacks(resourceManager).entrySet()) {
                ResourceLocation id = converter.fileToId(entry.getKey());
                List<JsonElement> jsonElements = new ArrayList<>();
                for (Resource resource : entry.getValue()) {
                    try (Reader reader = resource.openAsReader()) {
                        JsonElement json = GsonHelper.fromJson(new Gson(), reader, JsonElement.class);
                        if (json != null) {
                            jsonElements.add(json);
                        }
                    } catch (Exception e) {
                        DynamicEnchants.LOGGER.error("Couldn't parse soul trade {} from {}", id, entry.getKey(), e);
                    }
                }
                if (!jsonElements.isEmpty()) {
                    map.put(id, jsonElements);
                }
            }
            return map;
        }, prepareExecutor).thenCompose(barrier::wait).thenAcceptAsync(map -> {
            // In a LinkedHashMap, putting an existing key keeps that key's first position. A later
            // override therefore keeps the trade's original place in the list, whereas a key that
            // was removed and added again moves to the end.
            Map<String, SoulTrade> tradeMap = new LinkedHashMap<>(); // Map to Deduplicate and maintain order
            List<ResourceLocation> fileIds = new ArrayList<>(map.keySet());
            Collections.sort(fileIds); // Predictable load order

            // Process all files
            for (ResourceLocation fileId : fileIds) {
                List<JsonElement> versions = map.get(fileId);
                for (JsonElement jsonElement : versions) {
                    try {
                        // A file may hold either one trade object or an object whose "trades"
                        // array lists several trades.
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        if (jsonObject.has("trades")) {
                            JsonArray tradesArray = jsonObject.getAsJsonArray("trades");
                            for (JsonElement tradeElement : tradesArray) {
                                parseTrade(tradeElement.getAsJsonObject(), tradeMap);
                            }
                        } else {
                            parseTrade(jsonObject, tradeMap);
                        }
                    } catch (Exception e) {
                        DynamicEnchants.LOGGER.error("Failed to load soul trade from {}: {}", fileId, e.getMessage());
                    }
                }
            }

            // The result is wrapped as unmodifiable, so callers of getTrades cannot change the
            // loaded list.
            TRADES = Collections.unmodifiableList(new ArrayList<>(tradeMap.values()));
            DynamicEnchants.LOGGER.info("Loaded {} soul trades", TRADES.size());

            // Sync to all connected players using MinecraftServer
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Without a running server the sync is skipped; otherwise each player in the player
            // list gets the full list again.
            if (server != null && server.getPlayerList() != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    Messages.sendToPlayer(new SyncSoulTradesPacket(TRADES), player);
                }
            }

        }, applyExecutor);
    }

    /**
     * A trade without "cost" or "result" is skipped without a log message. "result" is either an
     * id string or an object with "id" and an optional "enchants" map. The key combines both, for
     * example "minecraft:enchanted_book" followed by the enchantment map. Requirements default to
     * a count of 1 and are not merged here.
     */
    private void parseTrade(JsonObject json, Map<String, SoulTrade> tradeMap) {
        if (!json.has("cost")) return;

        Map<ResourceLocation, Integer> resultEnchants = new HashMap<>();
        ResourceLocation itemId;

        if (json.has("result")) {
            JsonElement resultElement = json.get("result");
            if (resultElement.isJsonObject()) {
                JsonObject resultJson = resultElement.getAsJsonObject();
                // A result object without "id" makes get return null and the call throw; the
                // caller's catch logs this.
                itemId = ResourceLocation.parse(resultJson.get("id").getAsString());
                resultEnchants = parseEnchants(resultJson);
            } else {
                itemId = ResourceLocation.parse(resultElement.getAsString());
            }
        } else {
            // Skip trades without a result
            return;
        }

        // Create a unique key for this specific result combination
        String tradeKey = itemId.toString();
        if (!resultEnchants.isEmpty()) {
            tradeKey += resultEnchants.toString();
        }

        int cost = json.get("cost").getAsInt();
        // A negative cost removes any earlier trade with the same key, so a file loaded later can
        // delete a trade without adding a new one.
        if (cost < 0) {
            tradeMap.remove(tradeKey);
            return;
        }

        String info = json.has("info") ? json.get("info").getAsString() : "";
        List<TradeRequirement> requirements = new ArrayList<>();

        if (json.has("requirements")) {
            JsonArray reqArray = json.getAsJsonArray("requirements");
            for (JsonElement reqElement : reqArray) {
                JsonObject reqJson = reqElement.getAsJsonObject();
                ResourceLocation reqId = ResourceLocation.parse(reqJson.get("id").getAsString());
                int count = reqJson.has("count") ? reqJson.get("count").getAsInt() : 1;
                Map<ResourceLocation, Integer> enchants = parseEnchants(reqJson);
                requirements.add(new TradeRequirement(reqId, count, enchants));
            }
        }

        tradeMap.put(tradeKey, new SoulTrade(itemId, cost, info, requirements, resultEnchants));
    }

    /**
     * Reads an optional "enchants" object that maps enchantment id strings to levels; a level that
     * is not a number makes getAsInt throw. Without the key the map stays empty.
     */
    private Map<ResourceLocation, Integer> parseEnchants(JsonObject json) {
        Map<ResourceLocation, Integer> enchants = new HashMap<>();
        if (json.has("enchants")) {
            JsonObject enchantObj = json.getAsJsonObject("enchants");
            for (Map.Entry<String, JsonElement> entry : enchantObj.entrySet()) {
                enchants.put(ResourceLocation.parse(entry.getKey()), entry.getValue().getAsInt());
            }
        }
        return enchants;
    }
}
