package app.layout2;

/**
 * One CSS counter operation of an element (a counter-reset or counter-increment entry), applied to
 * the counters in scope when the element is walked.
 */
abstract class CounterOperation {
    /**
     * Applies the operation to the counters in scope.
     */
    abstract void handle(NamedCounterStack counters);
}
