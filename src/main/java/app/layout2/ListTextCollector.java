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

    /**
     * The font properties applyAmbiguousTextFonts changed, per document, so restoreAmbiguousTextFonts
     * can put them back after the save: each entry is the run properties, the key and the value
     * it held before (null when it had none of its own).
     */
    private static final java.util.Map<DocumentNode2, java.util.List<Object[]>> changedFonts =
            new java.util.WeakHashMap<DocumentNode2, java.util.List<Object[]>>();

    /**
     * Word draws the characters Latin and East Asian fonts share (Latin-1 symbols, Greek and
     * Cyrillic, general punctuation, letterlike symbols, arrows, math and box drawing, shapes
     * and dingbats, private use) with the east Asian font when the run's font hint is east Asian
     * (w:hint="eastAsia"). Writers of other formats pick the font from the ascii and hAnsi slots,
     * so those runs get the east Asian font in both slots until restoreAmbiguousTextFonts runs.
     */
    static void applyAmbiguousTextFonts(DocumentNode2 document) {
        java.util.List<Object[]> changes = new java.util.ArrayList<Object[]>();
        for (Object node : document.getChildNodes(21, true)) {
            TextRun2 run = (TextRun2) node;
            RunSource props = run.getRunProps();
            if (props.getFontHint() != 1 || !hasAmbiguousChar(run.getText())) {
                continue;
            }
            FontRef eastAsia = props.getFontEastAsia();
            if (eastAsia == null) {
                continue;
            }
            for (int key : new int[] {230, 240}) {
                changes.add(new Object[] {props, key, props.getLocal(key)});
                props.setValue2(key, eastAsia);
            }
        }
        synchronized (changedFonts) {
            changedFonts.put(document, changes);
        }
    }

    /**
     * Puts back the ascii and hAnsi fonts applyAmbiguousTextFonts replaced, last change first.
     */
    static void restoreAmbiguousTextFonts(DocumentNode2 document) {
        java.util.List<Object[]> changes;
        synchronized (changedFonts) {
            changes = changedFonts.remove(document);
        }
        if (changes == null) {
            return;
        }
        for (int i = changes.size() - 1; i >= 0; i--) {
            Object[] change = changes.get(i);
            RunSource props = (RunSource) change[0];
            int key = (Integer) change[1];
            if (change[2] == null) {
                props.removeValue(key);
            } else {
                props.setValue2(key, change[2]);
            }
        }
    }

    private static boolean hasAmbiguousChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 0x00A1 && c <= 0x00FF) || (c >= 0x0370 && c <= 0x04FF) || (c >= 0x2010 && c <= 0x27BF)
                    || (c >= 0xE000 && c <= 0xF8FF)) {
                return true;
            }
        }
        return false;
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
