package app.layout2;

/**
 * The languages of a field, read from the formatting of its start character: the Latin language
 * (380), the right-to-left language (340) and the right-to-left flag (265). A right-to-left field
 * formats and words its result in the right-to-left language, any other field in the Latin one.
 */
final class FieldLanguage {
    private final int latinLanguage;
    private final int bidiLanguage;
    private final boolean rightToLeft;

    FieldLanguage(int latinLanguage, int bidiLanguage, boolean rightToLeft) {
        this.latinLanguage = latinLanguage;
        this.bidiLanguage = bidiLanguage;
        this.rightToLeft = rightToLeft;
    }

    /**
     * The languages of the start character of the field, with its styles and defaults applied.
     */
    static FieldLanguage of(GroupNode2 start) {
        CharacterProperties props = start.getHelper();
        return new FieldLanguage(props.getCharScale(), props.getFitText(), props.isShadow());
    }

    /**
     * The Latin language id of the field.
     */
    int getLength() {
        return latinLanguage;
    }

    /**
     * True when the field is right-to-left, so that its right-to-left language overrides the Latin
     * one.
     */
    boolean hasOverride() {
        return rightToLeft;
    }

    /**
     * The right-to-left language id of the field.
     */
    int getOverrideLength() {
        return bidiLanguage;
    }

    /**
     * The language id the result is formatted in.
     */
    int getFormatCode() {
        return hasOverride() ? getOverrideLength() : getLength();
    }

    /**
     * The right-to-left language id, which picks the Hijri (Arabic) or Hebrew lunar calendar.
     */
    int getCurrentCode() {
        return bidiLanguage;
    }

    /**
     * The Latin language id.
     */
    int getSourceCode() {
        return latinLanguage;
    }

    /**
     * True when the Latin language is not set (a neutral id, primary language 0).
     */
    boolean isDefault() {
        return (latinLanguage & 0x3FF) == 0;
    }
}
