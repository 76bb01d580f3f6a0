/*
 * Tracks a stack of open scopes, each pairing an index mark with a store mark. begin and
 * beginTyped push an entry of type 0 or 1. end and endTyped pop back to the last entry with that
 * id and type, then close it in the index and store. These receive the matrices and ids gathered
 * from the typed entries still open.
 */
package app.core;

final class NestedScopeBuilder {
	private ReverseStack<ScopeEntry> scopes = new ReverseStack<>();
	private Store store;
	private Index index;

	public NestedScopeBuilder(Store store, Index index) {
		this.store = store;
		this.index = index;
	}

	/**
	 * Unions the store ids of every remaining type 1 entry, starting from the empty filter.
	 */
	private IdList buildLocationList() {
		IdList l = EmptyFilter.getInstance();
		for (ScopeEntry e : scopes)
			if (e.getType() == 1)
				l = l.union(e.getStoreMark().getIds());
		return l;
	}

	/**
	 * Concatenates the matrix of every remaining type 1 entry. The entry being closed is already
	 * popped, so it is left out.
	 */
	private FloatMatrix buildIndexTable() {
		FloatMatrix m = new FloatMatrix();
		for (ScopeEntry e : scopes)
			if (e.getType() == 1)
				m.concat(e.getIndexMark().getMatrix(), 0);
		return m;
	}

	/**
	 * Returns null when no entry matches, and then leaves the stack as it was.
	 */
	private ScopeEntry removeMatching(int id, int t) {
		ScopeEntry l = null;
		// Find last matching entry.
		for (ScopeEntry e : scopes)
			if (e.getId() == id && e.getType() == t)
				l = e;
		if (l == null)
			return null;
		// Pop the scopes stack to remove last match entry and all following
		// (unbalanced) entries.
		while (scopes.size() > 0) {
			ScopeEntry e = scopes.pop();
			if (e == l)
				return e;
		}
		return null;
	}

	private void commit(int id, int t) {
		ScopeEntry e = removeMatching(id, t);
		if (e == null)
			// Ignore attempt to end entry that was never opened.
			return;
		// The index and store are closed only after removal, so the aggregates describe the
		// enclosing scopes.
		index.closeScope(e.getIndexMark(), buildIndexTable());
		store.closeScope(e.getStoreMark(), buildLocationList());
	}

	public final void endTyped(int id) {
		commit(id, 1);
	}

	public final void end(int id) {
		commit(id, 0);
	}

	public final void begin(int id) {
		ScopeEntry e;
		e = new ScopeEntry(id, 0, index.openScope(), store.openScope());
		scopes.push(e);
	}

	public final void beginTyped(int id, FloatMatrix t) {
		ScopeEntry e;
		e = new ScopeEntry(id, 1, index.openTransformedScope(t), store.openTypedScope());
		scopes.push(e);
	}

}
