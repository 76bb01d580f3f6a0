package app.core;

/**
 * A self-test of an algorithm's primitive (for example the point multiplication of EC, or the
 * modular exponentiation of finite-field DH); {@link #run()} throws when the result is wrong.
 */
abstract class FfSelfTest {
    private final ElementKey algorithm;

    FfSelfTest(ElementKey algorithm) {
        this.algorithm = algorithm;
    }

    final ElementKey getAlgorithm() {
        return algorithm;
    }

    abstract void run();

    static void fail(String message) {
        throw new SelfTestRunner.TestFailure(message);
    }
}
