package app.core;

/**
 * Where a renderer's external resources (images, fonts) go: the folder they are saved into and
 * the base URI the output refers to them by (null: relative to the folder).
 */
final class ResourceCache {
    private final String folder;
    private final String baseUri;

    ResourceCache(String folder, String baseUri) {
        this.folder = folder;
        this.baseUri = baseUri;
    }
}
