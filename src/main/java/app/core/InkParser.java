package app.core;

/**
 * Reads an InkML document (an ink content part) into its contexts, brushes and traces. The
 * definitions are registered by id in the content's maps, so traces and context elements refer
 * to them with "#id"; a context element without an id selects the context and brush that later
 * traces use.
 */
public final class InkParser extends ContextHolder {
    private static final TagList INK_ELEMENTS = new TagList("definitions", "context", "brush", "trace", "traceGroup", "inkSource");

    private final FontParts result = new FontParts();

    private InkParser(DocumentContent content) {
        super(content);
    }

    /**
     * Reads the ink element the stream holds, from the stream's current position.
     */
    public static FontParts parse(ByteSink2 stream) {
        return new InkParser(new DocumentContent(new TokenReader(stream))).readInk();
    }

    private FontParts readInk() {
        while (getSettings().readChildOf("ink")) {
            readElement(false);
        }
        return this.result;
    }

    private void readDefinitions() {
        while (getSettings().readChildOf("definitions")) {
            readElement(true);
        }
    }

    /**
     * Handles one child of ink or definitions. Definitions only declare; elements outside them
     * also become current (a context) or are drawn (traces). Unknown elements are skipped.
     */
    private void readElement(boolean inDefinitions) {
        TokenReader reader = getSettings();
        switch (INK_ELEMENTS.indexOf(reader.getLocalName())) {
            case 0:
                readDefinitions();
                break;
            case 1:
                readContext(inDefinitions);
                break;
            case 2: {
                Config brush = BrushReader.parse(getContext());
                Lists.addAndGetIndex(this.result.getFeatures(), brush);
                if (!inDefinitions) {
                    getContext().setCurrentBrush(brush);
                }
                break;
            }
            case 3:
                if (inDefinitions) {
                    reader.skip();
                } else {
                    Lists.addAndGetIndex(this.result.getTables(), readTrace(getContext()));
                }
                break;
            case 4:
                if (inDefinitions) {
                    reader.skip();
                } else {
                    readTraceGroup();
                }
                break;
            case 5:
                TraceFormatParser.parse(getContext());
                break;
            default:
                reader.skip();
                break;
        }
    }

    /**
     * A context with an id is declared (with its inkSource) and, outside definitions, made
     * current. A context without one selects the context and brush its contextRef and brushRef
     * name.
     */
    private void readContext(boolean inDefinitions) {
        TokenReader reader = getSettings();
        String id = reader.getAttribute("id", "");
        String contextRef = reader.getAttribute("contextRef", null);
        String brushRef = reader.getAttribute("brushRef", null);
        ModelAccessor context;
        if (StringUtils2.isNotEmpty(id)) {
            context = InkSourceReader.read(getContext());
            if (context.getModel() == null && StringUtils2.isNotEmpty(contextRef)) {
                // A context that gives no inkSource of its own takes the referenced one's.
                ModelAccessor base = getContext().getPageItems().get(stripHash(contextRef));
                if (base != null) {
                    context.setModel(base.getModel());
                }
            }
            Lists.addAndGetIndex(this.result.getGlyphs(), context);
        } else {
            reader.skip();
            context = StringUtils2.isNotEmpty(contextRef)
                    ? getContext().getPageItems().get(stripHash(contextRef)) : null;
        }
        if (inDefinitions) {
            return;
        }
        if (context != null) {
            getContext().setCurrentContext(context);
        }
        if (StringUtils2.isNotEmpty(brushRef)) {
            Config brush = getContext().getAnnotations().get(stripHash(brushRef));
            if (brush != null) {
                getContext().setCurrentBrush(brush);
            }
        }
    }

    /**
     * The group's contextRef and brushRef apply to its traces only: the current context and
     * brush are put back after it.
     */
    private void readTraceGroup() {
        TokenReader reader = getSettings();
        ModelAccessor savedContext = getContext().getCurrentContext();
        Config savedBrush = getContext().getCurrentBrush();
        String contextRef = reader.getAttribute("contextRef", null);
        String brushRef = reader.getAttribute("brushRef", null);
        if (StringUtils2.isNotEmpty(contextRef)) {
            ModelAccessor context = getContext().getPageItems().get(stripHash(contextRef));
            if (context != null) {
                getContext().setCurrentContext(context);
            }
        }
        if (StringUtils2.isNotEmpty(brushRef)) {
            Config brush = getContext().getAnnotations().get(stripHash(brushRef));
            if (brush != null) {
                getContext().setCurrentBrush(brush);
            }
        }
        try {
            Lists.addAndGetIndex(this.result.getTables(), TraceGroupReader.readTraceGroup(getContext()));
        } finally {
            getContext().setCurrentContext(savedContext);
            getContext().setCurrentBrush(savedBrush);
        }
    }

    /**
     * Reads an InkML trace element into a run of points. Its contextRef and brushRef (each with a
     * leading '#') pick a declared context and brush; without them the content's current ones are
     * used, and without those a context of X and Y channels and the default brush. A penUp trace
     * (the pen hovering) draws nothing and gives an empty group.
     */
    static MessageHandler readTrace(DocumentContent content) {
        TokenReader reader = content.getSource();
        ModelAccessor context = resolveContext(content, reader.getAttribute("contextRef", null));
        Config brush = resolveBrush(content, reader.getAttribute("brushRef", null));
        boolean penUp = "penUp".equals(reader.getAttribute("type", null));
        String text = reader.getValue();
        if (penUp) {
            return new CompositeNode();
        }

        int channelCount = context.getNodes().size();
        java.util.ArrayList<float[]> points = TraceValues.parse(text, channelCount);
        GlyphRun run = new GlyphRun(context, brush, points.size());
        FontMarker[] channels = run.getGlyphs();
        for (int c = 0; c < channelCount; c++) {
            if (!(channels[c] instanceof FloatArray)) {
                continue;
            }
            FloatArray values = (FloatArray) channels[c];
            for (int i = 0; i < points.size(); i++) {
                values.set(i, points.get(i)[c]);
            }
        }
        return run;
    }

    /**
     * The context a reference names, else the current one. A context that has no trace format
     * (no inkSource was read for it) falls back to the default X/Y context.
     */
    static ModelAccessor resolveContext(DocumentContent content, String ref) {
        ModelAccessor context = null;
        if (StringUtils2.isNotEmpty(ref)) {
            context = content.getPageItems().get(stripHash(ref));
        }
        if (context == null) {
            context = content.getCurrentContext();
        }
        if (context == null || context.getModel() == null) {
            context = defaultContext();
        }
        return context;
    }

    /** The brush a reference names, else the current one, else a default brush. */
    static Config resolveBrush(DocumentContent content, String ref) {
        Config brush = null;
        if (StringUtils2.isNotEmpty(ref)) {
            brush = content.getAnnotations().get(stripHash(ref));
        }
        if (brush == null) {
            brush = content.getCurrentBrush();
        }
        return brush != null ? brush : new Config();
    }

    /** The InkML default trace format: an X and a Y channel. */
    static ModelAccessor defaultContext() {
        TraceFormat format = new TraceFormat();
        Lists.addAndGetIndex(format.getNodes(), new FloatingRecord(ConfigTables.symbolIndex("X")));
        Lists.addAndGetIndex(format.getNodes(), new FloatingRecord(ConfigTables.symbolIndex("Y")));
        ModelAccessor context = new ModelAccessor();
        context.setModel(new TraceHolder(format));
        return context;
    }

    /** "#ctx0" gives "ctx0"; a reference without '#' is kept. */
    static String stripHash(String ref) {
        return ref.length() > 0 && ref.charAt(0) == '#' ? ref.substring(1) : ref;
    }
}
