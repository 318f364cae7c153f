// Stand-in for Minecraft's PreparableReloadListener: prepare off-thread, wait at the barrier, then apply.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState sharedState, Executor prepareExecutor, PreparationBarrier barrier, Executor applyExecutor);

    record SharedState(ResourceManager resourceManager) {
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
