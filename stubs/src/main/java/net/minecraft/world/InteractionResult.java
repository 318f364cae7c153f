// Stand-in for Minecraft's InteractionResult: only what this mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Simple("SUCCESS", true);
    InteractionResult FAIL = new Simple("FAIL", false);
    InteractionResult PASS = new Simple("PASS", false);
    /** Returned by a block's useItemOn when the empty-hand use (useWithoutItem) should run next. */
    InteractionResult TRY_WITH_EMPTY_HAND = new Simple("TRY_WITH_EMPTY_HAND", false);

    boolean consumesAction();

    record Simple(String name, boolean consumesAction) implements InteractionResult {
        @Override
        public String toString() {
            return name;
        }
    }
}
