package app.core;

/**
 * Runs the known-answer and primitive self-tests of the crypto algorithms. A test that fails
 * throws {@link TestFailure}, which names the algorithm; a failed engine is never handed out.
 */
final class SelfTestRunner {

    /** Thrown when a self-test does not give the expected answer. */
    static final class TestFailure extends RuntimeException {
        TestFailure(String message) {
            super(message);
        }

        TestFailure(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private SelfTestRunner() {
    }

    /** Runs a primitive self-test of an algorithm. */
    static void register(ElementKey algorithm, FfSelfTest test) {
        try {
            test.run();
        } catch (TestFailure e) {
            throw e;
        } catch (RuntimeException e) {
            throw new TestFailure("Self test failed for " + algorithm.getName() + ": " + e.getMessage(), e);
        }
    }

    /** Same as {@link #register(ElementKey, FfSelfTest)}. */
    static void registerSelfTest(ElementKey algorithm, FfSelfTest test) {
        register(algorithm, test);
    }

    /** Runs the known-answer test on engine and returns the engine once it passed. */
    static <T> T run(ElementKey algorithm, T engine, FontFailureHandler<T> test) {
        try {
            test.handle(engine);
        } catch (TestFailure e) {
            throw e;
        } catch (RuntimeException e) {
            throw new TestFailure("Self test failed for " + algorithm.getName() + ": " + e.getMessage(), e);
        }
        return engine;
    }

    /** Runs a known-answer test that reports its result instead of throwing. */
    static <T> T run(ElementKey algorithm, T engine, ItemAcceptor<T> test) {
        if (!test.accepts(engine)) {
            throw new TestFailure("Self test failed for " + algorithm.getName());
        }
        return engine;
    }

    /** Same as {@link #run(ElementKey, Object, FontFailureHandler)}. */
    static <T> T registerKat(ElementKey algorithm, T engine, FontFailureHandler<T> test) {
        return run(algorithm, engine, test);
    }

    /** Same as {@link #run(ElementKey, Object, FontFailureHandler)}. */
    static <T> T runWithHandler(ElementKey algorithm, T engine, FontFailureHandler<T> test) {
        return run(algorithm, engine, test);
    }
}
