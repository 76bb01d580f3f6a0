/*
 * Parses a table position word (ABOVE, LEFT, BELOW, RIGHT or one of their listed synonyms) into a
 * function bound to the cell at the context's root node. parse answers in one of two ways: it
 * returns an error or value to use directly, or it sets result and returns null. An unknown word
 * returns null with result left null. When evaluated, getTextBody maps the position through
 * resolveIndex to an empty result or zero, and iterator enumerates cells through CellEnumerator.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.ArrayAccessor;
import java.util.Iterator;

final class PositionTableFunction implements ShapeContainer {
    /**
     * Indexes 0-2, 3-5, 6-8 and 9-11 form groups of three synonyms; parse relies on this grouping
     * and looks up the upper-cased expression.
     */
    private static final StringIndexMap2 POSITION_TABLE = new StringIndexMap2("ABOVE", "ÜBER", "ENCIMA", "LEFT", "LINKS", "IZQUIERDA", "BELOW", "UNTER", "DEBAJO", "RIGHT", "RECHTS", "DERECHA");
    private CellReference lookup;
    private int positionIndex;

    private PositionTableFunction(CellReference table, int positionIndex) {
        super();
        this.lookup = table;
        this.positionIndex = positionIndex;
    }

    /**
     * Positions 0 (above) and 1 (below) give 1, and positions 2 (left) and 3 (right) give 0; any
     * other value throws, though parse only creates positions 0 to 3.
     */
    private int resolveIndex() {
        switch(this.positionIndex) {
            case 0:
            case 1: {
                return 1;
            }
            case 2:
            case 3: {
                return 0;
            }
        }

        throw new IllegalArgumentException();
    }

    static AbstractEncoding parse(ContextHelper context, String expr, ArrayAccessor<ShapeContainer> result) {
        result.set(null);
        int position;
        // Example: "left" upper-cases to LEFT at index 3, giving position 2, and "Debajo" becomes
        // DEBAJO at index 8, giving position 1.
        switch(PositionTableFunction.POSITION_TABLE.indexOf(expr.toUpperCase())) {
            case 0: 
            case 1: 
            case 2: {
                position = 0;
                break;
            }
            case 3: 
            case 4: 
            case 5: {
                position = 2;
                break;
            }
            case 6: 
            case 7: 
            case 8: {
                position = 1;
                break;
            }
            case 9: 
            case 10: 
            case 11: {
                position = 3;
                break;
            }
            default: {
                return null;
            }
        }

        // Without a root node there is no cell to anchor to, so an error value is returned instead
        // of a function.
        if(context.getRootNode() == null) {
            return new FieldError("!The Formula Not In Table");
        }

        CellReference table = new CellReference(context.getRootNode());
        // Edge checks: below the last row or right of the last column yields zero, while above the
        // first row or left of the first column yields an error.
        switch(position) {
            case 1: {
                if(table.isLastRow()) {
                    return new CurrencyValue(0.0);
                }

                break;
            }
            case 0: {
                if(table.isFirstRow()) {
                    return new FieldError("!Table Index Cannot be Zero");
                }

                break;
            }
            case 3: {
                if(table.isLastColumn()) {
                    return new CurrencyValue(0.0);
                }

                break;
            }
            case 2: {
                if(table.isFirstColumn()) {
                    return new FieldError("!Table Index Cannot be Zero");
                }

                break;
            }
        }

        // On success, result carries the function and the null return signals that there is no
        // immediate value.
        result.set(new PositionTableFunction(table, position));
        return null;
    }

    @Override
    public final AbstractEncoding getTextBody() {
        switch(this.resolveIndex()) {
            case 0: {
                return EmptySingleton.INSTANCE;
            }
            case 1: {
                return new CurrencyValue(0.0);
            }
        }

        throw new IllegalArgumentException();
    }

    @Override
    public final CellReference getStartAnchor() {
        return null;
    }

    @Override
    public final CellReference getEndAnchor() {
        return null;
    }

    final int getPositionIndex() {
        return this.positionIndex;
    }

    final CellReference getTable() {
        return this.lookup;
    }

    @Override
    public final boolean hasText() {
        return false;
    }

    @Override
    public final Iterator<PropertyElement> iterator() {
        try {
            return CellEnumerator.create(this);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean isGroup() {
        return false;
    }

    @Override
    public final boolean isPlaceholder() {
        return false;
    }
}
