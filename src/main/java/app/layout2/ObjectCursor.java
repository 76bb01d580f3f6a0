/*
 * Exposes one value of an ObjectHost as a ShapePath. The StyleKey, built from the parsing index
 * and the owner's identity, supplies the kind, and every read or write of the value goes to the
 * owner under that kind.
 */
package app.layout2;

import java.util.ArrayList;

final class ObjectCursor
        implements ShapePath {
    private StyleKey state;
    private ObjectHost owner;

    public ObjectCursor(ObjectHost owner, int parsingIndex) {
        this.owner = owner;
        this.state = new StyleKey(parsingIndex, owner.getIdentity());
    }

    @Override
    public final LayoutItem2 getSelection() {
        return this.owner.getLayoutItem();
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void setLocked(boolean locked) {
    }

    @Override
    public final void setScale(float current) {
        // setScale is a plain alias for setValue, so scale writes change the owner's value while
        // getScale keeps returning positive infinity.
        setValue(current);
    }

    @Override
    public final float getScale() {
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public final float getStep() {
        // getStep, getValue and getMaximum all read the same owner value for this kind.
        return getMaximum();
    }

    @Override
    public final ParentSyncChange getFill() {
        return null;
    }

    @Override
    public final ArrayList<AbstractShape> getSegments() {
        return new ArrayList<>();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isClosed() {
        return false;
    }

    @Override
    public final int getType() {
        return this.state.getKind();
    }

    @Override
    public final StyleKey getShape() {
        return this.state;
    }

    @Override
    public final float getValue() {
        return getMaximum();
    }

    @Override
    public final void setValue(float value) {
        this.owner.setValue(this.state.getKind(), value);
    }

    @Override
    public final float getMaximum() {
        return this.owner.getValue(this.state.getKind());
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void reset() {

        // reset asks the owner to flush rather than changing this cursor's own state.
        this.owner.flush();
    }

    @Override
    public final void reset3() {
    }
}
