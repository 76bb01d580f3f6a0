/*
 * Picks a float arithmetic implementation for a pair of type codes and applies its add, subtract,
 * multiply and divide to operands passed in the caller's order. The create factory maps each
 * listed pair and its mirror to the same class with opposite reversed flags. The public wrapper
 * methods swap the operands when that flag is set, so the implementation sees them in one fixed
 * order either way. Any pair not listed falls back to an unreversed ArithmeticBlend.
 */
package app.layout2;

abstract class FloatOperation {
    /**
     * When true, every wrapper passes rightValue first and leftValue second to the abstract
     * operation.
     */
    private boolean reversed;

    protected FloatOperation(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Example: create(2, 16) gives ProductOperation(false) and create(16, 2) gives
     * ProductOperation(true), so both call multiply with the type-2 operand first.
     */
    public static FloatOperation create(int leftType, int rightType) {
        switch (leftType) {
            case 2:
                switch (rightType) {
                    case 11:
                        return new ReflectedEdgeMode(true);
                    case 16:
                        return new ProductOperation(false);
                    case 32:
                        return new BlendOperations(true);
                }
                // A left type with no matching right type breaks out to the fallback below. So do
                // unlisted left types and equal pairs such as (2, 2).
                break;
            case 9:
                if (rightType == 19) {
                    return new Interpolator2x(true);
                } else if (rightType == 24) {
                    return new ReflectedEdgeMode(false);
                } else if (rightType == 61) {
                    return new CenterAlignment(false);
                }
                break;
            case 11:
                switch (rightType) {
                    case 2:
                        return new ReflectedEdgeMode(false);
                    case 16:
                        return new CenterAlignment(false);
                    case 32:
                        return new Interpolator2x(true);
                }
                break;
            case 16:
                if (rightType == 2) {
                    return new ProductOperation(true);
                } else if (rightType == 11) {
                    return new CenterAlignment(true);
                } else if (rightType == 32) {
                    return new ArithmeticBlend(true);
                }
                break;
            case 19:
                if (rightType == 9) {
                    return new Interpolator2x(false);
                } else if (rightType == 24) {
                    return new BlendOperations(false);
                } else if (rightType == 61) {
                    return new ArithmeticBlend(false);
                }
                break;
            case 24:
                if (rightType == 9) {
                    return new ReflectedEdgeMode(true);
                } else if (rightType == 19) {
                    return new BlendOperations(true);
                } else if (rightType == 61) {
                    return new ProductOperation(false);
                }
                break;
            case 32:
                if (rightType == 2) {
                    return new BlendOperations(false);
                } else if (rightType == 11) {
                    return new Interpolator2x(false);
                } else if (rightType == 16) {
                    return new ArithmeticBlend(false);
                }
                break;
            case 61:
                if (rightType == 9) {
                    return new CenterAlignment(true);
                } else if (rightType == 19) {
                    return new ArithmeticBlend(true);
                } else if (rightType == 24) {
                    return new ProductOperation(true);
                }
                break;
        }
        return new ArithmeticBlend(false);
    }

    /**
     * Implementations receive operands already in their fixed order; only the wrapper methods
     * apply the reversed flag.
     */
    protected abstract float add(float a, float b);

    protected abstract float subtract(float a, float b);

    protected abstract float multiply(float a, float b);

    protected abstract float divide(float a, float b);

    public final float add2(float leftValue, float rightValue) {
        return this.reversed ? add(rightValue, leftValue) : add(leftValue, rightValue);
    }

    public final float subtract2(float leftValue, float rightValue) {
        return this.reversed ? subtract(rightValue, leftValue) : subtract(leftValue, rightValue);
    }

    public final float multiply2(float leftValue, float rightValue) {
        return this.reversed ? multiply(rightValue, leftValue) : multiply(leftValue, rightValue);
    }

    public final float divide2(float leftValue, float rightValue) {
        // With reversed set, divide2(6, 3) calls divide(3, 6), so for an order-sensitive operation
        // the result depends on the flag.
        return this.reversed ? divide(rightValue, leftValue) : divide(leftValue, rightValue);
    }
}
