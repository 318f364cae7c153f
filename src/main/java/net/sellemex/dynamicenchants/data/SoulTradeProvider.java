/*
 * Base data generator that writes soul trade definitions as JSON files into the data pack's
 * "soul_trades" folder. Subclasses implement addTrades, start each trade with newTrade and chain
 * cost, info, enchantments and requirements on the returned SingleTradeBuilder. Calling
 * save(fileName) turns the builder into JSON and appends it to the entry of that name in
 * tradeFiles. run first calls addTrades, then writes each collected file and returns a future that
 * completes when all writes finish.
 */
package net.sellemex.dynamicenchants.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public abstract class SoulTradeProvider implements DataProvider {
    
    /**
     * Maps a resource location to a JSON path inside the data pack under the "soul_trades"
     * directory.
     */
    private final PackOutput.PathProvider pathProvider;
    private final String modid;
    /**
     * Holds one entry per distinct file name, in the order first saved, each with a root object
     * holding a "trades" array.
     */
    private final List<TradeFile> tradeFiles = new ArrayList<>();

    private record TradeFile(String name, JsonObject data) {}

    public SoulTradeProvider(PackOutput output, String modid) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "soul_trades");
        this.modid = modid;
    }

    protected abstract void addTrades();

    protected SingleTradeBuilder newTrade(Item item) {
        // The item is turned into its registry id here, so it must already be registered when
        // addTrades runs.
        return new SingleTradeBuilder(this, BuiltInRegistries.ITEM.getKey(item));
    }

    /**
     * The id is used as given and is not checked against the item registry.
     */
    protected SingleTradeBuilder newTrade(ResourceLocation itemId) {
        return new SingleTradeBuilder(this, itemId);
    }

    protected record EnchantmentPair(ResourceLocation id, int level) {}

    /**
     * This is a shorthand for building the varargs arguments of withEnchants and require.
     */
    protected EnchantmentPair en(ResourceKey<Enchantment> enchant, int level) {
        return new EnchantmentPair(enchant.location(), level);
    }

    /**
     * Looks up the file by name with a linear search. The first save under a name creates the
     * file, and later saves append to it; for example, twelve saves to "main_trades" give one file
     * holding twelve trades.
     */
    protected void addTradeToInternal(String fileName, JsonObject tradeJson) {
        for (TradeFile file : tradeFiles) {
            if (file.name().equals(fileName)) {
                file.data().getAsJsonArray("trades").add(tradeJson);
                return;
            }
        }

        JsonObject root = new JsonObject();
        JsonArray array = new JsonArray();
        array.add(tradeJson);
        root.add("trades", array);
        tradeFiles.add(new TradeFile(fileName, root));
    }

    public static class SingleTradeBuilder {
        private final SoulTradeProvider parent;
        private final ResourceLocation resultId;
        /**
         * If cost is never called, a cost of 0 is still written.
         */
        private int soulCost = 0;
        /**
         * An empty string means the "info" key is left out.
         */
        private String infoText = "";
        
        /**
         * Entries are keyed by enchantment, so giving the same enchantment twice keeps only the
         * last level.
         */
        private final Map<ResourceLocation, Integer> resultEnchants = new HashMap<>();

        private final List<RequirementBuilder> requirements = new ArrayList<>();

        protected SingleTradeBuilder(SoulTradeProvider parent, ResourceLocation resultId) {
            this.parent = parent;
            this.resultId = resultId;
        }

        public SingleTradeBuilder cost(int souls) { this.soulCost = souls; return this; }
        public SingleTradeBuilder info(String info) { this.infoText = info; return this; }

        public SingleTradeBuilder withEnchant(ResourceKey<Enchantment> enchant, int level) {
            this.resultEnchants.put(enchant.location(), level);
            return this;
        }

        public SingleTradeBuilder withEnchants(EnchantmentPair... pairs) {
            for (EnchantmentPair pair : pairs) this.resultEnchants.put(pair.id(), pair.level());
            return this;
        }

        /**
         * A count of 1 is the default, and build leaves it out of the JSON.
         */
        public SingleTradeBuilder require(Item item) {
            return require(item, 1);
        }

        public SingleTradeBuilder require(Item item, int count) {
            this.requirements.add(new RequirementBuilder(item).count(count));
            return this;
        }        
    
        public SingleTradeBuilder require(Item item, int count, ResourceKey<Enchantment> enchant, int level) {
            this.requirements.add(new RequirementBuilder(item).count(count).enchant(enchant.location(), level));
            return this;
        }

        public SingleTradeBuilder require(Item item, int count, EnchantmentPair... pairs) {
            RequirementBuilder req = new RequirementBuilder(item).count(count);
            for (EnchantmentPair pair : pairs) {
                req.enchant(pair.id(), pair.level());
            }
            this.requirements.add(req);
            return this;
        }      
        
        public SingleTradeBuilder require(ResourceLocation itemId, int count) {
            this.requirements.add(new RequirementBuilder(itemId).count(count));
            return this;
        }

        /**
         * The builder is not reset, so calling save twice appends two identical trades.
         */
        public void save(String fileName) {
            JsonObject trade = new JsonObject();
            
            // Without enchantments the result is a plain id string; with them it becomes an object
            // holding "id" and an "enchants" map from enchantment id to level.
            if (resultEnchants.isEmpty()) {
                trade.addProperty("result", resultId.toString());
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("id", resultId.toString());
                JsonObject enchObj = new JsonObject();
                for (Map.Entry<ResourceLocation, Integer> entry : resultEnchants.entrySet()) {
                    enchObj.addProperty(entry.getKey().toString(), entry.getValue());
                }
                result.add("enchants", enchObj);
                trade.add("result", result);
            }

            // The cost is always written, unlike info and requirements, which are left out when
            // empty.
            trade.addProperty("cost", soulCost);
            if (!infoText.isEmpty()) trade.addProperty("info", infoText);

            if (!requirements.isEmpty()) {
                JsonArray reqArray = new JsonArray();
                for (RequirementBuilder req : requirements) {
                    reqArray.add(req.build());
                }
                trade.add("requirements", reqArray);
            }

            parent.addTradeToInternal(fileName, trade);
        }
    }

    public static class RequirementBuilder {
        private final ResourceLocation itemId;
        private int count = 1;
        private final Map<ResourceLocation, Integer> enchants = new HashMap<>();

        protected RequirementBuilder(Item item) {
            this.itemId = BuiltInRegistries.ITEM.getKey(item);
        }
        protected RequirementBuilder(ResourceLocation itemId) {
            this.itemId = itemId;
        }

        public RequirementBuilder count(int count) {
            this.count = count;
            return this;
        }

        public RequirementBuilder enchant(ResourceLocation id, int level) {
            this.enchants.put(id, level);
            return this;
        }

        public JsonObject build() {
            JsonObject json = new JsonObject();
            json.addProperty("id", itemId.toString());
            // Any count of 1 or less is left out, so 0 or negative counts produce the same JSON as
            // 1.
            if (count > 1) json.addProperty("count", count);
            
            if (!enchants.isEmpty()) {
                JsonObject enchObj = new JsonObject();
                for (Map.Entry<ResourceLocation, Integer> entry : enchants.entrySet()) {
                    enchObj.addProperty(entry.getKey().toString(), entry.getValue());
                }
                json.add("enchants", enchObj);
            }
            return json;
        }
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // Trades are collected lazily here, so subclasses build nothing until the data run starts.
        addTrades(); 
        List<CompletableFuture<?>> futures = new ArrayList<>();
        
        for (TradeFile tradeFile : tradeFiles) {
            // Uses the file name as the path under the mod namespace; for example, "main_trades"
            // becomes soul_trades/main_trades.json. The name must be a valid resource path, or
            // building the location throws.
            Path path = pathProvider.json(ResourceLocation.fromNamespaceAndPath(modid, tradeFile.name()));
            futures.add(DataProvider.saveStable(output, tradeFile.data(), path));
        }
        
        // The returned future finishes only after every file write has finished.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Soul Trades";
    }
}
