package app.layout;

/**
 * Represents a sort key with locale-aware comparison behavior.
 */
class SortKey implements Matcher2 {
    private final EmptyValue str;
    private final boolean caseInsensitive;
    private final Recorder collator;
    
    /**
     * Creates a sort key from an existing string.
     */
    SortKey(EmptyValue str, Recorder collator) {
        this.str = str;
        // Keys built without the flag compare case-sensitively.
        this.caseInsensitive = false;
        this.collator = collator;
    }
    
    /**
     * Creates a sort key from a raw string value.
     */
    SortKey(String str, Recorder collator) {
        this.str = new EmptyValue(str);
        this.caseInsensitive = false;
        this.collator = collator;
    }
    
    /**
     * Creates a sort key with optional case-insensitive comparison.
     */
    SortKey(String str, boolean caseInsensitive, Recorder collator) {
        this.str = new EmptyValue(str);
        this.caseInsensitive = caseInsensitive;
        this.collator = collator;
    }
    
    /**
     * Returns true when this key represents an empty value.
     */
    @Override
    public boolean isEmpty() {
        // A sort key never reports itself as empty, even when its text is empty.
        return false;
    }

    /**
     * Returns the text value for this key.
     */
    @Override
    public String getName() {
        return str.getText();
    }

    @Override
    public int compare(EmptyValue other) {
        // If the other value has a precomputed sort key, this key's own sort key is built once and
        // cached on str so both sides compare the same way. Otherwise the collator compares the
        // texts.
        if (other.getSortKey() != null) {

            // comparison by precomputed sort key
            if (str.getSortKey() == null) {
                // The collator receives the inverse of caseInsensitive.
                str.buildSortKey(collator, !caseInsensitive);
            }
            return str.getSortKey().compareTo(other.getSortKey());
        } else { // comparison through the collator

            return this.collator.compare(str.getText(),
                    other.getText(), !caseInsensitive);
        }
    }

    @Override
    public boolean matches(EmptyValue other) {
        // Same branching as compare, reduced to an equality test.
        if (other.getSortKey() != null) {

            // comparison by precomputed sort key
            if (str.getSortKey() == null) {
                str.buildSortKey(collator, !caseInsensitive);
            }
            return str.getSortKey().compareTo(other.getSortKey()) == 0;
        } else { // comparison through the collator

            return this.collator.compare(str.getText(),
                    other.getText(), !caseInsensitive) == 0;
        }
    }

    @Override
    public boolean matches(String str) {
        return collator.compare(this.str.getText(),
                str, !caseInsensitive) == 0;
    }
    
    @Override
    public int indexOf(String str) {
        // This returns the collator comparison result, not a position.
        return collator.compare(this.str.getText(),
                str, !caseInsensitive);
    }
}
