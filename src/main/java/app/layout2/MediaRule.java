package app.layout2;

/**
 * A CSS @media block (rule level 2): its media query and the rules inside it.
 */
final class MediaRule extends NumberedLevel {
    private final MediaQuery media;
    private final NumberedLevel[] rules;

    MediaRule(MediaQuery media, NumberedLevel[] rules) {
        super(2);
        this.media = media;
        this.rules = rules;
    }

    final MediaQuery getMedia() {
        return this.media;
    }

    final NumberedLevel[] getRules() {
        return this.rules;
    }
}
