package app.layout2;

class ShapeContextHolder extends PageMargins {
    private PropertyMap3 context;
    private RunSource formats;

    /**
     * The style's text properties (style:text-properties), or null when the style has none.
     */
    public final RunSource getFormats() {
        return this.formats;
    }

    final void setFormats(RunSource formats) {
        this.formats = formats;
    }

    public final PropertyMap3 getContext() {
        PropertyMap3 props = this.context;
        // The map is created on the first call, and later calls return that same instance.
        if (props != null) {
            return props;
        }
        props = new PropertyMap3();
        this.context = props;
        return props;
    }
}
