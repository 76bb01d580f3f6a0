package app.core;

/**
 * Recognizes EUC-KR: EUC byte pairs, scored higher when they are frequent Korean syllables.
 */
final class EucKrProber extends MultiByteDecoder {

    private static final int[] common = ScoreDetector.knownValues(
            "이다는의에가을를하고한서지기로있사도대수것나해리자인들적그시어정아일우부주보전만경",
            "EUC-KR");

    @Override
    public final String getName() {
        return "ko";
    }

    @Override
    public final String getCharsetName() {
        return "EUC-KR";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        int confidence = score(detector, common);
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }
}
