/*
 * Holds the drawing state for one PageView: a DrawingFont obtained lazily, a style colour, a
 * ConnectorShape task queue, a listener list, level and depth counters, and flags for dirty,
 * enabled, auto-update and read-only. Until setStyle is called, getStyle works out the colour from
 * the view's theme on every call. getGraphics and resetStyle both go through setStyle, so after
 * either one the colour stays fixed. close releases the graphics and listener items once and
 * suppresses finalization, while finalize only marks the context as disposed.
 */
package app.layout;

import app.core.Color2;

import java.util.Iterator;


class DrawingContext implements Drawable {
    private DrawingFont graphics;
    private PageView document;
    Rect2 transform;
    private IntSize palette = IntSize.empty();
    private boolean dirty;
    private boolean disposed;
    private int level;
    private int depth;
    private ConnectorShape taskQueue;
    private boolean enabled;
    private boolean autoUpdate;
    private boolean readOnly;
    private OrderedItemList listeners;
    private Color2 style;
    private boolean useDefaultStyle;

    DrawingContext(PageView view) {
        this.disposed = false;
        this.level = 0;
        this.depth = 0;
        this.document = view;
        this.useDefaultStyle = true;
        // The field gets the theme's dk1 colour, but useDefaultStyle is true, so getStyle ignores
        // this field until setStyle is called.
        this.style = view.getTheme().getColorScheme().getColor("dk1");
        this.taskQueue = new ConnectorShape(view, 13);
        this.enabled = true;
        this.autoUpdate = true;
        this.dirty = true;
        // New contexts start read-only, dirty, enabled and auto-updating.
        this.readOnly = true;
        this.transform = Rect2.identity();
        this.listeners = new OrderedItemList(view);
    }


    @Override
    public void setStyle(Color2 style) {
        this.useDefaultStyle=false;
        this.style = style;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    int getDepth() {
        return this.depth;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    void setPalette(IntSize size) {
        this.palette = size;
    }

    OrderedItemList getListeners() {
        return this.listeners;
    }

    IntSize getPalette() {
        return this.palette;
    }

    protected  void release(boolean bool) {
        // The disposed flag makes release run at most once. With bool false, the finalizer path,
        // it only sets the flag and disposes nothing.
        if (!this.disposed) {
            if (bool) {
                if (this.graphics != null)
                    this.graphics.dispose();
                if (this.listeners != null) {
                    // Each listener item is cast to ImageAccess and disposed.
                    Iterator iterator = this.listeners.iterator();
                    while (iterator.hasNext()) {
                        ImageAccess disposable = (ImageAccess) iterator.next();
                        disposable.dispose();
                    }
                }
            }
            this.disposed = true;
        }
    }

    void resetStyle() {
        getTaskQueue().reset();
        // Converts the current colour, theme-derived or explicit, to grayscale. Because setStyle
        // clears useDefaultStyle, the grey value then stays fixed.
        setStyle(LayoutUtils.toGrayscale(getStyle()));
    }

    void setLevel(int i) {
        this.level = i;
    }

    void setDepth(int i) {
        this.depth = i;
    }

    @Override
    protected void finalize() {
        this.release(false);
    }

    PageView getDocument() {
        return this.document;
    }

    @Override
    public void setEnabled(boolean bool) {
        this.enabled = bool;
    }

    @Override
    public MotionBody getNotifier() {
        return this.taskQueue;
    }

    @Override
    public void setAutoUpdate(boolean bool) {
        this.autoUpdate = bool;
    }

    @Override
    public boolean isAutoUpdate() {
        return this.autoUpdate;
    }

    public DrawingFont getGraphics() {
        if (this.graphics == null) {
            this.graphics = this.document
                    .getGroup();
            // Re-applying getStyle through setStyle freezes the theme-derived colour into the
            // field. Later changes to the context kind no longer affect it.
            this.setStyle(this
                    .getStyle());
        }
        return this.graphics;
    }

    @Override
    public void close() {
        this.release(true);
        // The context is already released here, so finalization is suppressed and finalize will
        // not call release again.
        ViewUtil.suppressFinalize(this);
    }

    public Color2 getStyle() {
        if (useDefaultStyle) {
            // If the document has a context whose kind is above 40, the theme's lt1 colour is
            // used. Otherwise, including when there is no context, dk1 is used.
            if( this.getDocument().getContext() != null && this.getDocument().getContext().getKind() > 40 ) {
                return this.getDocument().getTheme().getColorScheme().getColor("lt1");
            }
            return this.getDocument().getTheme().getColorScheme().getColor("dk1");
        } else {
            return style;
        }
    }

    @Override
    public void setDirty(boolean bool) {
        this.dirty = bool;
    }

    @Override
    public void setGraphics(DrawingFont group) {
        this.graphics = group;
    }

    int getLevel() {
        return this.level;
    }

    ConnectorShape getTaskQueue() {
        return this.taskQueue;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setReadOnly(boolean bool) {
        this.readOnly = bool;
    }
}
