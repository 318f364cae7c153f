/*
 * Saved world data that maps each player UUID to a set of block positions. When saved, the codec
 * writes each set as a list and each UUID as a string. Adding a position marks the data dirty so
 * that it will be written out.
 */
package net.sellemex.dynamicenchants.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class LightPositionsData extends SavedData {
    private final Map<UUID, Set<BlockPos>> playerData;

    /**
     * Sets are stored as lists; decoding into a HashSet drops duplicate positions and does not
     * keep their order.
     */
    public static final Codec<Set<BlockPos>> BLOCKPOS_SET_CODEC = BlockPos.CODEC.listOf()
            .xmap(HashSet::new, ArrayList::new);

    public static final Codec<Map<UUID, Set<BlockPos>>> PLAYER_POS_MAP_CODEX =
            Codec.unboundedMap(
                    UUIDUtil.STRING_CODEC,
                    BLOCKPOS_SET_CODEC
            );

    /**
     * New data uses the no-argument constructor; loaded data is decoded into the map constructor.
     */
    public static final SavedDataType<LightPositionsData> ID =
            new SavedDataType<>(
                    "LightPositionsData",
                    LightPositionsData::new,
                    RecordCodecBuilder.create(instance -> instance.group(
                                    PLAYER_POS_MAP_CODEX.fieldOf("player_blockpos_map")
                                            .forGetter(sd -> sd.playerData)
                            ).apply(instance, LightPositionsData::new)
                    )
            );

    public LightPositionsData() {
        this(new HashMap<>());
    }

    public LightPositionsData(Map<UUID, Set<BlockPos>> playerData) {
        // The outer map is copied so that a decoded map can be modified, but the inner sets are
        // shared, not copied.
        this.playerData = new HashMap<>(playerData);
    }

    /**
     * Returns the live map; changes made through it do not call setDirty.
     */
    public Map<UUID, Set<BlockPos>> getPlayerData() {
        return playerData;
    }

    public void addPlayerPosition(UUID playerId, BlockPos pos) {
        // Creates a player's set when their first position is added. Adding a duplicate position
        // leaves the set unchanged but still marks the data dirty.
        playerData.computeIfAbsent(playerId, k -> new HashSet<>()).add(pos);
        setDirty();
    }
}
