/*
 * Carries the rendering state of one node as a set of properties that its interfaces require: an
 * int kind code and a group of object references, including a list of child parts. Every interface
 * method only stores or returns a field. copy is the only method with logic: it clones the object
 * and then replaces most non-null reference fields with their own copies, so the result can be
 * changed largely apart from the source.
 */
package app.layout2;

import app.core.ChildList;

final class ParseContext2 implements RenderState2, ContentProvider, Cloneable {
    @Override
    public final StyleSet getBody() {
        return parentNode;
    }

    @Override
    public final int getAlpha() {
        return nodeKind;
    }

    @Override
    public final void setSettings(LayoutBox3 container) {
        sourceState = container;
    }

    @Override
    public final ShapeGeometry2 getRegion() {
        return position;
    }

    @Override
    public final void setPalette(CustomGeometry data) {
        listData = data;
    }

    @Override
    public final ChartProperties getStyle() {
        return fence;
    }

    @Override
    public final void setBody(StyleSet set) {
        parentNode = set;
    }

    @Override
    public final ChildList<DocumentPart> getListeners() {
        return items;
    }

    @Override
    public final void setListeners(ChildList<DocumentPart> itemsList) {
        items = itemsList;
    }

    @Override
    public final void setRegion(ShapeGeometry2 posX) {
        position = posX;
    }

    @Override
    public final GraphicsState3 getTheme() {
        return tail;
    }

    // ---------- 基础字段 ----------
    private ChildList<DocumentPart> items;
    private ShapeGeometry2 position;
    private CustomGeometry listData;
    private StyleSet parentNode;

    @Override
    public final void setAlpha(int type) {
        nodeKind = type;
    }

    @Override
    public final void setTheme(GraphicsState3 writer) {
        tail = writer;
    }

    @Override
    public final StyleSnapshot getLayout() {
        return meta;
    }

    @Override
    public final LayoutBox3 getSettings() {
        return sourceState;
    }

    @Override
    public final void setLayout(StyleSnapshot styleInfo) {
        meta = styleInfo;
    }

    @Override
    public final StyleCollection2 getFormat() {
        return reference;
    }

    @Override
    public final CustomGeometry getPalette() {
        return listData;
    }

    // ---------- 扩展字段 ----------
    private int nodeKind = 255;
    private GraphicsState3 tail;
    private StyleSnapshot meta;
    private StyleCollection2 reference;
    private LayoutBox3 sourceState;

    @Override
    public final void setFormat(StyleCollection2 parentRules) {
        reference = parentRules;
    }

    @Override
    public final void setStyle(ChartProperties parentFences) {
        fence = parentFences;
    }

    // ---------- copy方法 ----------
    final ParseContext2 copy() {
        // Object.clone makes a shallow copy, so every reference in result still points at this
        // object's values until the steps below replace it. The int kind code needs no further
        // work.
        ParseContext2 result = (ParseContext2) cloneSelf();

        if (position != null) {
            result.position = position.copy();
        }
        if (listData != null) {
            result.listData = listData.copy();
        }
        if (meta != null) {
            result.meta = meta.copy();
        }
        if (parentNode != null) {
            result.parentNode = parentNode.copy();
        }
        if (reference != null) {
            result.reference = reference.copy();
        }
        if (fence != null) {
            result.fence = fence.copy();
        }
        if (sourceState != null) {
            // The settings field is treated differently from the other fields. The clone takes the
            // value of getContainer() on the source's settings instead of a copy of the settings
            // object itself.
            result.sourceState = sourceState.getContainer();
        }
        if (tail != null) {
            result.tail = tail.copy();
        }
        if (items != null) {
            // The child list is duplicated through ListHolder.copyItems, not through a copy method
            // on the list.
            result.items = ListHolder.copyItems(items);
        }
        return result;
    }

    private Object cloneSelf() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here. The checked
            // exception is wrapped only so that copy needs no throws clause.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private ChartProperties fence;
}
