package app.layout;

/**
 * Holds an option set and a cache.
 *
 */
class ResourceHolder2 {

    OptionSet options;

    CodePointMath cache;

    /**
     * Each holder gets its own option set and cache.
     */
    public ResourceHolder2() {
        this.options = new OptionSet();
        this.cache = new CodePointMath();
    }
}
