/*
 * Picks one of three arguments, with minimum and maximum count both 3. When the first is an
 * OptimalWidthFlag, its boolean value picks the second (true) or the third (false); otherwise the
 * second is returned.
 */
package app.layout2;

final class ArgumentSelector extends CompositeRule {

    @Override
    protected final AbstractEncoding combine(ItemList14 arguments) {

        if (arguments.get(0) instanceof OptimalWidthFlag) {

            if (arguments.get(0).asBoolean()) {
                return arguments.get(1);
            }
            return arguments.get(2);
        }

        return arguments.get(1);
    }
    @Override
    protected final int getMinCount() {
        return 3;
    }

    @Override
    protected final boolean stopOnError() {
        return true;
    }

    @Override
    protected final int getMaxCount() {
        return 3;
    }
}
