package app.layout;

/**
 * An item reference of a workbook: an entry that the workbook's ReferenceTable entries (Owner)
 * point at through the low 32 bits of their id. It has its id (refId), the sheet it belongs to
 * (0-based; -1 for the workbook level), and its definition as formula tokens. Across workbooks an
 * item reference is matched by its scope and its printed definition.
 */
class ItemRef {

    /** The id Owner entries carry in the low 32 bits of theirs. */
    final int refId;

    private final int scope;

    /** The definition as formula tokens; null when it has none. */
    private final byte[] tokens;

    ItemRef(int refId, int scope, byte[] tokens) {
        this.refId = refId;
        this.scope = scope;
        this.tokens = tokens;
    }

    /** The 0-based sheet the reference belongs to; -1 for the workbook level. */
    int getScope() {
        return this.scope;
    }

    /**
     * The definition printed by printer (which the caller has readied with prepare); "" when
     * there is none.
     */
    String formatName(FormulaPrinter printer) {
        return this.tokens == null ? "" : printer.formatTokens(this.tokens, 0, this.tokens.length);
    }
}
