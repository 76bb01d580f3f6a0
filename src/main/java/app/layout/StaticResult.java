package app.layout;

/**
 * The ResultCache of a call whose result does not depend on anything that can change: its value
 * (ArgCache.value) is used as it is, so nothing is kept here.
 */
final class StaticResult implements ResultCache {
    static final StaticResult INSTANCE = new StaticResult();

    private StaticResult() {
    }

    @Override
    public Grid restore(EvalContext context) {
        return null;
    }
}
