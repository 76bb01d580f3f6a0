/*
 * Computes signed weights for the border lines along shared cell edges of a CellFactory grid.
 * weightOf ranks a single line by its style code. The edge methods fetch the line on a given side
 * of two or three cells. Then the pair and triple methods turn those lines into a magnitude taken
 * from the heaviest line and a sign decided by which lines have style 6. Everything is static and
 * keeps no state.
 */
package app.layout;

class Shape4 {

    /**
     * A null line or an unlisted style weighs 0; style 6 is the heaviest at 3.
     */
    static float weightOf(BorderLine line) {
        if (line == null) return 0f;
        switch (line.getLineStyle()) {
            case 1: case 2: case 8: case 10:
                return 1f;
            case 3: case 4: case 7: case 9: case 11: case 13:
                return 0.5f;
            case 5:  return 2f;
            case 6:  return 3f;
            default: return 0f;
        }
    }

    private static float pairWeight(BorderLine a, BorderLine b) {
        boolean aDouble = a != null && a.getLineStyle() == 6;
        boolean bDouble = b != null && b.getLineStyle() == 6;
        // pairSign is -1 only when b alone has style 6 and 0 otherwise. So this yields -1 exactly
        // in that case: weightOf(b) is then 3. Every other pair gives 0.
        int sign = pairSign(aDouble, bDouble);

        if (weightOf(a) == 3f || weightOf(b) == 3f) return 1f * sign;
        if (weightOf(a) == 2f || weightOf(b) == 2f) return 1f * sign;
        if (weightOf(a) == 1f || weightOf(b) == 1f) return 0.5f * sign;
        if (weightOf(a) == 0.5f || weightOf(b) == 0.5f) return 0.25f * sign;
        return 0f;
    }

    private static float tripleWeight(BorderLine a, BorderLine b, BorderLine c) {
        boolean aDouble = a != null && a.getLineStyle() == 6;
        boolean bDouble = b != null && b.getLineStyle() == 6;
        boolean cDouble = c != null && c.getLineStyle() == 6;
        // The sign comes from all three lines, but only a and b set the magnitude, so c's own
        // weight never matters.
        int sign = tripleSign(aDouble, bDouble, cDouble);

        // Example: a with style 6 and b with style 1 give sign -1 and magnitude .333, so -0.333. a
        // with style 5, b null and c with style 6 give sign -1 and magnitude 1.
        if (weightOf(a) == 3f || weightOf(b) == 3f) return .333f * sign;
        if (weightOf(a) == 2f || weightOf(b) == 2f) return 1f * sign;
        if (weightOf(a) == 1f || weightOf(b) == 1f) return 0.5f * sign;
        if (weightOf(a) == 0.5f || weightOf(b) == 0.5f) return 0.25f * sign;
        return 0f;
    }

    // A missing cell falls back to the opposite side of its neighbour.
    static float pairEdgeWeight(CellFactory model, int r1, int c1, int r2, int c2, int sideA) {
        BorderLine left = null;
        BorderLine right = null;

        // Sides 1 and 2 face the lower and higher column, and sides 4 and 8 face the lower and
        // higher row. That is why each fallback reads the opposite code on the adjacent cell. Any
        // other side code leaves both lines null and the result 0.
        switch (sideA) {
            case 1 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 1) : neighborRef(model.getCell(r1, c1 - 1), 2);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 1) : neighborRef(model.getCell(r2, c2 - 1), 2);
            }
            case 2 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 2) : neighborRef(model.getCell(r1, c1 + 1), 1);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 2) : neighborRef(model.getCell(r2, c2 + 1), 1);
            }
            case 4 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 4) : neighborRef(model.getCell(r1 - 1, c1), 8);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 4) : neighborRef(model.getCell(r2 - 1, c2), 8);
            }
            case 8 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 8) : neighborRef(model.getCell(r1 + 1, c1), 4);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 8) : neighborRef(model.getCell(r2 + 1, c2), 4);
            }
        }

        return pairWeight(left, right);
    }

    static float tripleEdgeWeight(CellFactory model, int r1, int c1, int r2, int c2, int sideA, int r3, int c3, int sideC) {
        BorderLine left = null;
        BorderLine middle = null;
        BorderLine right = null;

        // The first two cells are read exactly as in pairEdgeWeight; the third cell has its own
        // side code, sideC.
        switch (sideA) {
            case 1 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 1) : neighborRef(model.getCell(r1, c1 - 1), 2);

                Cell other = model.getCell(r2, c2);
                middle = other != null ? neighborRef(other, 1) : neighborRef(model.getCell(r2, c2 - 1), 2);
            }
            case 2 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 2) : neighborRef(model.getCell(r1, c1 + 1), 1);

                Cell other = model.getCell(r2, c2);
                middle = other != null ? neighborRef(other, 2) : neighborRef(model.getCell(r2, c2 + 1), 1);
            }
            case 4 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 4) : neighborRef(model.getCell(r1 - 1, c1), 8);

                Cell other = model.getCell(r2, c2);
                middle = other != null ? neighborRef(other, 4) : neighborRef(model.getCell(r2 - 1, c2), 8);
            }
            case 8 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 8) : neighborRef(model.getCell(r1 + 1, c1), 4);

                Cell other = model.getCell(r2, c2);
                middle = other != null ? neighborRef(other, 8) : neighborRef(model.getCell(r2 + 1, c2), 4);
            }
        }

        // A sideC outside 1, 2, 4 and 8 leaves the third line null, which counts as not double in
        // the sign.
        switch (sideC) {
            case 1 -> {
                Cell third = model.getCell(r3, c3);
                right = third != null ? neighborRef(third, 1) : neighborRef(model.getCell(r3, c3 - 1), 2);
            }
            case 2 -> {
                Cell third = model.getCell(r3, c3);
                right = third != null ? neighborRef(third, 2) : neighborRef(model.getCell(r3, c3 + 1), 1);
            }
            case 4 -> {
                Cell third = model.getCell(r3, c3);
                right = third != null ? neighborRef(third, 4) : neighborRef(model.getCell(r3 - 1, c3), 8);
            }
            case 8 -> {
                Cell third = model.getCell(r3, c3);
                right = third != null ? neighborRef(third, 8) : neighborRef(model.getCell(r3 + 1, c3), 4);
            }
        }

        return tripleWeight(left, middle, right);
    }

    private static int pairSign(boolean leftDouble, boolean rightDouble) {
        // Of the four combinations, only a plain line followed by a double one gives -1.
        if (!leftDouble && !rightDouble) return 0;
        if (leftDouble && !rightDouble) return 0;
        if (leftDouble && rightDouble) return 0;
        if (!leftDouble && rightDouble) return -1;
        return 0;
    }

    private static int tripleSign(boolean leftDouble, boolean midDouble, boolean rightDouble) {
        // With neither of the first two lines double, the third decides between -1 and 1; exactly
        // one double among the first two gives -1, and both give 0.
        if (!leftDouble && !midDouble) {
            return rightDouble ? -1 : 1;
        }
        if (leftDouble && !midDouble) return -1;
        if (!leftDouble && midDouble) return -1;
        if (leftDouble && midDouble) return 0;
        return 1;
    }

    // Border line on the given side of the cell, or null when the cell has no borders.
    private static BorderLine neighborRef(Cell cell, int side) {
        // A null cell also yields null, so a fallback to a cell that does not exist contributes no
        // line.
        CellStyle2 style = cell != null ? cell.getStyle() : null;
        return (style != null && style.hasBorders()) ? style.getBorders().get(side) : null;
    }

    private static float pairWeightAdjusted(BorderLine a, BorderLine b) {
        boolean aDouble = a != null && a.getLineStyle() == 6;
        boolean bDouble = b != null && b.getLineStyle() == 6;
        // This is the mirror of pairWeight: -1 exactly when a alone has style 6 (then weightOf(a)
        // is 3), and 0 for every other pair.
        int sign = pairSignShort(aDouble, bDouble);

        if (weightOf(a) == 3f || weightOf(b) == 3f) return 1 * sign;
        if (weightOf(a) == 2f || weightOf(b) == 2f) return 1f * sign;
        if (weightOf(a) == 1f || weightOf(b) == 1f) return 0.5f * sign;
        if (weightOf(a) == 0.5f || weightOf(b) == 0.5f) return 0.25f * sign;
        return 0f;
    }

    /**
     * Same side lookup and fallbacks as pairEdgeWeight, but the result is weighted by
     * pairWeightAdjusted.
     */
    static float pairEdgeWeightAdjusted(CellFactory model, int r1, int c1, int r2, int c2, int sideA) {
        BorderLine left = null;
        BorderLine right = null;

        switch (sideA) {
            case 1 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 1) : neighborRef(model.getCell(r1, c1 - 1), 2);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 1) : neighborRef(model.getCell(r2, c2 - 1), 2);
            }
            case 2 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 2) : neighborRef(model.getCell(r1, c1 + 1), 1);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 2) : neighborRef(model.getCell(r2, c2 + 1), 1);
            }
            case 4 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 4) : neighborRef(model.getCell(r1 - 1, c1), 8);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 4) : neighborRef(model.getCell(r2 - 1, c2), 8);
            }
            case 8 -> {
                Cell self = model.getCell(r1, c1);
                left = self != null ? neighborRef(self, 8) : neighborRef(model.getCell(r1 + 1, c1), 4);

                Cell other = model.getCell(r2, c2);
                right = other != null ? neighborRef(other, 8) : neighborRef(model.getCell(r2 + 1, c2), 4);
            }
        }

        return pairWeightAdjusted(left, right);
    }

    private static int pairSignShort(boolean leftDouble, boolean rightDouble) {
        // Only a double line followed by a plain one gives -1.
        if (!leftDouble && !rightDouble) return 0;
        if (leftDouble && !rightDouble) return -1;
        if (leftDouble && rightDouble) return 0;
        return 0;
    }
}
