package app.layout;

/**
 * One attribute of an HTML element other than the five the element keeps in fields (style, id,
 * class, width, height): its name and its value as read (entities already decoded by the reader).
 */
final class HtmlAttribute {
    private final String name;
    private final String value;

    HtmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return this.name;
    }

    String getValue() {
        return this.value;
    }
}
