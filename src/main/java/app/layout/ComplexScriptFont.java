package app.layout;

/**
 * The complex-script font slot of a theme font set ("cs" in FontList's slot names): font family
 * class 2, next to the Latin (0, LatinFont), East Asian (1) and symbol (3, FixedKindNode) slots.
 */
class ComplexScriptFont extends FontFace {

    @Override
    int getFamilyClass() {
        return 2;
    }
}
