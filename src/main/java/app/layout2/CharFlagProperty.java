package app.layout2;

/**
 * Delimiter rule for the greater-than sign: a line starting with ">" becomes a bulleted item (an
 * arrow bullet).
 */
final class CharFlagProperty extends DelimiterRule {
    CharFlagProperty() {
        super('>');
    }
}
