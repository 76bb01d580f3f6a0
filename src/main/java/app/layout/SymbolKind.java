package app.layout;

/**
 * A timeline style as a timeline (PeriodColumn) draws with it: a TimeSlicerStyle of the workbook's
 * timeline style list (Workbook2.getTimelineStyles) that also gives its element formats. A custom
 * style keeps them under its name in two places of the workbook: the custom table style
 * (getCustomStyles, a RangeNode: getElement) and the custom timeline style (x15:timelineStyle,
 * Workbook2.getTextEntries: getFormat, by TextKinds element kind). A built-in style has no element
 * formats here (null).
 */
class SymbolKind extends TimeSlicerStyle {

    /** The custom table styles of the workbook; null for a built-in style. */
    private final RangeNode customStyles;

    /** A built-in or a custom style known by name in owner's workbook. */
    SymbolKind(Workbook2 owner, String name, boolean builtIn) {
        super(owner, name, builtIn);
        this.customStyles = owner == null ? null : owner.getCustomStyles();
    }

    /** A custom style of list's workbook, with its elements under name in customStyles. */
    SymbolKind(RangeNode customStyles, String name, TimeSlicerStyleList list) {
        super(list.getOwner(), name, false);
        this.customStyles = customStyles;
    }

    /**
     * The format of the style's timeline element of the given kind (TextKinds: 0 selection label,
     * 1 time level, 2 period label 1, 3 period label 2, 4 selected time block, 5 unselected time
     * block, 6 selected time block space); null when the style does not set it.
     */
    CellStyle2 getFormat(int kind) {
        Workbook2 workbook = this.getOwner();
        if (workbook == null || this.isBuiltIn()) {
            return null;
        }
        java.util.ArrayList styles = workbook.getTextEntries();
        for (int i = 0; i < styles.size(); i++) {
            TextEntry style = (TextEntry) styles.get(i);
            if (style.getName() == null || !style.getName().equalsIgnoreCase(this.getName())) {
                continue;
            }
            TextGroup elements = style.getGroup();
            for (int j = 0; j < elements.getCount(); j++) {
                TextObject element = elements.get(j);
                if (element.kind == kind) {
                    return element.style;
                }
            }
            return null;
        }
        return null;
    }

    /** The format of the custom table style's element at that offset; null when it has none. */
    CellStyle2 getElement(int type) {
        int index = this.customStyles == null ? -1 : this.customStyles.indexOf(this.getName());
        if (index < 0) {
            return null;
        }
        BlockList2 content = this.customStyles.get(index).getContent();
        if (content == null) {
            return null;
        }
        for (int i = 0; i < content.getCount(); i++) {
            CellRef4 element = content.get(i);
            if (element.getOffset() == type) {
                return element.getCell();
            }
        }
        return null;
    }

    /**
     * Copies the custom table style of source (its element formats, through mapper) into this
     * style's workbook unless one of that name is there already.
     */
    void copyFrom(SymbolKind source, ReferenceMapper mapper) {
        if (source.customStyles == null || this.customStyles == null || source.customStyles == this.customStyles) {
            return;
        }
        int from = source.customStyles.indexOf(source.getName());
        if (from < 0 || this.customStyles.indexOf(this.getName()) >= 0) {
            return;
        }
        int to = this.customStyles.addElement(this.getName());
        this.customStyles.get(to).copyFrom(source.customStyles.get(from), mapper);
    }
}
