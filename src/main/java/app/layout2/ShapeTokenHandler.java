/*
 * Reads RTF shape keywords into a ShapeBase writer. onStart maps keywords to properties and stores
 * the four corner values. selectChild hands destination 92 to a ShapeInstanceReader and 106 to an
 * ObjectGroupHandler. When destination 89, 90 or 104 ends, flushPending applies the collected
 * bounds and instance data. Destination 99 brackets an inner shape: onElement starts it on the
 * context and sets inShape. While inShape is set and the writer is not special code, every start
 * token goes to the base builder. flushPending on 99 ends the shape and clears inShape.
 */
package app.layout2;

import app.core.LongOps;
import app.core.PointPacker;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class ShapeTokenHandler extends TextRunBuilder2 {
    private static final StringIndexMap2 shapeKeywords = new StringIndexMap2(
            "\\shplid",
            "\\shpleft",
            "\\shpright",
            "\\shptop",
            "\\shpbottom",
            "\\shpbxcolumn",
            "\\shpbxmargin",
            "\\shpbxpage",
            "\\shpbxignore",
            "\\shpbymargin",
            "\\shpbypara",
            "\\shpbypage",
            "\\shpbyignore",
            "\\shpz",
            "\\shpfblwtxt",
            "\\shpwr",
            "\\shpwrk",
            "\\shplockanchor",
            "\\defshp");

    /**
     * Created on the first destination 92 and reused afterwards; while it is null,
     * applyShapeProperties applies only the corner bounds.
     */
    private ShapeInstanceReader shapeState;
    /**
     * Set by onElement in destination 99 and cleared when destination 99 is flushed.
     */
    private boolean inShape;
    private ShapeBase writer;
    /**
     * Only a top-level handler may end the run in flushPending.
     */
    private boolean topLevel;
    /**
     * The corners start at 0, so a missing keyword leaves that coordinate at 0.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    ShapeTokenHandler(DocumentModel doc, ShapeBase writer, boolean topLevel) {
        super(doc);

        this.writer = writer;
        this.topLevel = topLevel;
        left = 0;
        right = 0;
        top = 0;
        bottom = 0;
    }

    /**
     * Tries parse912 first and then parse914; Integer.MIN_VALUE means no match. A token accepted
     * by both sets only 912, and a token accepted by neither leaves the writer unchanged.
     */
    private void applyNumericAttribute(CssTokenBuffer token) {
        int code = ShapeNumbers.parse912(token.getStringValue());
        if (code != Integer.MIN_VALUE) {
            writer.setProperty(912, code);
            return;
        }

        code = ShapeNumbers.parse914(token.getStringValue());
        if (code != Integer.MIN_VALUE) writer.setProperty(914, code);
    }

    private void applyShapeProperties() {
        // A top-level writer gets its bounds from the stored corners. A nested writer instead gets
        // flipped bounds from the instance reader, with width and height taken as differences.
        // Example: left 100, right 400 gives a width of 300.
        if (writer.isTopLevel()) ShapeBounds.setBoundsFromCorners(writer, left, top, right, bottom);

        ShapeInstanceReader state = shapeState;
        if (state == null) return;

        // Refreshes the reader before its values are read, so the getters below see the state
        // collected from its destination.
        state.refresh();

        if (writer.isPlaceholder()) {
            writer.setRawBounds(PointPacker.pack(state.getWidth(), state.getHeight()));
            writer.setPackedOffset(LongOps.fromInts(state.getX(), state.getY()));
        }

        if (!writer.isTopLevel())
            ShapeBounds.setFlippedBounds(writer, state.getLeft(), state.getTop(),
                    state.getRight() - state.getLeft(), state.getBottom() - state.getTop());

        // The image name goes under 4104 for the front layer and under 4103 otherwise; an empty or
        // absent name sets neither.
        if (StringUtils3.isNotEmpty(state.getImageName()))
            if (state.isFrontLayer())
                writer.getRunSource().setValue2(4104, state.getImageName());
            else writer.getRunSource().setValue2(4103, state.getImageName());

        ShapeDefaults.applyDefaults(writer.getRunSource());

        // A grouped shape gets 1980 set to TRUE only when it has no value yet, so an explicit
        // value is kept.
        if (writer.isGrouped() && !writer.getRunSource().hasProperty(1980))
            writer.setProperty(1980, Boolean.TRUE);
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        // Inside an inner shape with a writer that is not special code, the keyword table is
        // bypassed.
        if (inShape && !writer.isSpecialCode()) {
            super.onStart(token);
            return;
        }

        switch (shapeKeywords.indexOf(token.getStringValue())) {
            case 0:
                // The shape id is ignored for a special-code writer.
                if (!writer.isSpecialCode()) writer.setShapeId(token.parseNumber());
                break;
            case 1:
                left = token.parseNumber();
                break;
            case 2:
                top = token.parseNumber();
                break;
            case 3:
                right = token.parseNumber();
                break;
            case 4:
                bottom = token.parseNumber();
                break;
            // The \shpbx* keywords set property 912 to 2, 0 or 1, or delete it; the \shpby*
            // keywords below do the same for 914.
            case 5:
                writer.getRunSource().setValue2(912, 2);
                break;
            case 6:
                writer.getRunSource().setValue2(912, 0);
                break;
            case 7:
                writer.getRunSource().setValue2(912, 1);
                break;
            case 8:
                writer.getRunSource().delete(912);
                break;
            case 9:
                writer.getRunSource().setValue2(914, 0);
                break;
            case 10:
                writer.getRunSource().setValue2(914, 2);
                break;
            case 11:
                writer.getRunSource().setValue2(914, 1);
                break;
            case 12:
                writer.getRunSource().delete(914);
                break;
            case 13:
                writer.setSizeCode4154(token.parseNumber());
                break;
            case 14:
                break;
            case 15:
                // The value is applied only when the writer's depth value is non-zero.
                if (writer.getDepthValue() != 0) writer.setSizeCode4097(token.parseNumber());
                break;
            case 16:
                writer.setSizeCode4098(token.parseNumber());
                break;
            case 17:
                writer.setProperty(4099, true);
                break;
            case 18:
                break;
            // Any token not in the keyword table falls back to the 912/914 parsers.
            default:
                applyNumericAttribute(token);
                break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        // In destination 99 with a WordArt writer, the end token is kept from the base builder.
        if (getDestination().getIndex() != 99 || !writer.isWordArt()) super.onEnd(token);
    }

    @Override
    final void flushPending() {
        switch (getDestination().getIndex()) {
            case 89:
            case 90:
            case 104:
                applyShapeProperties();
                // The run ends only for a top-level writer that is not the document's background
                // shape and whose property 945 is false. It also does not end when a special-code
                // writer is in destination 104. Property 945 is the flag onElement sets while
                // tracking.
                if ((!writer.isSpecialCode() || getDestination().getIndex() != 104) && topLevel && writer != getDocument().getBackgroundShape() && !(Boolean) writer.getPropertyValue(945)) getContext().endRun();
                break;
            case 99:
                // Ending the inner shape clears inShape, so later start tokens use the keyword
                // table again.
                getContext().endShape();
                inShape = false;
                break;
            default:
                super.flushPending();
                break;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 fe) {
        switch (fe.getIndex()) {
            // Destinations 91 and 99 keep this handler, so their tokens reach onStart, onElement
            // and flushPending here.
            case 91:
            case 99:
                return this;
            case 92:
                if (shapeState == null) shapeState = new ShapeInstanceReader(document, writer);
                return shapeState;
            case 106:
                // For shape codes other than 202, writer must be a ChartPart or this cast
                // throws.
                if (writer.getShapeCode() != 202) return new ObjectGroupHandler(document, (ChartPart) writer);

                return new ObjectGroupHandler(document);
        }

        return super.selectChild(fe);
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        // While tracking is on, every element marks 945, which later stops flushPending from
        // ending the run.
        if (document.isTrackingEnabled()) writer.setProperty(945, true);

        if (getDestination().getIndex() != 99) {
            super.onElement(token);
            return;
        }

        // Starts the shape, suspends tracking, then sets inShape, so the tokens that follow are
        // routed to the base builder.
        getContext().startShape();
        super.suspendTracking();
        inShape = true;

        // Property 4155 defaults to 1 only when it has no value yet.
        if (writer.getPropertyObject(4155) == null) writer.setFlag4155(1);
    }
}
