package app.core;

/**
 * Turns an image that is a metafile (an EMF or WMF picture) into vector content: the group of
 * drawing elements that shows it at its place on the page. Writers that cannot embed metafiles
 * draw this group instead of the image.
 */
public interface OptionsSource {
    /**
     * The content showing the image under the given page transform, or null when the picture
     * cannot be played back (the image is then left out).
     */
    Options resolveOptions(PdfStreamObject image, FloatMatrix transform);
}
