// Stand-in for NeoForge's Transaction: nested all-or-nothing scopes; closing without commit rolls back.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * One static field serves every thread, while NeoForge tracks open transactions per thread.
     */
    private static Transaction current;

    private final Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        if (current != null)
            throw new IllegalStateException("A transaction is already open; use Transaction.open(parent)");
        return current = new Transaction(null);
    }

    public static Transaction open(TransactionContext parent) {
        if (parent == null)
            return openRoot();
        if (parent != current)
            throw new IllegalStateException("Nested transactions open only on the innermost open transaction");
        return current = new Transaction((Transaction) parent);
    }

    @Override
    public int depth() {
        return depth;
    }

    Transaction parent() {
        return parent;
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (!closed)
            finish(false);
    }

    private void finish(boolean commit) {
        if (closed)
            throw new IllegalStateException("Transaction already closed");
        if (current != this)
            throw new IllegalStateException("Only the innermost open transaction can be closed");
        closed = true;
        current = parent;
        for (int i = journals.size() - 1; i >= 0; i--)
            journals.get(i).onClose(this, commit);
    }
}
