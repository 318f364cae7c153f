/*
 * Saves each player's soul count per world as SavedData: a map from UUID to int, encoded by a
 * codec under "players_soul_map" and fetched or created through the level's data storage with ID.
 * setSoulsData writes an entry and marks the data dirty so the storage saves it. loadSoulsData and
 * saveSoulsData fetch the instance and mark it dirty, logging a warning instead of throwing on
 * failure.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SoulsData extends SavedData {

    private final Map<UUID, Integer> soulsData;

    /**
     * UUIDs are stored as strings so they can serve as map keys in the encoded form.
     */
    public static final Codec<Map<UUID, Integer>> PLAYERS_SOULS_CODEX =
            Codec.unboundedMap(
                    UUIDUtil.STRING_CODEC,   // UUID <-> String
                    Codec.INT                // Integer values
            );

    /**
     * The no-argument constructor builds the data when nothing is saved yet; the codec builds it
     * from saved data.
     */
    public static final SavedDataType<SoulsData> ID =
            new SavedDataType<>(
                    "SoulsData",
                    SoulsData::new,
                    RecordCodecBuilder.create(instance -> instance.group(
                            PLAYERS_SOULS_CODEX.fieldOf("players_soul_map")
                                    .forGetter(sd -> sd.soulsData)
                    ).apply(instance, SoulsData::new))
            );

    public SoulsData() {
        this(new HashMap<>());
    }

    public SoulsData(Map<UUID, Integer> soulsData) {
        // Copies the incoming map into a HashMap, so later puts work whatever kind of map was
        // passed in.
        this.soulsData = new HashMap<>(soulsData);
    }

    public Map<UUID, Integer> getSoulsData() {
        // Returns the live map; edits made through it are not marked dirty, whereas setSoulsData
        // marks them.
        return soulsData;
    }

    public void setSoulsData(UUID playerId, int soulsCount) {
        soulsData.put(playerId, soulsCount);
        setDirty();
    }

    public static void loadSoulsData(ServerLevel serverLevel) {
        try {
            SoulsData data = serverLevel.getDataStorage().computeIfAbsent(
                    ID
            );

            // Marks the data dirty only when at least one player entry exists.
            if (!data.getSoulsData().isEmpty()) {
                data.setDirty();
            }
        } catch (Exception e) {
            DynamicEnchants.LOGGER.warn("Failed to load souls data: {}", e.getMessage());
        }
    }

    public static void saveSoulsData(ServerLevel serverLevel) {
        try {
            SoulsData data = serverLevel.getDataStorage().computeIfAbsent(
                    ID
            );

            if (data != null) {
                data.setDirty();
            }
        } catch (Exception e) {
            DynamicEnchants.LOGGER.warn("Could not save souls data: {}", e.getMessage());
        }
    }
}
