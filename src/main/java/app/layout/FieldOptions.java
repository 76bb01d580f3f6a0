/*
 * Holds the prefix, suffix, separator, separator-used switch and level of a field node, and
 * records in a bit mask which of them were set explicitly. Each setter sets bit 1 plus its own
 * bit: 2 prefix, 4 suffix, 8 separator-used, 16 separator, 32 level.
 */
package app.layout;


class FieldOptions extends ShapeNode {
    private int flags;
    private String prefix = "(";
    private String suffix = ")";
    private boolean separatorUsed = false;
    private String separator = "|";
    private int level = 0;

    FieldOptions(Context2 context, Token token, int index) {
        super(context, token, index);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        markFlag(1);
        markFlag(2);
        this.prefix = prefix;
    }

    public void setSeparatorUsed(boolean separatorUsed) {
        markFlag(1);
        markFlag(8);
        this.separatorUsed = separatorUsed;
    }

    boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    public String getSuffix() {
        return suffix;
    }

    void markFlag(int flag) {
        flags = flag | flags;
    }

    public void setSuffix(String suffix) {
        markFlag(1);
        markFlag(4);
        this.suffix = suffix;
    }

    public void setLevel(int level) {
        markFlag(1);
        markFlag(32);
        this.level = level;
    }

    public void setSeparator(String separator) {
        markFlag(1);
        markFlag(16);
        this.separator = separator;
    }

    public boolean isSeparatorUsed() {
        return separatorUsed;
    }

    public String getSeparator() {
        return separator;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        FieldOptions other = ObjectLookup.castOrNull(o, FieldOptions.class);
        if (other == null) {
            return false;
        }
        // Equality includes the flag mask, so two objects with identical values differ if
        // different setters were called on them.
        return super.equals((ShapeNode) o) && flags == other.flags && StringUtil.areEqual(prefix, other.prefix)
                && StringUtil.areEqual(suffix, other.suffix) && separatorUsed == other.separatorUsed
                && StringUtil.areEqual(separator, other.separator) && level == other.level;
    }

    @Override
    void copyFrom(ShapeNode node, ReferenceMapper mapper) {
        FieldOptions other = (FieldOptions) node;
        // The flags are copied first, but the setters below then OR in bits 1, 2, 4, 8, 16 and 32,
        // so the copy ends with mask 63 whatever the source had; for example, a source with mask 0
        // still yields 63.
        flags = other.flags;
        setPrefix(other.getPrefix());
        setSuffix(other.getSuffix());
        setSeparatorUsed(other.isSeparatorUsed());
        setSeparator(other.getSeparator());
        setLevel(other.getLevel());
        super.copyFrom(node, mapper);
    }
}
