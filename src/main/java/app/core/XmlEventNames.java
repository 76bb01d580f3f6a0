package app.core;

/**
 * The names of the XML reader event codes (the StAX numbering: 1 start element, 2 end element,
 * 4 characters, ...), for messages and debugging output.
 */
final class XmlEventNames {
    private static final String[] NAMES = {
        null, "START_ELEMENT", "END_ELEMENT", "PROCESSING_INSTRUCTION", "CHARACTERS", "COMMENT",
        "SPACE", "START_DOCUMENT", "END_DOCUMENT", "ENTITY_REFERENCE", "ATTRIBUTE", "DTD", "CDATA",
        "NAMESPACE", "NOTATION_DECLARATION", "ENTITY_DECLARATION"
    };

    private XmlEventNames() {
    }

    /** The name of the event code; a code without a name gives "UNKNOWN_EVENT_" and the code. */
    static String nameOf(int event) {
        if (event > 0 && event < NAMES.length) {
            return NAMES[event];
        }
        return "UNKNOWN_EVENT_" + event;
    }
}
