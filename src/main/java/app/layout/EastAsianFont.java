package app.layout;

/**
 * The East Asian font slot of a theme font set ("ea" in FontList's slot names): font family class
 * 1, next to the Latin (0, LatinFont), complex-script (2, ComplexScriptFont) and symbol (3,
 * FixedKindNode) slots.
 */
class EastAsianFont extends FontFace {

    @Override
    int getFamilyClass() {
        return 1;
    }
}
