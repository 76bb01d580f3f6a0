package app.layout2;

/**
 * The value of an HTML save option (HtmlSaveOptions.getLocation). Nothing sets or reads its
 * content yet, so the class has no members of its own.
 */
public class Location {
}
