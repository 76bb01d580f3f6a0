package app.layout2;

/**
 * An empty subclass, so all behavior comes from FieldBase.
 */
public class PlaceholderElement extends FieldBase {}
