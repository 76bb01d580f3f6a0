package app.core;

/**
 * One recognizer's verdict on the detector's input: the charset it stands for and how confident
 * it is. Matches order by confidence, so the best of several is the largest.
 */
public final class CharsetMatch implements Comparable<CharsetMatch> {
    private final CharsetDetector2 recognizer;
    private final int confidence;

    public CharsetMatch(CharsetDetector2 recognizer, int confidence) {
        this.recognizer = recognizer;
        this.confidence = confidence;
    }

    public final int getConfidence() {
        return confidence;
    }

    public final String getCharsetName() {
        return recognizer.getCharsetName();
    }

    /** The language the recognizer names, or null when it names none. */
    public final String getLanguage() {
        return recognizer.getName();
    }

    @Override
    public final int compareTo(CharsetMatch other) {
        return Integer.compare(this.confidence, other.confidence);
    }
}
