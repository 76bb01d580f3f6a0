/*
 * Declares an abstract token cursor whose final helpers are built on the abstract accessors.
 * nextToken examines the current type and steps past a type-10 token with advance. Otherwise it
 * returns on one of the listed types, or when hasNext reports no more input.
 */
package app.core;

public abstract class LocaleInfo {
    public abstract int getIndex();

    public abstract int getType();

    private boolean skipSection() {
        int id;
        advance();
        if (getType() == 1 && !isEnd()) {
            id = getIndex();
            while (hasNext() && id < getIndex()) {
            }
        }
        if (getType() == 2) {
            return true;
        }
        return false;
    }

    public abstract boolean isEnd();

    public abstract boolean hasNext();

    public abstract String getText();

    public abstract boolean advance();

    public final void skip() {
        skipSection();
        hasNext();
    }

    public final int nextToken() {
        for (int c;;) {
            c = getType();
            if (c == 10) {
                advance();
                return getType();
            }
            if (c == 1 || 
                c == 2 || 
                c == 4 || 
                c == 12 || 
                c == 15 || 
                c == 9) {
                return c;
            }
            // Any other type is passed only through hasNext; the loop itself never calls advance
            // for it.
            if (!hasNext()) {
                return getType();
            }
        }
    }
}
