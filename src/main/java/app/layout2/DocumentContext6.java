/*
 * Holds the layout state for one document: a StatsHolder and a VmlShape given to the constructor,
 * plus a set of helpers built from them, several of which receive this context itself. Callers
 * reach the helpers through getters, along with the shape's document root, style name, wrap info
 * and text info. Layout passes append flow-algorithm handlers and shape text layouts to two lists
 * held here. The size getters unpack the two floats packed into the StatsHolder's time value, then
 * either divide or round them.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;

final class DocumentContext6 {
    private  StatsHolder state;
    private  VmlShape session;
    private  ChartPart ownerContext;
    private  DrawList frameHandler;
    private  SmartArtTransformer paragraphHandler;
    private  VisibilityCache imageHandler;
    private  LayoutLogger listContext;
    private  ElementStyler sheetFactory;
    private  NodeSequenceFilter styleBuilder;
    private  TransitionNavigator styleTable;
    private  FunctionEvaluator textHandler;
    // Flow-algorithm elements, in the order their layout ran (each layout pass adds the element again).
    private final java.util.ArrayList<ElementHandler> handlers = new java.util.ArrayList<>();

    /**
     * Order matters where one helper is built from another: styleTable must be assigned before
     * styleBuilder is built around it. ElementStyler, FunctionEvaluator, DrawList,
     * SmartArtTransformer and VisibilityCache receive this context before the constructor ends, so
     * reordering the assignments changes which fields are already set when each of them is built.
     */
    public DocumentContext6(StatsHolder mReader, VmlShape document) {
        this.state = mReader;
        session = document;
        sheetFactory = new ElementStyler(this);
        styleTable = new TransitionNavigator(session.getDataHolder());
        styleBuilder = new NodeSequenceFilter(styleTable);
        textHandler = new FunctionEvaluator(this);
        // ownerContext wraps the same node that getRootNode returns, created with flag byte 0.
        ownerContext = new ChartPart(session.getDocument().getDocument(), (byte) 0);
        frameHandler = new DrawList(this);
        paragraphHandler = new SmartArtTransformer(this);
        imageHandler = new VisibilityCache(this);
        listContext = new LayoutLogger();
    }

    /**
     * Returns the list itself rather than a copy, so entries added through it are what later
     * readers of this context see.
     */
    final java.util.ArrayList<ElementHandler> getHandlers() {
        return handlers;
    }

    /**
     * Shape text bodies, in the order their layout ran; like handlers, each layout pass registers
     * the text layout again.
     */
    static final class TextLayoutListener {
        private final java.util.ArrayList<ShapeTextLayout> layouts = new java.util.ArrayList<>();

        final void register(ShapeTextLayout layout) {
            layouts.add(layout);
        }

        final java.util.ArrayList<ShapeTextLayout> getLayouts() {
            return layouts;
        }
    }

    private final TextLayoutListener listener = new TextLayoutListener();

    final TextLayoutListener getListener() {
        return listener;
    }

    public final DocumentNode2 getRootNode() {
        return session.getDocument().getDocument();
    }

    public final String getName() {
        return session.getShapeInfo2().getStyleName();
    }

    public final VisibilityCache getImageHandler() {
        return imageHandler;
    }

    public final SmartArtTransformer getParagraphHandler() {
        return paragraphHandler;
    }

    public final DrawList getFrameHandler() {
        return frameHandler;
    }

    public final LayoutLogger getListContext() {
        return listContext;
    }

    public final ChartPart getOwnerContext() {
        return ownerContext;
    }

    public final FunctionEvaluator getTextHandler() {
        return textHandler;
    }

    public final NodeSequenceFilter getStyleBuilder() {
        return styleBuilder;
    }

    public final ElementStyler getSheetFactory() {
        return sheetFactory;
    }

    public final ListStyle getStyleSet() {
        return session.getWrapInfo();
    }

    public final ShapeData getFontFaces() {
        return session.getTextInfo();
    }

    public final VmlShape getSession() {
        return session;
    }

    public final ElementContext4 getTransform() {
        return state.getOwner();
    }

    public final long getSizeMm() {
        // The time value packs two floats: its low 32 bits hold the width's float bits, and
        // FloatPacker.highFloat reads the other. Each is divided by 2.834645669291339 and
        // repacked, so a width of 283.46457 becomes 100.
        float width = Float.intBitsToFloat((int) this.state.getTime());
        return FloatPacker.pack((float) (width / 2.834645669291339), (float) (FloatPacker.highFloat(this.state.getTime()) / 2.834645669291339));
    }

    public final long getSizeRounded() {
        // Uses the same unpacking as getSizeMm, but each half goes through CoordinateCodec.round
        // instead of being divided.
        float width = Float.intBitsToFloat((int) this.state.getTime());
        return FloatPacker.pack(CoordinateCodec.round(width), CoordinateCodec.round(FloatPacker.highFloat(this.state.getTime())));
    }

    public final StatsHolder getState() {
        return state;
    }

    public final TransitionNavigator getStyleTable() {
        return styleTable;
    }

    public final StyleDefinition getDocumentSettings() {
        return this.session.getShapeInfo2();
    }
}
