// Stand-in for Minecraft's LootParams: the level a loot table is rolled in (no other parameters are read).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public LootParams create(ContextKeySet paramSet) {
            return new LootParams(level);
        }
    }
}
