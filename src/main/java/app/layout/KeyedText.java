package app.layout;

/**
 * A name/value pair of additional information as the BigName record (TextRecord, MS-XLS 0x0418)
 * writes it: the key (written one byte per character) and its text value (UTF-16).
 */
class KeyedText {

    private final String key;

    private final String text;

    KeyedText(String key, String text) {
        this.key = key;
        this.text = text;
    }

    String getKey() {
        return this.key;
    }

    String getText() {
        return this.text;
    }
}
