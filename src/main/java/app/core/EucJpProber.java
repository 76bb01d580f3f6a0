package app.core;

/**
 * Recognizes EUC-JP: EUC byte pairs, scored higher when they are frequent Japanese characters.
 */
final class EucJpProber extends MultiByteDecoder {

    private static final int[] common = ScoreDetector.knownValues(
            "のにはをたがでしてとなるれいかもすうあっこらまり一日本人大年中会出国事生時上行者分",
            "EUC-JP");

    @Override
    public final String getName() {
        return "ja";
    }

    @Override
    public final String getCharsetName() {
        return "EUC-JP";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        int confidence = score(detector, common);
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }
}
