/*
 * Wraps an Anchor target as a text run in the layout tree. It exposes the anchor's field text and
 * lets a visitor handle the node only when the target really is an Anchor. It also decides whether
 * the field is shown, and caches a value encoded from the target's outer start. The visibility
 * check walks the chain of block boxes that follows the column's table, climbing through nested
 * column bodies.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.PointPacker;

final class FieldCodeNode extends TextRunBase {
    FieldCodeNode(LayoutEntity parent) {
        super(parent);
    }

    /**
     * The target is cast to Anchor without a check. accept only dispatches Anchor targets, so
     * visitor code reaching this call holds one.
     */
    final String getFieldCode() {
        return ((Anchor) getTarget()).getFieldText();
    }

    /**
     * Returns false for any kind other than 2. Returns true when the parent handler is not
     * collapsible or the visitor's node is not a ModeMarker. Mode 2 shows the field and mode 0
     * hides it; any other mode falls through to the box walk below.
     */
    final boolean isFieldVisible(SourceData visitor) {
        if (!isFieldTypeValid()) {
            return false;
        }
        if (!getTarget().getParentHandler().isCollapsible()) {
            return true;
        }
        ModeMarker marker = (ModeMarker) Casts.cast(visitor.getNode(), ModeMarker.class);
        if (marker == null) {
            return true;
        }
        if (marker.getMode() == 2) {
            return true;
        }
        if (marker.getMode() == 0) {
            return false;
        }
        marker.getMode();
        // From here the parent handler is treated as a ColumnLayout2. Its layout kind is the key
        // looked up in each body's entry map.
        ColumnLayout2 column = (ColumnLayout2) getTarget().getParentHandler();
        int entry = column.getLayoutKind();
        BlockBox startBox = column.getTable();
        TextColumnLayout firstParentBody = (TextColumnLayout) startBox.getContainer();
        column.getCell();
        BlockBox firstBox = null;
        if (startBox.getLastChild() != null) {
            ((BlockNode2) startBox.getLastChild()).flush();
        }
        // firstBox becomes the last child of the table's own body when that body holds an entry
        // for this kind. It stays null otherwise, and the walk then takes it from a later body.
        if (firstParentBody.getEntryMap().getOrCreate(null, entry, false) != null) {
            firstBox = (BlockBox) firstParentBody.getLastChild();
        }
        // When the table is itself that last box, no following box needs checking.
        if (firstBox == startBox) {
            return true;
        }
        // The walk starts at the box after the table and ends only through one of the returns
        // inside the loop.
        BlockBox iRides = (BlockBox) startBox.getNextNode();
        TextColumnLayout topBody = firstParentBody;
        while (true) {
            // When the box sits in another body, topBody climbs parents until its parent is the
            // box's container. Any body passed on the way that holds an entry for the kind makes
            // the field visible.
            if (iRides.getContainer() != topBody) {
                while (iRides.getContainer() != topBody.getParentNode()) {
                    topBody = (TextColumnLayout) topBody.getParentNode();
                    if (topBody.getEntryMap().getOrCreate(null, entry, false) != null) {
                        return true;
                    }
                }
                iRides.getContainer();
                // topBody then steps down to the box's own container, and firstBox is taken from
                // it if none has been found yet.
                topBody = (TextColumnLayout) iRides.getContainer();
                if (firstBox == null) {
                    if (topBody.getEntryMap().getOrCreate(null, entry, false) != null) {
                        firstBox = (BlockBox) topBody.getLastChild();
                    }
                }
            }
            // A box whose left side belongs to a handler of the same layout kind, met before
            // firstBox, hides the field.
            LayoutEntity layoutBlock = iRides.getLeftSide();
            if (layoutBlock != null && layoutBlock.getParentHandler().getLayoutKind() == entry) {
                StoryEntryCache.findEntry((TextColumnLayout) iRides.getContainer(), entry, false);
                StoryEntryCache.findEntry(firstParentBody, entry, false);
                return false;
            }
            if (iRides == firstBox) {
                return true;
            }
            iRides = (BlockBox) iRides.getNextNode();
        }
    }

    final boolean isFieldTypeValid() {
        return ((Anchor) getTarget()).getKind() == 2;
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        if (getTarget() instanceof Anchor) {
            visitor.visitFieldCodeNode(this);
        }
    }

    /**
     * Computed once: the outer start is packed with 0 and encoded. After lengthCached is set,
     * later calls return the stored value without reading the target again.
     */
    @Override
    final long getCachedValue() {
        if (!this.lengthCached) {
            this.cachedValue = CoordinateCodec.encode(PointPacker.pack(getTarget().getOuterStart(), 0));
            this.lengthCached = true;
        }
        return this.cachedValue;
    }
}
