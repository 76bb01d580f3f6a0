/*
 * Shape element of object type 11 that carries a map of named OPC parts, a snapshot part and an
 * int index. It exposes the base element's shape info, bounds and flags under content-part names.
 * Its ContentProvider members are placeholders: setters discard their argument, getSettings and
 * getStyle build a new object on each call, and getBody returns null.
 */
package app.layout2;

import app.core.OpcPart;
import java.util.HashMap;

final class StyleState2 extends ShapeElement implements ContentProvider
{
    /**
     * Created empty in the constructor. getStyleMap returns this same map, so callers fill it
     * directly.
     */
    private HashMap<String, OpcPart> styleMap;
    private OpcPart snapshot;
    private int index;

    public StyleState2() {
        this.styleMap = new HashMap<String, OpcPart>();
    }

    @Override
    public final void setSettings(final LayoutBox3 layoutBox3) {
    }

    /**
     * Returns a fresh PathCommand each call, so changes to the result are not kept.
     */
    @Override
    public final LayoutBox3 getSettings() {
        return new PathCommand();
    }

    @Override
    public final void setBody(final StyleSet styleSet) {
    }

    @Override
    public final StyleSet getBody() {
        return null;
    }

    @Override
    public final void setStyle(final ChartProperties chartProperties) {
    }

    @Override
    public final ChartProperties getStyle() {
        return new ChartProperties();
    }

    final int getIndex() {
        return this.index;
    }

    final void setIndex(final int index) {
        this.index = index;
    }

    final OpcPart getSnapshot() {
        return this.snapshot;
    }

    final void setSnapshot(final OpcPart snapshot) {
        this.snapshot = snapshot;
    }

    final HashMap<String, OpcPart> getStyleMap() {
        return this.styleMap;
    }

    /** The non-visual properties (w14:nvContentPartPr, holder kind 5); the element's shape info. */
    final ItemBase getShapeTree() {
        return this.getShapeInfo();
    }

    final void setShapeTree(final ItemBase value) {
        this.setShapeInfo(value);
    }

    /** The transform (w14:xfrm) of the content part; the element's bounds. */
    final ShapeGeometry2 getTransform() {
        return this.getBounds();
    }

    final void setTransform(final ShapeGeometry2 value) {
        this.setBounds(value);
    }

    /** The extensions (w14:extLst) of the content part; kept in the element's part list. */
    final app.core.ChildList<DocumentPart> getExtensions() {
        return this.getFlags();
    }

    /** Sets the extensions read from w14:extLst. */
    final void addFrame(final app.core.ChildList<DocumentPart> extensions) {
        this.setFlags(extensions);
    }

    @Override
    final int getObjectType() {
        return 11;
    }

    /**
     * The base clone is cast back to StyleState2 and given the result of snapshot.copy() instead
     * of this instance's snapshot reference. The style map and index are left as the base clone
     * sets them.
     */
    @Override
    final ShapeElement cloneDeep(final boolean b, final PairVisitor pairVisitor) {
        final StyleState2 styleState2 = (StyleState2)super.cloneDeep(b, pairVisitor);
        styleState2.snapshot = this.snapshot.copy();
        return styleState2;
    }
}
