package app.layout2;

/**
 * A run of '*' characters: emphasis with one character, strong emphasis with two. Unlike '_' it
 * may open or close inside a word.
 */
final class EmphasisRun extends PairRule {

    EmphasisRun(InlineDelimiterParser parser, int index) {
        super(parser, index);
    }

    @Override
    final int getKindCode() {
        return 3;
    }
}
