package app.core;

/**
 * Measures the advance width of a piece of text in its font.
 */
interface TextMeasurer {

    double measure(TextSegment segment);
}
