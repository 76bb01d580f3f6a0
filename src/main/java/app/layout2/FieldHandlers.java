/*
 * Handles two annotation kinds, each reading AnnotationAttributes from the layout's font reader
 * and returning silently when they are invalid. The bookmark handler records the id-to-name pair
 * in the layout's string properties and adds a BookmarkField. The hyperlink handler looks that
 * name up by id, adds a NamedOption2 for it and then removes the entry, so each recorded id is
 * used once.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;

final class FieldHandlers {
    static void applyHyperlinkField(ScoreLayoutBase layout) {
        ElementReader reader = layout.getFonts();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        if (!attrs.isValid()) {
            return;
        }
        String value = MapUtils.mapGetOrNull(layout.getStringProperties(), attrs.getIdValue());
        if (value != null) {
            NamedOption2 option = new NamedOption2(layout.getStyles(), value);
            option.setSpacing(attrs.getLevel());
            layout.addContentNode(option);
            MapUtil.remove(layout.getStringProperties(), attrs.getIdValue());
        }
    }

    static void applyBookmarkField(ScoreLayoutBase layout) {
        ElementReader reader = layout.getFonts();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        if (!attrs.isValid()) {
            return;
        }
        layout.getStringProperties().put(attrs.getIdValue(), attrs.getName());
        BookmarkField field = new BookmarkField(layout.getStyles(), attrs.getName());
        field.setSpacing(attrs.getLevel());
        // Columns are set only when both are non-negative; otherwise the field keeps its own
        // defaults.
        if (attrs.getFirstColumn() >= 0 && attrs.getLastColumn() >= 0) {
            field.setFirstColumn(attrs.getFirstColumn());
            field.setLastColumn(attrs.getLastColumn());
        }
        layout.addContentNode(field);
    }
}
