package app.layout;

/**
 * The tool of a drawing object that is an annotation (callout) of its sheet: the shape layout
 * draws its border flags (arrow heads) from the object's line format.
 */
class AnnotationTool extends ActiveTool {
}
