package app.layout2;

import app.core.StringUtils3;
import app.core.TypedCollection;

final class ListTextCollector extends ReferenceVisitor {

    private TypedCollection<String> collection;

    private Theme fonts;

    /**
     * Adds the non-empty names found for fontIds, then always adds the default font name.
     */
    private void addDefaults() {

        if (fonts != null)

            for (int code : RunSource.fontIds) {

                String name = FontRef.resolveFont((FontRef) RunSource.getValue(code), fonts);

                if (StringUtils3.isNotEmpty(name))

                    collection.add(name);
            }

        collection.add(RunSource.getFontName());

        RunSource.getValue(270);

        RunSource.getValue(230);

        RunSource.getValue(235);

        RunSource.getValue(230);

        RunSource.getValue(240);

        RunSource.getValue(230);
    }

    private void addFromObject(RunSource o) {

        for (int code : RunSource.fontIds) {

            FontRef fc = (FontRef) o.getLocal(code);

            if (fc != null)

                collection.add(FontRef.resolveFont(fc, fonts));
        }
    }

    @Override

    protected final void addReference(RunSource o) {

        // Null runs are ignored. Codes from the run's base are collected too. Colour resolution
        // runs even when no collection is given.
        if (o == null)

            return;

        if (collection != null) {

            addFromObject(o);

            // The properties before a tracked formatting change name fonts too.
            if (o.hasRevision())

                addFromObject((RunSource) o.getRevision().getRevisionProperties());
        }

        ColorSchemeResolver.resolveRunColor(o, fonts);
    }

    final void start(DocumentNode2 n, TypedCollection<String> c) {

        // fonts must be set before the visit because addReference reads it. Defaults are added
        // only after the traversal.
        fonts = n.getLayoutEngine();

        this.collection = c;

        n.accept(this);

        if (collection != null)

            addDefaults();
    }
}
