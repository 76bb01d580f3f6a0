package app.core;

/**
 * An attribute declared in a DTD: its name, its default value, its index among the element's
 * attributes and the name-character rules in force (passed to
 * {@link XmlNameRules#isXmlNameChar} as given). Subclasses are the attribute types; they check a
 * value (parseNmToken) and the declared default (emitToken).
 */
abstract class TokenParser {
    protected final QualifiedName name;
    protected final Kind kind;
    protected final int token;
    protected final boolean xml11;
    protected final boolean namespaces;

    protected TokenParser(QualifiedName name, Kind kind, int token, boolean xml11, boolean namespaces) {
        this.name = name;
        this.kind = kind;
        this.token = token;
        this.xml11 = xml11;
        this.namespaces = namespaces;
    }

    public final QualifiedName getName() {
        return name;
    }

    /** The index of the attribute among its element's attributes. */
    public final int getIndex() {
        return token;
    }

    /** The same attribute at another index. */
    public abstract TokenParser withLength(int index);

    /**
     * Checks the value in chars[start..end); the normalized value when normalize is set and it
     * differs from the text, else null. Problems go to the validator.
     */
    public abstract String parseNmToken(DataRecord source, char[] chars, int start, int end, boolean normalize);

    /** Checks the declared default value and stores its normalized form. */
    public abstract void emitToken(FontBuilder reporter);

    /** The attribute type code. */
    public abstract int getTokenType();

    /** Reports the problem with this attribute's value; returns null (no normalized value). */
    protected final String error(DataRecord source, String message) {
        source.reportProblem("Attribute '" + name + "': " + message);
        return null;
    }

    /** Reports an invalid character of the value; returns null. */
    protected final String invalidChar(DataRecord source, char c, String message) {
        return error(source, "Invalid character " + XmlNameRules.describeChar(c) + ": " + message);
    }

    /**
     * Checks the default value as a name token (no empty value, only name characters); the
     * trimmed value when normalize is set, else the value as declared.
     */
    protected final String readToken(FontBuilder reporter, boolean normalize) {
        String original = kind.getText();
        String value = original == null ? "" : original.trim();
        if (value.length() == 0) {
            reporter.addError(null, ErrorMessages.ATTRIBUTE_CATEGORY,
                    "Invalid default value ''{0}''; empty String is not a valid NMTOKEN", value, null);
        }
        for (int i = 0; i < value.length(); i++) {
            if (!XmlNameRules.isXmlNameChar(value.charAt(i), xml11, namespaces)) {
                reporter.addError(null, ErrorMessages.ATTRIBUTE_CATEGORY,
                        "Invalid default value ''{0}''; character {1} not a valid NMTOKEN character", value,
                        XmlNameRules.describeChar(value.charAt(i)));
                break;
            }
        }
        return normalize ? value : original;
    }
}
