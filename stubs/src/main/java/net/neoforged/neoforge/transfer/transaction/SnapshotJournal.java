// Stand-in for NeoForge's SnapshotJournal: keeps one snapshot per transaction depth and reverts on abort.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotJournal<T> {
    private final List<T> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        int d = tx.depth();
        while (snapshots.size() <= d)
            snapshots.add(null);
        if (snapshots.get(d) == null) {
            snapshots.set(d, createSnapshot());
            tx.enlist(this);
        }
    }

    void onClose(Transaction tx, boolean committed) {
        int d = tx.depth();
        T snapshot = snapshots.set(d, null);
        if (!committed) {
            revertToSnapshot(snapshot);
        } else if (d > 0 && snapshots.get(d - 1) == null) {
            // The parent had no snapshot of its own yet: the state before this child is the parent's.
            snapshots.set(d - 1, snapshot);
            tx.parent().enlist(this);
        }
    }
}
