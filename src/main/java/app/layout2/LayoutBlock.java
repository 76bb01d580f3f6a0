package app.layout2;

/**
 * Declares no members of its own, so it behaves exactly like FieldBase.
 */
public class LayoutBlock extends FieldBase {
}
