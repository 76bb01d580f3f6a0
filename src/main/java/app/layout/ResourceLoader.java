package app.layout;

/**
 * Reads the resources an SVG document refers to (xlink:href of images, linked style sheets,
 * @font-face sources) for the renderer that meets the reference.
 */
interface ResourceLoader {

    /**
     * The resource uri names, read for owner (the renderer asking); a resource that cannot be
     * read gives empty data.
     */
    ResourceData load(ImageAccess owner, String uri);
}
