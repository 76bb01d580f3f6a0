package app.layout;

import java.util.ArrayList;

/**
 * The header/footer font codes (the style words after the font name of an &amp;"font,style" code,
 * such as "Bold" or "Italic") met while headers and footers are laid out, in the order they were
 * met; the document theme keeps them (DocumentTheme.getRecorder).
 */
class FontCodeRecorder {

    private final ArrayList<String> codes = new ArrayList<String>();

    void record(String code) {
        this.codes.add(code);
    }

    /** The codes recorded so far, in order. */
    ArrayList<String> getCodes() {
        return this.codes;
    }
}
