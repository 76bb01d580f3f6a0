/*
 * Wraps a ChartPart and manages textbox chains and the box's text settings. Links are not stored
 * as object references. getPreviousLinked and getNextLinked reuse a cached neighbour only while
 * isLinkable still connects it; otherwise they scan the document's shapes again. For shape type 0,
 * a chain number is kept in the head's height level and in each follower's temp depth value, and
 * the temp index gives the follower's position. Other types store the next shape's id in the
 * source's raw width code. linkNext validates and writes these values, and a null target splits
 * the chain through balanceColumns.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.SparseArray;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 Wraps the Textbox attributes for a shape, holds a reference to the shape, and implements operations on textboxes.
 */
public class LinkedTextbox {
    //region Ctors
    private LinkedTextbox previous;
    private LinkedTextbox next;
    private ChartPart shape;
    LinkedTextbox(ChartPart shape) { this.shape = shape; }
    //endregion

    //region Previous and next
    /// <summary>
/// Gets the textbox that is logically before.
/// </summary>
    public LinkedTextbox getPreviousLinked() {
        // When previous is null or no longer linked, the document is scanned and the first shape
        // that links to this one is cached. If no shape does, null is cached and returned.
        if (!isLinkCandidate(previous, this)){
            previous = null;
            for (ChartPart shp : new TypedItemList(getShape().getDocument())) {
                if (isLinkable(shp, getShape())){
                    previous = shp.getTextbox();
                    break;
                }
            }
        }
        return previous;
    }

    /// <summary>
/// Gets the textbox that is logically after.
/// </summary>
    public LinkedTextbox getNextLinked() {
        // As for previous, the first shape in document order that this shape links to becomes the
        // cached next.
        if (!isLinkCandidate(this, next)){
            // The link might be broken, iterate since before assuming it's not there.
            next = null;
            for (ChartPart shp : new TypedItemList(getShape().getDocument())) {
                if (isLinkable(getShape(), shp)){
                    next = shp.getTextbox();
                    break;
                }
            }
        }
        return next;
    }

    /// <summary>
/// Links the given textbox after this one, or breaks the forward link when it is null.
/// </summary>
    public void linkNext(LinkedTextbox target) {
        // A null target does more than drop next: balanceColumns cuts the whole chain after this
        // box.
        if (target == null) {
            balanceColumns();
            return;
        }
        // linkTo throws IllegalArgumentException carrying validateLink's message when the link is
        // refused.
        linkTo(target);
    }
    //endregion

    //region Properties
        public ChartPart getShape() { return shape; }
        /**
         * The layout index is read from the font size attribute slot, and getOrdinal returns this
         * same value.
         */
        final int getLayoutIndex() { return shape.getAttributes().getFontSize(); }

        public int getColumnCount() {
            return shape.getAttributes().getPrecision();
        }

        public void setColumnCount(int count) {
           shape.getAttributes().setPrecision(count);
        }

        public double getSpacing() {
            return shape.getAttributes().getWidth();
        }

        public void setSpacing(double spacing) {
            shape.getAttributes().setMinimum(spacing);
        }

        public double getMargin() {
            return shape.getAttributes().getHeightRatio();
        }

        public void setMargin(double value) {
            shape.getAttributes().setMaximum(value);
        }

        public double getPadding() {
            return shape.getAttributes().getScaleX();
        }

        public void setPadding(double value) {
            shape.getAttributes().setScaleX(value);
        }

        public double getGutter() {
            return shape.getAttributes().getScaleY();
        }

        public void setGutter(double v) {
            shape.getAttributes().setScaleY(v);
        }

        public int getOrdinal() {
            return this.getLayoutIndex();
        }

        final void setOrdinal(int value) {
            shape.getAttributes().setRowIndex(value);
        }

        public boolean isRtl() {
            return shape.getAttributes().isLocked();
        }

        public void setRtl(boolean value) {
            shape.getAttributes().setWrapped(value);
        }

        public int getStartIndex() {
            return shape.getAttributes().getCount();
        }

        public void setStartIndex(int value) {
            shape.getAttributes().setOrientation(value);
        }

        /**
         * How the text wraps in the box (MS-ODRAW WrapText, property 133): 0 square, 1 by points,
         * 2 none, 3 top and bottom, 4 through.
         */
        public void setWrapMode(int mode) {
            shape.setProperty(133, mode);
        }

        /** The internal left margin in points (property 129, dxTextLeft, stored in EMU). */
        public void setLeftInset(double points) {
            shape.setProperty(129, toEmu(points));
        }

        /** The internal top margin in points (property 130, dyTextTop, stored in EMU). */
        public void setTopInset(double points) {
            shape.setProperty(130, toEmu(points));
        }

        /** The internal right margin in points (property 131, dxTextRight, stored in EMU). */
        public void setRightInset(double points) {
            shape.setProperty(131, toEmu(points));
        }

        /** The internal bottom margin in points (property 132, dyTextBottom, stored in EMU). */
        public void setBottomInset(double points) {
            shape.setProperty(132, toEmu(points));
        }

        /**
         * One point is 12700 EMU, so 1.5 points becomes 19050. The result is rounded to the
         * nearest EMU and boxed for setProperty.
         */
        private static Integer toEmu(double points) {
            return (int) Math.round(points * 12700.0);
        }
    //endregion
    //region Linked textboxes util
    static boolean isLinkable(ChartPart source, ChartPart target){
        // Tells whether target directly follows source. Both shapes must have the same type. A
        // source that has a document needs the target to be in that document. For type 0, a head
        // with height level h needs a follower with temp depth h at index 1. A member of chain d
        // at index i needs depth d and index i + 1, so depth 7, index 2 is followed by depth 7,
        // index 3. A source with neither value is in no chain.
        if (source.getShapeType() != target.getShapeType()) return false;
        if (source.getDocument() != null && source.getDocument() != target.getDocument()) return false;
        if (source.getShapeType() == 0){
            int height = source.getHeightLevel();
            int depth = source.getTempDepthValue();
            if (height <= 0 && depth <= 0) return false;
            int targetDepth = height > 0 ? height : depth;
            int targetIndex = height > 0 ? 1 : source.getTempIndexValue() + 1;
            return target.getTempDepthValue() == targetDepth && target.getTempIndexValue() == targetIndex;
        }
        // Other shape types link when the source's next-shape id (hspNext, 138) is the target's id.
        return source.getRawWidthCode() == target.getShapeId();
    }

    /**
     * Callers always pass this as one side, so only the cached neighbour can be null. A null
     * neighbour gives false and causes a rescan.
     */
    private static boolean isLinkCandidate(LinkedTextbox first, LinkedTextbox second){
        if (Preconditions.exactlyOneNull(first, second)) return false;
        return isLinkable(first.getShape(), second.getShape());
    }

    /**
     * Gives the textbox of the shape's parent, or null at the top. The parent is cast to
     * ChartPart.
     */
    private static LinkedTextbox linkOf(ChartPart shp){
        if (shp.getParentVb() == null) return null;
        return ((ChartPart) shp.getParentVb()).getTextbox();
    }

    /**
     * True when exactly one of the two shapes lies under an ancestor of the given type.
     */
    private boolean differsInStory(ShapeBase other, int type){
        return (shape.getAncestorOfType(type) != null) != (other.getAncestorOfType(type) != null);
    }

    /**
     * Returns an error message, or an empty string when the link is allowed. For type 0 the same
     * checks run again on both shapes' parents, level by level, until either side has no parent.
     * This matches linkTo, which links those parents as well.
     */
    private String validateLink(LinkedTextbox target){
        LinkedTextbox source = this;
        do {
            ChartPart sourceShape = source.shape;
            ChartPart targetShape = target.getShape();
            if (source.shape == null || target.getShape() == null) return "Invalid target textbox.";
            if (source.shape.getShapeId() == targetShape.getShapeId()) return "Invalid target textbox.";
            if (sourceShape.getDocument() == null || sourceShape.getDocument() != targetShape.getDocument()){
                return "Parent document of the linked textboxes must be the same.";
            }
            if (!canStoreText(sourceShape)) return "Please, make sure both shapes are able to store a text.";
            if (!canStoreText(targetShape)) return "Please, make sure both shapes are able to store a text.";
            String s = targetShape.getText();
            // A target holding only an empty string or a single \r counts as empty; any other text
            // is refused.
            if (!StringUtils2.equalsNullSafe(s, "") && !"\r".equals(s)){
                return "Target textbox must be empty.";
            }
            if (sourceShape.getShapeType() != targetShape.getShapeType()){
                return "Source and target textboxes must use the same markup language (DML/VML).";
            }
            if (source.getNextLinked() != null) return "This textbox already has a link.";
            if (target.getPreviousLinked() != null){
                return "Target textbox must not be a part of another linked chain.";
            }
            if (source.differsInStory(targetShape, 3) || source.differsInStory(targetShape, 4)){
                return "Different story types of textboxes.";
            }

            // Only type 0 goes on to check the parents.
            if (source.shape.getShapeType() != 0) return "";
            source = linkOf(sourceShape);
            target = linkOf(targetShape);

        } while (source != null && target != null);
        return "";
    }

    private static boolean canStoreText(ShapeBase shp){
        return shp.getShapeCode() == 202 || shp.hasTextStorage();
    }

    private void linkTo(LinkedTextbox target){
        String error = validateLink(target);
        if (StringUtils3.isNotEmpty(error)) throw new IllegalArgumentException(error);
        ChartPart sourceShape = shape;
        ChartPart targetShape = target.getShape();
        // For type 0 the target joins the source's chain. If the source is a head, the target gets
        // index 1. If the source is a member at index i, the target gets index i + 1. If the
        // source is in no chain, it becomes a head under a fresh document shape id: with id 12,
        // the source depth value is 12 and the target gets temp depth 12 and index 1.
        if (sourceShape.getShapeType() == 0){
            int height = shape.getHeightLevel();
            int depth = shape.getTempDepthValue();
            if (height > 0){
                targetShape.setTempDepthValue(height);
                targetShape.setTempIndexValue(1);
            } else if (depth > 0){
                targetShape.setTempDepthValue(depth);
                targetShape.setTempIndexValue(shape.getTempIndexValue() + 1);
            } else {
                int id = shape.getDocument().nextShapeId();
                shape.setDepthValue(id);
                targetShape.setTempDepthValue(id);
                targetShape.setTempIndexValue(1);
            }
            targetShape.markLayoutDirty();
            {
                // When both shapes have parents, the parent textboxes are linked too, through
                // linkNext, which recurses up the tree.
                LinkedTextbox sourceParent = linkOf(sourceShape);
                LinkedTextbox targetParent = linkOf(targetShape);
                if(sourceParent != null && targetParent != null){
                    sourceParent.linkNext(targetParent);
                }
            }
        } else {
            // Other types record the link by writing the target's shape id into the source's hspNext.
            sourceShape.setRawWidthCode(targetShape.getShapeId());
        }
    }

    /**
     * Makes shapes[first..last] a chain of their own. A single shape loses all chain values.
     * Otherwise the first shape becomes head under a fresh id and gets an empty StyledBox if it
     * has no text storage. The others take that id as temp depth with indices 1, 2, and so on. For
     * example, first 3 and last 5 give shape 4 index 1 and shape 5 index 2.
     */
    private void assignColumns(SparseArray<ShapeBase> shapes, int first, int last){
        if (first == last){
            ShapeBase source = (shapes.get(first));
            source.setDepthValue(0);
            source.setTempDepthValue(0);
            source.setTempIndexValue(0);
            return;
        }
        int id = shape.getDocument().nextShapeId();
        ShapeBase source = (shapes.get(first));
        source.setDepthValue(id);
        source.setTempDepthValue(0);
        source.setTempIndexValue(0);
        if (!source.hasTextStorage()){
            source.appendChild(new StyledBox(shape.getDocument()));
        }

        for (int i = 1; i <= last - first; i++){
            ShapeBase target = (shapes.get(first + i));
            target.setDepthValue(0);
            target.setTempDepthValue(id);
            target.setTempIndexValue(i);
        }
    }

    /**
     * Cuts the chain after this box. Members up to this box form one chain and the rest form
     * another, each renumbered by assignColumns. Then property 138 is cleared and the parent box,
     * if any, is split the same way.
     */
    public void balanceColumns(){
        if (shape.getShapeType() == 0){
            SparseArray<ShapeBase> shapes = new SparseArray<ShapeBase>();
            // A head's chain number is its height level; a follower's is its temp depth.
            int index = shape.getHeightLevel() > 0 ? shape.getHeightLevel() : shape.getTempDepthValue();
            // A shape in no chain has nothing to split.
            if (index <= 0) return;
            for (ChartPart shp : new TypedItemList(shape.getDocument())){
                if (shp.getTempDepthValue() != index && shp.getHeightLevel() != index) continue;
                // Members are keyed by their chain position, with the head at key 0.
                shapes.add(shp.getHeightLevel() > 0 ? 0 : (shp.getTempIndexValue()), shp);
            }
            // depth is this box's position. With 4 members and depth 1, positions 0 to 1 and 2 to
            // 3 become separate chains. If this box is last, nothing is split.
            int depth = shape.getHeightLevel() > 0 ? 0 : shape.getTempIndexValue();
            if (shapes.size() <= depth + 1) return;
            assignColumns(shapes, 0, depth);
            assignColumns(shapes, depth + 1, shapes.size() - 1);
            shape.clearProperty(138);
            {
                ChartPart parent = (ChartPart) shape.getParentVb();
                if(parent != null){
                    parent.getTextbox().balanceColumns();
                }
            }
        } else {
            // For other types the forward link lives only in property 138, so clearing it breaks
            // the link.
            shape.clearProperty(138);
        }
    }
    //endregion
}
