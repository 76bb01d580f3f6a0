package app.layout2;

/**
 * The value of a field option of the document's field settings (FieldSettings.getFillStyle).
 * Nothing sets or reads its content yet, so the class has no members of its own.
 */
public class CellStyle {
}
