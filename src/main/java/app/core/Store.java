package app.core;

/**
 * The clip side of nested graphics containers (EMF+ Save/Restore, BeginContainer/EndContainer):
 * opening a scope saves the current clip state and returns a mark of it; closing restores from
 * the mark, combined with the clip of the typed scopes still open around it.
 */
interface Store {

    /** A saved clip state. */
    interface Mark {
        /** The clip saved in the mark. */
        IdList getIds();
    }

    /** Saves the clip for a plain scope (Save). */
    Mark openScope();

    /** Saves the clip for a typed scope (BeginContainer), which starts unclipped. */
    Mark openTypedScope();

    /** Restores the clip saved in the mark, inside the given clip of the enclosing typed scopes. */
    void closeScope(Mark mark, IdList enclosing);
}
