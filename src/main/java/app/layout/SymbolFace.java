package app.layout;

/**
 * The font face FontFace.createByKind makes for family class 4: a face outside the four slots of
 * a theme font set (latin 0, east asian 1, complex script 2, symbol 3).
 */
class SymbolFace extends FontFace {

    @Override
    int getFamilyClass() {
        return 4;
    }
}
