/*
 * Turns a space-separated formula string into a NamedCloneable evaluator. resolve splits the text
 * on spaces, drops empty tokens and looks up the first token in a fixed operator table. The table
 * index selects one of three wrapper kinds, AnnotationSpec, FormulaFunction or BinaryFormula, each
 * paired with an operation object. The whole token array goes to the wrapper, and the result is
 * named with the original string.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class FormulaFactory implements FontResolver3 {
    /**
     * resolve's switch cases are positions in this list, so inserting or reordering an entry
     * shifts every later case; for example, "max" is index 8.
     */
    private static final StringIndexMap2 operators = new StringIndexMap2("*/",
            "+-", "+/", "?:", "abs", "at2", "cat2", "cos",
            "max", "min", "mod", "pin", "sat2", "sin", "sqrt", "tan",
            "val");

    /**
     * The first pass counts non-empty tokens to size the array, and the second copies them in
     * order. Splitting "a  b" with two spaces yields an empty middle token, which is dropped here.
     */
    private static String[] nonBlankTokens(String[] tokens) {
        int count = 0;
        for (String token : tokens) {
            if (StringUtils3.isNotEmpty(token)) {
                count++;
            }
        }
        String[] filtered = new String[count];
        int index = 0;
        for (String token : tokens) {
            if (StringUtils3.isNotEmpty(token)) {
                filtered[index] = token;
                index++;
            }
        }
        return filtered;
    }

    /**
     * A string of only spaces yields no tokens and is rejected, using the same message layout as
     * resolve's unknown-type error.
     */
    private static String[] splitFormula(String formula) {
        String[] tokens = nonBlankTokens(StringUtils2.splitChar(formula, ' '));
        if (tokens.length == 0) {
            throw new IllegalArgumentException(
                    StringUtils2.format("Bad formula '{0}'.", formula)
                            + "\r\nParameter name: " + "formula");
        }
        return tokens;
    }

    @Override
    public final NamedCloneable resolve(String formulaString) {
        NamedCloneable namedCloneable;
        String[] fArray = splitFormula(formulaString);
        // Only the first token chooses the type, and the remaining tokens are left to the wrapper.
        // For example, "+- a b c" gives index 1 and an AnnotationSpec with SubtractOperator over
        // all four tokens.
        String identifier = fArray[0];
        switch (operators.indexOf(identifier)) {
            case 0:
                namedCloneable = new AnnotationSpec(fArray,
                        new RatioFormula());
                break;
            case 1:
                namedCloneable = new AnnotationSpec(fArray,
                        new SubtractOperator());
                break;
            case 2:
                namedCloneable = new AnnotationSpec(fArray,
                        new GuideAddDivide());
                break;
            case 3:
                namedCloneable = new AnnotationSpec(fArray,
                        new GuideIfPositive());
                break;
            case 4:
                namedCloneable = new FormulaFunction(fArray, new AbsFunction());
                break;
            case 5:
                namedCloneable = new BinaryFormula(fArray, new AtanFunction());
                break;
            case 6:
                namedCloneable = new AnnotationSpec(fArray,
                        new PolarXFunction());
                break;
            case 7:
                namedCloneable = new BinaryFormula(fArray, new GuideCos());
                break;
            case 8:
                namedCloneable = new BinaryFormula(fArray, new MaxCombiner());
                break;
            case 9:
                namedCloneable = new BinaryFormula(fArray, new GuideMin());
                break;
            case 10:
                namedCloneable = new AnnotationSpec(fArray, new GuideModulus());
                break;
            case 11:
                namedCloneable = new AnnotationSpec(fArray, new Clamp());
                break;
            case 12:
                namedCloneable = new AnnotationSpec(fArray,
                        new PolarSineFunction());
                break;
            case 13:
                namedCloneable = new BinaryFormula(fArray, new SineMultiplier());
                break;
            case 14:
                namedCloneable = new FormulaFunction(fArray,
                        new SqrtFunction());
                break;
            case 15:
                namedCloneable = new BinaryFormula(fArray,
                        new TangentFormula());
                break;
            case 16:
                namedCloneable = new FormulaFunction(fArray,
                        new IdentityFunction());
                break;
            // A first token that is not in the table throws IllegalArgumentException naming that
            // token.
            default:
                throw new IllegalArgumentException(
                        StringUtils2.format("Unknown formula type '{0}'.",
                                identifier) + "\r\nParameter name: " + "formula");
        }
        // The name is the caller's original string with its spacing intact, not the filtered
        // tokens.
        namedCloneable.setName(formulaString);
        return namedCloneable;
    }
}
