package app.layout;

import java.util.ArrayList;

/**
 * The extension properties of a cell format (the ExtProp list of an XFEXT record, or of the
 * extension of a differential format), in the order they were read or set: full colours with tint
 * for the fill, the borders and the text, the gradient fill, the font scheme and the indent level
 * (see CellValue for the types). The readers apply them over the format the base record gave
 * (apply, load); the writers build them from a format and write them after it.
 */
class FormulaCache {

    private final ArrayList entries = new ArrayList();

    /** Adds a property as read; a later property of the same type is applied after an earlier one. */
    void addValue(CellValue value) {
        ListUtil.add(this.entries, value);
    }

    /** Sets the property of type kind to value, replacing an earlier property of that type. */
    void put(int kind, Object value) {
        for (int i = 0; i < this.entries.size(); i++) {
            CellValue entry = (CellValue) this.entries.get(i);
            if (entry.kind == kind) {
                entry.payload = value;
                return;
            }
        }
        CellValue entry = new CellValue();
        entry.kind = kind;
        entry.payload = value;
        ListUtil.add(this.entries, entry);
    }

    int getCount() {
        return this.entries.size();
    }

    CellValue getEntry(int index) {
        return (CellValue) this.entries.get(index);
    }

    /**
     * Applies the properties to the cell format style (an XF): the colours replace the palette
     * colours of the base record, the font scheme names the theme's major or minor font
     * (majorFont, minorFont; a null name leaves the font name) and the indent replaces the base
     * indent. Returns whether a property was applied. The gradient fill is not applied: the format
     * keeps the two-colour gradient of its base record.
     */
    boolean apply(CellStyle2 style, String majorFont, String minorFont) {
        boolean applied = false;
        Context2 context = style.getWorkbook() != null ? style.getWorkbook().getContext() : null;
        for (int i = 0; i < this.entries.size(); i++) {
            CellValue entry = (CellValue) this.entries.get(i);
            switch (entry.kind) {
                case 4:
                    if (entry.payload instanceof ColorSpec) {
                        style.setForegroundColor(((ColorSpec) entry.payload).resolveDefault(context));
                        applied = true;
                    }
                    break;
                case 5:
                    if (entry.payload instanceof ColorSpec) {
                        style.setBackgroundColor(((ColorSpec) entry.payload).resolveDefault(context));
                        applied = true;
                    }
                    break;
                case 7:
                    applied |= applyBorderColor(style, 4, entry.payload, context);
                    break;
                case 8:
                    applied |= applyBorderColor(style, 8, entry.payload, context);
                    break;
                case 9:
                    applied |= applyBorderColor(style, 1, entry.payload, context);
                    break;
                case 10:
                    applied |= applyBorderColor(style, 2, entry.payload, context);
                    break;
                case 11:
                    applied |= applyBorderColor(style, 16, entry.payload, context);
                    applied |= applyBorderColor(style, 32, entry.payload, context);
                    break;
                case 13:
                    if (entry.payload instanceof ColorSpec) {
                        style.getFont().setColor(((ColorSpec) entry.payload).resolveDefault(context));
                        style.markDirty(3);
                        applied = true;
                    }
                    break;
                case 14:
                    if (entry.payload instanceof Number) {
                        int scheme = ((Number) entry.payload).intValue();
                        String name = scheme == 1 ? majorFont : scheme == 2 ? minorFont : null;
                        if (name != null) {
                            style.getFont().setName(name);
                            style.markDirty(2);
                            applied = true;
                        }
                    }
                    break;
                case 15:
                    if (entry.payload instanceof Number) {
                        style.setIndent(((Number) entry.payload).intValue());
                        applied = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return applied;
    }

    /**
     * Applies the properties to a differential format (a DXF) as apply does; the names are the
     * theme's minor and major fonts.
     */
    void load(CellStyle2 style, String minorFont, String majorFont) {
        this.apply(style, majorFont, minorFont);
    }

    /** Sets the colour of the border side (a BorderSet side bit) when payload is a colour. */
    private static boolean applyBorderColor(CellStyle2 style, int side, Object payload, Context2 context) {
        if (!(payload instanceof ColorSpec)) {
            return false;
        }
        style.getBorders().get(side).setColor(((ColorSpec) payload).resolveDefault(context));
        style.markDirty(side << 8);
        return true;
    }
}
