package app.layout;

/**
 * The Latin font slot of a theme font set ("latin" in FontList's slot names): font family class 0,
 * next to the East Asian (1), complex-script (2) and symbol (3, FixedKindNode) slots.
 */
class LatinFont extends FontFace {

    @Override
    int getFamilyClass() {
        return 0;
    }
}
