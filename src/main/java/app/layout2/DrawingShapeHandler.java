/*
 * Turns legacy drawing-object keywords from a tokenized stream into shape properties and geometry
 * on one ShapeBase. Position, size and colour components are buffered in fields by onStart and
 * only written to the shape when flushPending meets destination 101, where applyColors and
 * applyPlacement run, or the shape is removed if no shape-type keyword was seen. Destination 102
 * is kept in this handler by selectChild; onElement then opens a nested shape and sets
 * ignoreShape, so that keywords go to the base class until flushPending closes destination 102.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.StringIndexMap2;

/**
 * Applies legacy RTF drawing object keywords to a {@link ShapeBase}.
 */
final class DrawingShapeHandler extends TextRunBuilder2 {

    /**
     * The case numbers in onStart are the positions indexOf returns for this table, so reordering
     * entries changes which keyword sets which property.
     */
    private static final StringIndexMap2 rtfShapeKeywords = new StringIndexMap2("", "",
            "\\dpxsize", "\\dpysize", "", "\\dplinesolid", "\\dplinedado", "\\dplinedadodo",
            "\\dplinedash", "\\dplinedot", "\\dpfillpat", "\\dplinecor", "\\dplinecog",
            "\\dplinecob", "", "", "", "\\dplinew", "\\dplinehollow", "\\dpline",
            "\\dprect", "\\dproundr", "\\dpellipse", "");

    /**
     * The shape all keywords are written to; its removal in flushPending is the only time the
     * handler drops it.
     */
    private ShapeBase shape;
    /**
     * True between onElement and flushPending for destination 102; while set, onStart hands every
     * keyword to the base class.
     */
    private boolean ignoreShape;
    /**
     * Set by any of the five shape-type cases; without it flushPending removes the shape instead
     * of placing it.
     */
    private boolean hasShapeType;
    /**
     * Geometry values already divided by 20, applied to the shape only by applyPlacement.
     */
    private double shapeLeft;
    private double shapeTop;
    private double shapeWidth;
    private double shapeHeight;
    /**
     * Colour components collected across keywords and combined into one colour by applyColors.
     */
    private int fillR;
    private int fillG;
    private int fillB;
    private int lineR;
    private int lineG;
    private int lineB;

    public DrawingShapeHandler(DocumentModel model, ShapeBase shape) {
        super(model);
        this.shape = shape;
    }

    /**
     * Integer.MIN_VALUE is the no-match result of both parsers, so the token sets property 912 if
     * the first parser accepts it, else 914, else nothing.
     */
    private void applyLegacyValue(CssTokenBuffer buffer) {
        int value = ShapeNumbers.parse912(buffer.getStringValue());
        if (value != Integer.MIN_VALUE) {
            this.shape.setProperty(912, value);
        } else {
            value = ShapeNumbers.parse914(buffer.getStringValue());
            if (value != Integer.MIN_VALUE) {
                this.shape.setProperty(914, value);
            }
        }
    }

    /**
     * Placement is applied first, then the fill colour always; the line colour is written only
     * when property 443 holds Boolean true.
     */
    private void applyColors() {
        applyPlacement();
        shape.setProperty(448, Color2.rgb(fillR, fillG, fillB));
        if (shape.getPropertyObject(443) != null && (Boolean) shape.getPropertyObject(443)) {
            shape.setProperty(385, Color2.rgb(lineR, lineG, lineB));
        }
    }

    /**
     * A negative extent moves the origin back and stores the magnitude: top 100 with height -30
     * gives top 70 and height 30. Property 4096 records which axes were reversed: 2 for height, 1
     * for width, and the final check overwrites it with 3 when both were.
     */
    private void applyPlacement() {
        if (shapeHeight < 0) {
            shape.setSizeDouble4130(shapeTop + shapeHeight);
            shape.setHeight(-shapeHeight);
            shape.setProperty(4096, 2);
        } else {
            shape.setSizeDouble4130(shapeTop);
            shape.setHeight(shapeHeight);
        }
        if (shapeWidth < 0) {
            shape.setSizeDouble4129(shapeLeft + shapeWidth);
            shape.setWidth(-shapeWidth);
            shape.setProperty(4096, 1);
        } else {
            shape.setSizeDouble4129(shapeLeft);
            shape.setWidth(shapeWidth);
        }
        if (shapeWidth < 0 && shapeHeight < 0) {
            shape.setProperty(4096, 3);
        }
    }

    /**
     * Used for elements outside destination 102.
     */
    private void applyDefaultFill() {
        shape.setProperty(443, false);
        shape.setProperty(954, Boolean.TRUE);
    }

    /**
     * Clears property 443, so applyColors writes no line colour unless a later keyword sets it
     * again.
     */
    private void resetFillDefaults() {
        shape.setProperty(443, false);
        shape.setProperty(129, 0);
        shape.setProperty(131, 0);
        shape.setProperty(130, 0);
        shape.setProperty(132, 0);
    }

    @Override
    final void onStart(CssTokenBuffer buffer) {
        if (ignoreShape) {
            super.onStart(buffer);
            return;
        }
        switch (rtfShapeKeywords.indexOf(buffer.getStringValue())) {
            case 0:
                // Values are divided by 20, so 1440 becomes 72.0.
                shapeLeft = buffer.parseNumber() / 20.0;
                return;
            case 1:
                shapeTop = buffer.parseNumber() / 20.0;
                return;
            case 2:
                shapeWidth = buffer.parseNumber() / 20.0;
                return;
            case 3:
                shapeHeight = buffer.parseNumber() / 20.0;
                return;
            case 4:
                shape.setSizeCode4154(buffer.parseNumber());
                // The flag follows bit 8192 of the value just stored under 4154.
                shape.setFlag954(isFlagClear((Integer) shape.getPropertyValue(4154)));
                return;
            case 5:
                shape.setProperty(462, 0);
                return;
            case 6:
                shape.setProperty(462, 3);
                return;
            case 7:
                shape.setProperty(462, 4);
                return;
            case 8:
                shape.setProperty(462, 1);
                return;
            case 9:
                shape.setProperty(462, 5);
                return;
            case 10:
                shape.setProperty(443, true);
                return;
            case 11:
                fillR = buffer.parseNumber();
                return;
            case 12:
                fillG = buffer.parseNumber();
                return;
            case 13:
                fillB = buffer.parseNumber();
                return;
            case 14:
                lineR = buffer.parseNumber();
                return;
            case 15:
                lineG = buffer.parseNumber();
                return;
            case 16:
                lineB = buffer.parseNumber();
                return;
            case 17:
                shape.setProperty(459, CoordinateCodec.convert(buffer.parseNumber()));
                return;
            case 18:
                shape.setProperty(508, false);
                return;
            case 19:
                shape.setProperty(4155, 20);
                hasShapeType = true;
                return;
            case 20:
                shape.setProperty(4155, 1);
                hasShapeType = true;
                return;
            case 21:
                shape.setProperty(4155, 2);
                hasShapeType = true;
                return;
            case 22:
                shape.setProperty(4155, 3);
                hasShapeType = true;
                return;
            case 23:
                shape.setProperty(4155, 202);
                hasShapeType = true;
                return;
            // Tokens not found in the table are tried as legacy numeric values.
            default:
                applyLegacyValue(buffer);
        }
    }

    @Override
    final void onEnd(CssTokenBuffer buffer) {
        // Word art keeps its end token away from the base class while destination 102 is current.
        if (getDestination().getIndex() == 102 && shape.isWordArt()) {
            return;
        }
        super.onEnd(buffer);
    }

    @Override
    final void flushPending() {
        switch (getDestination().getIndex()) {
            case 101:
                // Colours and placement are applied only to top-level shapes that received a shape
                // type; the run is ended in every case.
                if (shape.isTopLevel() && hasShapeType) {
                    applyColors();
                }
                getContext().endRun();
                if (!hasShapeType) {
                    shape.remove();
                    this.document.warn(1, "Legacy drawing object is not supported.");
                }
                return;
            case 102:
                // Closes the nested shape opened in onElement and lets onStart handle keywords
                // again.
                getContext().endShape();
                ignoreShape = false;
                return;
            default:
                super.flushPending();
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 fe) {
        // Returning this keeps destination 102 inside the same handler and its buffered fields.
        if (fe.getIndex() != 102) {
            return super.selectChild(fe);
        }
        return this;
    }

    @Override
    final void onElement(CssTokenBuffer buffer) {
        if (getDestination().getIndex() != 102) {
            applyDefaultFill();
            return;
        }
        getContext().startShape();
        suspendTracking();
        resetFillDefaults();
        // A shape that has no type yet gets 202, the same value the last shape-type case assigns.
        if (shape.getPropertyObject(4155) == null) {
            shape.setFlag4155(202);
        }
        ignoreShape = true;
    }

    /**
     * Values outside -24576..31681 count as clear; inside, bit 8192 is tested, so 8192 gives false
     * and 0 gives true.
     */
    private static boolean isFlagClear(int i) {
        if (i > -24577 && i < 31682) {
            return ((short) i & 0xFFFF & 8192) == 0;
        }
        return true;
    }
}
