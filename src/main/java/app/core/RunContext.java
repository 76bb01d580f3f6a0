package app.core;

/**
 * What a text run is measured in.
 */
interface RunContext {

    TextMeasurer getMeasurer();
}
