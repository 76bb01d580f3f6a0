/*
 * Converts fields into nodes for a document. createNode handles only fields whose start token is
 * 12, and builds them through a DocumentView that is created on first use and kept until reset.
 * setLabelText changes only an existing view, so it does nothing before the first createNode or
 * after reset. convertValue always returns null.
 */
package app.layout2;

class DataLabelHandler implements ResultConverter {
    private Document chart;
    private DocumentView renderer;
    private TrackingListener context;
    
    DataLabelHandler(Document s) {
        this.context = new TrackingListener(s);
        this.chart = s;
    }
    
    DataLabelHandler(LayoutRoot layout) {
        this.context = layout.getListener();
        this.chart = layout.getDocument();
    }
    
    private void ensureRenderer() {
        if (this.renderer != null)
            return;
        
        this.renderer = new DocumentView(this.chart, this.context);
    }
    
    final void reset() {
        this.renderer = null;
    }
    
    final void setLabelText(String text) {
        if (this.renderer == null)
            return;
        
        this.renderer.setText(text);
    }
    
    @Override
    public final Object convertValue(FieldBase field) {
        return null;
    }

    @Override
    public final AbstractEncoding createNode(FieldBase field) {
        if (field.getStartToken() != 12)
            return null;
        
        this.ensureRenderer();
        return this.renderer.buildValue((SequenceField)field);
    }
}
