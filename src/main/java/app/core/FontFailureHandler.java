/*
 * Generic per-value handler whose static fail aborts a self-test by throwing TestFailure.
 */
package app.core;

abstract class FontFailureHandler<T> {

    static void fail(String message) {
        throw new SelfTestRunner.TestFailure(message);
    }

    abstract void handle(T value);

}
