package app.core;

/**
 * The transform side of nested graphics containers: opening a scope saves the current world
 * transform and returns a mark of it; closing restores from the mark, composed with the transform
 * of the typed scopes still open around it.
 */
interface Index {

    /** A saved transform state. */
    interface Mark {
        /** The transform the scope added (identity for a plain scope). */
        FloatMatrix getMatrix();
    }

    /** Saves the transform for a plain scope (Save). */
    Mark openScope();

    /** Saves the transform for a typed scope (BeginContainer) that maps by the given matrix. */
    Mark openTransformedScope(FloatMatrix transform);

    /** Restores the transform saved in the mark, inside the given transform of the enclosing typed scopes. */
    void closeScope(Mark mark, FloatMatrix enclosing);
}
