package app.core;

/**
 * A bounding box of integer coordinates: word0 and word1 are the minimum x and y, word2 and
 * word3 the maximum x and y.
 */
final class Bounds3 {
    long word0;
    long word1;
    long word2;
    long word3;

    Bounds3() {
    }

    /**
     * The empty box. The argument only tells this constructor from the other; every word is
     * zero either way.
     */
    Bounds3(byte empty) {
    }
}
