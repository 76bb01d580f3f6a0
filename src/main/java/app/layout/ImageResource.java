package app.layout;

/**
 * What a shape or text is painted with: a solid colour, a gradient, a texture or a hatch. A
 * brush is disposed once drawing with it is done.
 */
public abstract class ImageResource implements ImageAccess {
}
