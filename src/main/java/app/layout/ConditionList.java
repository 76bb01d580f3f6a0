package app.layout;

/**
 * The named formulas of a shape's geometry (the adjust values and guides of a preset or custom
 * shape: name and formula pairs, such as ("adj", "val 50000") or ("g1", "*&#47; adj w 100000")), in
 * their order. resolveValue evaluates a name or a formula argument.
 */
class ConditionList extends AbstractItemList {

    /** Guides are evaluated at most this deep, so a cycle of names ends. */
    private static final int MAX_DEPTH = 64;

    @Override
    public NamePair get(int index) {
        return (NamePair) this.items.get(index);
    }

    /** Adds a pair at the end. */
    void add(NamePair pair) {
        this.items.add(pair);
    }

    /** The formula of the pair named name; null when there is none (the last pair of a name wins). */
    String getFormula(String name) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            NamePair pair = this.get(i);
            if (pair.getFirst() != null && pair.getFirst().equals(name)) {
                return pair.getSecond();
            }
        }
        return null;
    }

    /**
     * The value of key: a number as it is, a number written as text, the name of a pair (its
     * formula evaluated), or one of the angle constants cd2 (180 degrees), cd4, cd8, 3cd4, 3cd8,
     * 5cd8, 7cd8 (in 60000ths of a degree). A name that is none of these is 0.
     */
    double resolveValue(Object key) {
        return this.resolve(key, 0);
    }

    private double resolve(Object key, int depth) {
        if (key instanceof Number) {
            return ((Number) key).doubleValue();
        }
        if (key == null || depth > MAX_DEPTH) {
            return 0.0;
        }
        String name = key.toString().trim();
        try {
            return Double.parseDouble(name);
        } catch (NumberFormatException e) {
            // not a number: a name
        }
        String formula = this.getFormula(name);
        if (formula != null) {
            return this.evaluate(formula, depth + 1);
        }
        switch (name) {
            case "cd2":
                return 10800000.0;
            case "cd4":
                return 5400000.0;
            case "cd8":
                return 2700000.0;
            case "3cd4":
                return 16200000.0;
            case "3cd8":
                return 8100000.0;
            case "5cd8":
                return 13500000.0;
            case "7cd8":
                return 18900000.0;
            default:
                return 0.0;
        }
    }

    /**
     * A geometry guide formula: an operator and its arguments ("*&#47; x y z" = x * y / z, "+- x y z"
     * = x + y - z, "+/ x y z" = (x + y) / z, "?: x y z" = x > 0 ? y : z, "abs x", "at2 x y" (the
     * angle of (x, y)), "cat2 x y z" = x * cos(atan2(z, y)), "sat2 x y z" = x * sin(atan2(z, y)),
     * "cos x y" = x * cos(y), "sin x y", "tan x y", "max x y", "min x y", "mod x y z" (the length
     * of (x, y, z)), "pin x y z" (y kept between x and z), "sqrt x", "val x"); angles in 60000ths
     * of a degree. An unknown operator gives 0.
     */
    private double evaluate(String formula, int depth) {
        String[] parts = formula.trim().split("\\s+");
        if (parts.length == 0) {
            return 0.0;
        }
        double x = parts.length > 1 ? this.resolve(parts[1], depth) : 0.0;
        double y = parts.length > 2 ? this.resolve(parts[2], depth) : 0.0;
        double z = parts.length > 3 ? this.resolve(parts[3], depth) : 0.0;
        double perRadian = 60000.0 * 180.0 / Math.PI;
        switch (parts[0]) {
            case "*/":
                return z == 0.0 ? 0.0 : x * y / z;
            case "+-":
                return x + y - z;
            case "+/":
                return z == 0.0 ? 0.0 : (x + y) / z;
            case "?:":
                return x > 0.0 ? y : z;
            case "abs":
                return Math.abs(x);
            case "at2":
                return Math.atan2(y, x) * perRadian;
            case "cat2":
                return x * Math.cos(Math.atan2(z, y));
            case "sat2":
                return x * Math.sin(Math.atan2(z, y));
            case "cos":
                return x * Math.cos(y / perRadian);
            case "sin":
                return x * Math.sin(y / perRadian);
            case "tan":
                return x * Math.tan(y / perRadian);
            case "max":
                return Math.max(x, y);
            case "min":
                return Math.min(x, y);
            case "mod":
                return Math.sqrt(x * x + y * y + z * z);
            case "pin":
                return y < x ? x : (y > z ? z : y);
            case "sqrt":
                return Math.sqrt(x);
            case "val":
                return x;
            default:
                return 0.0;
        }
    }
}
