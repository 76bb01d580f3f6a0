/*
 * Gives chart-reading code access to a document's content and its series collection, fetching the
 * content lazily.
 */
package app.layout2;

import app.core.Casts;

public class ReaderContext {
    private Parent document;
    private ChartSeries2 resource;

    ReaderContext(ContainerNode5 nodes, Parent document) {
        this.document = document;
    }

    /**
     * Content is fetched only while none is cached, the document needs rendering and the document
     * casts to ContentProvider2; a null result is not cached, so the next call tries again.
     */
    public ChartSeries2 getResource() {
        if (resource == null && document.needsRendering()) {
            ContentProvider2 cds = Casts.cast(document, ContentProvider2.class);
            if (cds != null) {
                resource = cds.getContent();
            }
        }
        return resource;
    }

    /**
     * The series of the plot (the plot's own series collection).
     */
    public Resolver getSeriesCollection() {
        return document.getSeriesCollection();
    }
}
