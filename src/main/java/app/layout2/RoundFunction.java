package app.layout2;

/**
 * Rounds a number to a given count of decimal places. A negative place
 * count rounds to tens, hundreds, and so on.
 */
final class RoundFunction extends app.layout2.CompositeRule {

    /**
     * Exactly two arguments are taken, because getMinCount also returns 2.
     */
    @Override
    protected final int getMaxCount() {
        return 2;
    }

    @Override
    protected final AbstractEncoding combine(app.layout2.ItemList14 args) {
        double val;
        final double value = args.get(0).asDouble();
        // Places are floored: 1.9 means 1, and -1.5 means -2.
        int places = (int) Math.floor(args.get(1).asDouble());
        if (places < 0) {
            final double scale = Math.pow(10.0, -places);
            // Example: 1234.5 with places -2 becomes 12.345, rounds to 12, and times 100 gives
            // 1200. Places is then reported as 0.
            val = app.core.DecimalMath.rint(value / scale) * scale;
            places = 0;
        } else {
            val = app.core.DecimalMath.roundToDigits(value, places);
        }
        return CurrencyValue.wrapPair(args.get(0), args.get(1), val, places);
    }

    @Override
    protected final boolean stopOnError() {
        return false;
    }

    @Override
    protected final int getMinCount() {
        return 2;
    }
}
