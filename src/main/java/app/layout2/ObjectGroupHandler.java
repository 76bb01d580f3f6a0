package app.layout2;

/**
 * An embedded object (\object): the object's own data (\objclass, \objdata, \objtime, \objalias,
 * \objsect) is not kept, only its result (\result), which holds the picture or text the object
 * shows and is read like any other text.
 */
final class ObjectGroupHandler extends TextRunBuilder2 {
    private static final int OBJECT = 106;
    private static final int RESULT = 109;

    /**
     * The shape the object stands in (an object inside \shp), or null: its result picture then
     * becomes the shape's picture instead of a picture of its own.
     */
    private final ChartPart shape;

    ObjectGroupHandler(DocumentModel document) {
        this(document, null);
    }

    ObjectGroupHandler(DocumentModel document, ChartPart shape) {
        super(document);
        this.shape = shape;
    }

    /**
     * The words of the object itself (\objemb, \objw, \objh ...) are consumed; inside the result
     * the words format the result as usual.
     */
    @Override
    final void onStart(CssTokenBuffer token) {
        if (getDestination().getIndex() == OBJECT) {
            return;
        }
        super.onStart(token);
    }

    /**
     * Text right in the object group (outside its result) is not shown.
     */
    @Override
    final void onEnd(CssTokenBuffer token) {
        if (getDestination().getIndex() == OBJECT) {
            return;
        }
        super.onEnd(token);
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        switch (name.getIndex()) {
            case RESULT:
                return this;
            case 103:
                return this.shape != null ? new PictureReader(this.document, this.shape, false) : super.selectChild(name);
            case 107:
            case 108:
            case 262:
            case 263:
            case 264:
                return new UnsupportedFeatureHandler(this.document);
            default:
                return super.selectChild(name);
        }
    }
}
