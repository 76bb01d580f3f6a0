package app.core;

/**
 * Message texts of the XML reader and writer. Texts with arguments are MessageFormat patterns
 * (a literal quote is written twice).
 */
final class ErrorMessages
{
    private ErrorMessages()
    {
    }

    /** A name to write is null or empty. */
    static final String EMPTY_NAME = "Illegal to pass empty name";

    /** {0}: the offending first character of a name, as XmlNameRules.describeChar gives it. */
    static final String INVALID_NAME_START = "Illegal first name character {0}";

    /** {0}: the offending character inside a name, as XmlNameRules.describeChar gives it. */
    static final String INVALID_NAME_CHAR = "Illegal name character {0}";

    /** The category of problems found in DTD attribute declarations. */
    static final String ATTRIBUTE_CATEGORY = "attribute declaration";

    /** {0}: the attribute declared again without being mergeable. */
    static final String ATTRIBUTE_REDECLARED = "Attribute ''{0}'' declared multiple times";

    /** {0}: the attribute declared twice; {1}: where it was declared first. */
    static final String DUPLICATE_ATTRIBUTE = "Attribute ''{0}'' (declared at {1}) declared multiple times";

    /** {0}: the element declared twice; {1}: where it was declared first. */
    static final String DUPLICATE_ELEMENT = "Element <{0}> (declared at {1}) declared multiple times";

    /** {0}: "parsed" or "general"; {1}: the entity's name. */
    static final String REPORT_PATTERN = "Undeclared {0} entity ''{1}''";

    /** A prefix declared with an empty namespace URI (allowed only in XML 1.1). */
    static final String ERR_EMPTY_NS_URI = "Can not bind a non-empty prefix to the empty namespace URI";

    /** An attribute written when no start tag is open. */
    static final String ERR_ATTR_NO_START_ELEMENT = "Trying to write an attribute when there is no open start element.";
}
