/*
 * Totals a stream of operands into one number. Callers pass values to apply (one occurrence) or
 * combine (count occurrences), with first marking the leading one; both invert the operand against
 * the EvalContext and branch on its size() kind. getDefault then returns the total. A number
 * arriving with first set is held in pending instead of added, and is folded in by the next
 * operand that flushes it or by getDefault. Paths that add or hold the operand return null; the
 * others return BooleanValue.FALSE_INSTANCE, ErrorValue.VALUE or the inverted operand and leave it
 * out of the total.
 */
package app.layout;

class SumAggregator implements Aggregator {
    /**
     * Running total of the values added so far, not counting a number still held in pendingValue;
     * nothing in this class resets it.
     */
    private double sum = 0;
    /**
     * True while pendingValue holds a number that came in with first set and has not yet reached
     * sum.
     */
    private boolean pending = false;
    private double pendingValue = 0.0d;

    /**
     * When true, operands of kind 4 yield FALSE_INSTANCE; when false, the inverted operand itself
     * is returned to the caller.
     */
    protected final boolean ignoreNull;

    public SumAggregator(boolean ignoreNull) {
        this.ignoreNull = ignoreNull;
    }

    @Override
    public Operand getDefault() {
        // Only this flush goes through add with snap, so a held value that cancels sum down to
        // rounding noise gives exactly 0. Clearing the flag means a second call returns the same
        // total without adding the value twice.
        if (pending) {
            sum = add(sum, pendingValue, true);
            pending = false;
        }
        return new NumberValue2(sum);
    }

    @Override
    public boolean matches(Operand array, boolean last) {
        // The last flag is not consulted.
        return array.isClosed();
    }

    @Override
    public Operand combine(Operand source, EvalContext world, boolean first, int count) {
        Operand array = source.inverse(world);
        int limit = array.size();
        // size() selects the handling: kind 1 is cast to NumberValue, kind 3 to BooleanValue.
        switch (limit) {
            case 1: {
                double d;
                // A value held from an earlier first operand is flushed before this one is
                // handled. If this one is also first, it becomes the new held value, so at most
                // one number is pending at a time.
                if (pending) {
                    sum += pendingValue;
                    if (!first) {
                        sum += ((NumberValue2) array).getValue() * count;
                        pending = false;
                        return null;
                    }
                    pendingValue = ((NumberValue2) array).doubleValue();
                    if (count <= 1) {
                        return null;
                    }
                    d = pendingValue;
                } else {
                    if (!first) {
                        sum += ((NumberValue2) array).getValue() * count;
                        return null;
                    }
                    pending = true;
                    pendingValue = ((NumberValue2) array).doubleValue();
                    if (count <= 1) {
                        return null;
                    }
                    d = pendingValue;
                }
                // One copy stays held and the other count - 1 go straight into sum. For example,
                // 2.5 with count 4 and first set adds 7.5 now and holds 2.5, giving 10 at
                // getDefault.
                sum += d * (double) (count - 1);
                return null;
            }
            case 3: {
                // A boolean marked first adds nothing and leaves a held number in place.
                if (first) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                if (pending) {
                    sum += pendingValue;
                    pending = false;
                }
                if (((BooleanValue) array).booleanValue()) {
                    // Each true occurrence counts as 1, so true with count 3 adds 3.
                    sum += (double) count;
                    return null;
                }
                return BooleanValue.FALSE_INSTANCE;
            }
            case 4: {
                if (ignoreNull) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                return array;
            }
            case 5: {
                // Kind 5 adds nothing itself, but when not first it still flushes the held number.
                if (pending && !first) {
                    sum += pendingValue;
                    pending = false;
                }
                return BooleanValue.FALSE_INSTANCE;
            }
        }
        if (first) {
            return BooleanValue.FALSE_INSTANCE;
        }
        if (pending) {
            sum += pendingValue;
            pending = false;
        }
        // Any other kind is converted through getCoefficient. If that conversion gives null, the
        // result is ErrorValue.VALUE, and the held number has already been flushed by then.
        NumberValue2 n = array.getCoefficient(world, 7);
        if (n == null) {
            return ErrorValue.VALUE;
        }
        sum += n.getValue() * (double) count;
        return null;
    }

    @Override
    public Operand apply(Operand source, EvalContext world, boolean first) {
        // Same branching as combine with a count of one: first numbers are held, later ones are
        // added directly, and true booleans add 1.
        Operand array = source.inverse(world);
        int limit = array.size();
        switch (limit) {
            case 1: {
                if (pending) {
                    sum += pendingValue;
                    if (!first) {
                        sum += ((NumberValue2) array).getValue();
                        pending = false;
                        return null;
                    }
                    pendingValue = ((NumberValue2) array).doubleValue();
                    return null;
                }
                if (!first) {
                    sum += ((NumberValue2) array).getValue();
                    return null;
                }
                pending = true;
                pendingValue = ((NumberValue2) array).doubleValue();
                return null;
            }
            case 3: {
                if (first) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                if (pending) {
                    sum += pendingValue;
                    pending = false;
                }
                if (((BooleanValue) array).booleanValue()) {
                    sum += 1;
                    return null;
                }
                return BooleanValue.FALSE_INSTANCE;
            }
            case 4: {
                if (ignoreNull) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                return array;
            }
            case 5: {
                if (pending && !first) {
                    sum += pendingValue;
                    pending = false;
                }
                return BooleanValue.FALSE_INSTANCE;
            }
        }
        if (first) {
            return BooleanValue.FALSE_INSTANCE;
        }
        if (pending) {
            sum += pendingValue;
            pending = false;
        }
        NumberValue2 n = array.getCoefficient(world, 7);
        if (n == null) {
            return ErrorValue.VALUE;
        }
        sum += n.getValue();
        return null;
    }

    /**
     * a + b; with snap, a sum that cancels to within 2^-48 of the operand's size (the rounding
     * noise of adding two nearly opposite values) is 0, as spreadsheet addition shows it.
     */
    private static double add(double a, double b, boolean snap) {
        double sum = a + b;
        // Example: a = 1.0 and b = -0.9999999999999999 sum to about 1.1e-16, below 1.0 * 3.55e-15,
        // so 0.0 is returned. a = 1.0 and b = -0.5 give 0.5, which is kept. An exact zero skips
        // the test.
        if (snap && sum != 0.0 && Math.abs(sum) < Math.max(Math.abs(a), Math.abs(b)) * 3.552713678800501e-15) {
            return 0.0;
        }
        return sum;
    }
}
