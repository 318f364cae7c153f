// Stand-in for Minecraft's BlockEntity: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity base. Saved data is a CompoundTag written through a ValueOutput: the subclass's
 * saveAdditional fields plus the NeoForge persistent data under "NeoForgeData".
 */
public abstract class BlockEntity {
    private static final String PERSISTENT_KEY = "NeoForgeData";
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    private boolean remove;
    private boolean changed;
    private CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Marks the block entity as changed since it was last saved. */
    public void setChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Runs on the server when the block is removed or replaced, before this block entity is removed. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Reads saved data back (the subclass's fields and the persistent data). */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
        persistentData = input.read(PERSISTENT_KEY, CompoundTag.CODEC).orElseGet(CompoundTag::new);
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        if (!persistentData.isEmpty()) output.store(PERSISTENT_KEY, CompoundTag.CODEC, persistentData);
        changed = false;
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    /** Only the subclass's own fields. */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        saveAdditional(output);
        return output.buildResult();
    }

    /** Convenience for loading a tag produced by saveWithoutMetadata. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(TagValueInput.create(registries, tag));
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }
}
