/*
 * Holds lookup tables keyed by string id, for entries, styles and text replacements, and turns
 * them into workbook styles and border lines on demand. putEntry and putStyle fill the tables;
 * resolveEntryId, findEntry and buildStyle read them. Workbook style indices and built border
 * lines are cached, so repeated lookups with the same id add or build nothing new.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class DerSequenceWriter {
    HashMap entries = new HashMap();
    Context2 context = null;
    private HashMap entryMap = new HashMap();
    private HashMap styleMap = new HashMap();
    private HashMap resolvedStyles = new HashMap();
    HashMap leadingReplacements = new HashMap();
    HashMap fontMap = new HashMap();
    HashMap colorMap = new HashMap();
    HashMap replacements = new HashMap();
    HashMap trailingReplacements = new HashMap();
    ReferenceMapper rootLayout = null;
    HashMap sizeMap = new HashMap();
    HashMap flagMap = new HashMap();
    private static final AttributeIndex keyPattern = new AttributeIndex(
            "pattern", "du", "d");

    DerSequenceWriter(Context2 c) {
        this.context = c;
        rootLayout = new ReferenceMapper(0, c, c);
    }

    /**
     * The pattern argument is not used here; the lookup goes by name alone.
     */
    CellStyle2 findEntry(String name, String pattern) {
        MetadataRecord e = (MetadataRecord) entryMap.get(name);
        if (e == null)
            return null;
        return e.source;
    }

    /**
     * Each key is replaced in turn, in HashMap iteration order, which is unspecified; when keys
     * overlap, the result depends on that order.
     */
    String applyReplacements(String value) {
        Iterator it = replacements.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String r = (String) replacements.get(key);
            value = StringUtil.replace(value, key, r);
        }
        return value;
    }

    void putEntry(String id, MetadataRecord e) {
        entryMap.put(id, e);
    }

    void putStyle(String id, StyleDef style) {
        styleMap.put(id, style);
    }

    /**
     * Returns -1 for an unknown id. Otherwise it adds a copy of the entry's source style to the
     * workbook the first time each variant is asked for. It then caches the returned index in
     * pageIndex, maxIndex or minIndex, where -1 means not added yet. Each call sets the number
     * format on the shared source before copying it, so the source keeps whichever format was
     * applied last.
     */
    int resolveEntryId(String id, String pattern) {
        int ref;
        MetadataRecord e = (MetadataRecord) entryMap.get(id);
        if (e == null)
            return -1;
        if (pattern != null) {
            int type = keyPattern.indexOf(pattern);
            if (type == 1) {
                if ((ref = e.pageIndex) != -1)
                    return ref;
                String formatCode = e.description;
                if (formatCode == null)
                    formatCode = "[h]\"h\" m\"m\" s\"s\"";
                e.source.setNumberFormat(formatCode);
                e.pageIndex = this.context.getWorkbook().addStyle(new CellStyle2(e.source));
                return e.pageIndex;
            }
            if (type == 2) {
                if ((ref = e.maxIndex) != -1)
                    return ref;
                e.source.setNumberFormat(e.author);
                e.maxIndex = this.context.getWorkbook().addStyle(new CellStyle2(e.source));
                return e.maxIndex;
            }
        }
        // This is the default variant: a null pattern, or a pattern whose index is neither 1 nor
        // 2, uses the title as the number format.
        if ((ref = e.minIndex) != -1)
            return ref;
        e.source.setNumberFormat(e.title);
        e.minIndex = this.context.getWorkbook().addStyle(new CellStyle2(e.source));
        return e.minIndex;
    }

    String applyTrailingReplacements(String value) {
        Iterator it = trailingReplacements.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String r = (String) trailingReplacements.get(key);
            value = StringUtil.replace(value, key, r);
        }
        return value;
    }

    /**
     * Returns null if the style or its stroke is missing, and such a result is not cached. The
     * border is cached before it is configured, so every later call for the id returns this same
     * object.
     */
    BorderLine buildStyle(String id) {
        BorderLine border = (BorderLine) this.resolvedStyles
                .get(id);
        if (border != null)
            return border;
        StyleDef style = (StyleDef) styleMap.get(id);
        if (style == null)
            return null;
        StrokeSpec stroke = style.stroke;
        if (stroke == null)
            return null;
        border = new BorderLine(null);
        resolvedStyles.put(id, border);
        if (stroke.dash != null) {
            if (stroke.dash.name != null
                    && !"none".equals(stroke.dash.name)) {
                int shape = 0;
                double width = stroke.width;
                // A dash name whose keyPattern index is not 0 maps by width: up to 1.0 gives 1, up
                // to 2.0 gives 2 and above that 5, e.g. a width of 1.5 gives 2. Index 0 with dash
                // values gives 4 for a round cap, otherwise 3, which becomes 8 when the width
                // exceeds 1.0. Index 0 without values keeps 0.
                if (keyPattern.indexOf(stroke.dash.name) != 0) {
                    if (width <= 1.0) {
                        shape = 1;
                    } else if (width <= 2.0) {
                        shape = 2;
                    } else {
                        shape = 5;
                    }
                } else {
                    boolean rule = false;
                    ArrayList vals = stroke.dash.values;
                    if (vals != null && vals.size() > 0) {
                        if ("round".equals(stroke.cap)) {
                            shape = 4;
                        } else {
                            shape = 3;
                        }
                        rule = width > 1.0;
                    }
                    if (rule && shape == 3) {
                        shape = 8;
                    }
                }
                border.setLineStyle(shape);
            }
        }
        // The colour is applied even when the dash is missing or named none, which leaves the line
        // style unset.
        if (stroke.colored) {
            border
                    .setColor(stroke.getColor());
        }
        return border;
    }
}
