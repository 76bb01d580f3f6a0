/*
 * Compiles a shape's formula table into named operation objects, one for each formula reachable
 * from a start index. buildOperations starts buildSubtree, which expands types 14 and 15 into
 * several simpler formulas, builds each formula's operation with createOperation and recurses into
 * operands that point at other formulas. slotMap, nextId, tempFormulas and formulaCount are shared
 * across the whole walk. slotMap records which formulas already have a temp id, so a shared or
 * cyclic reference reuses one T-named operation instead of building it again. Each operation is
 * stored under its id, and its name template is filled in after its operands are bound.
 */
package app.layout2;

import app.core.MathUtil;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntIntHashMap;
import app.core.IntKeyDictionary;
import app.layout2.NumberFormatHelper;
import app.core.SparseArray;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * 公式编译器。
 * <p>将形状公式编译为运算操作树。</p>
 *
 * @see app.layout2.FormulaSpec
 */
final class FormulaCompiler {
    private ChartPart context;
    private FormulaSpec[] formulas;
    /**
     * Maps a formula index to the temp id of its built operation; -1 marks a formula whose subtree
     * is still being built.
     */
    private IntIntHashMap slotMap;
    /**
     * Formulas synthesized while expanding types 14 and 15, keyed by index; lookupFormula checks
     * these before the original table.
     */
    private IntKeyDictionary<FormulaSpec> tempFormulas;
    /**
     * Next temp id to hand out, shared by bindReference, buildSubtree and allocateId, so ids only
     * increase and each id names one operation.
     */
    private int nextId;
    /**
     * Next free index for synthesized formulas; it starts just past the original table, so new
     * indices never overlap original ones.
     */
    private int formulaCount;

    /**
     * Creates a formula compiler for the given shape context.
     *
     * @param context  the shape part being compiled
     * @param baseId the first temporary formula id
     */
    FormulaCompiler(ChartPart context, int baseId) {
        nextId = baseId;
        formulas = context.getFormulas();
        this.context = context;
        slotMap = new IntIntHashMap();
        tempFormulas = new IntKeyDictionary<FormulaSpec>();
        formulaCount = (formulas != null) ? formulas.length : 0;
    }

    /**
     * Tells whether operand 1, 2 or 3 of spec is a reference; a null spec counts as a reference
     * for every slot, and any other slot number gives false.
     */
    private static boolean hasOperand(FormulaSpec spec, int operandIndex) {
        switch (operandIndex) {
        case 1:
           return spec == null || spec.isFirstReference();

        case 2:
           return spec == null || spec.isSecondReference();

        case 3:
           return spec == null || spec.isThirdReference();
        default:
           return false;
        }// switch
    }

    /**
     * Replaces a type-15 formula with five formulas. Operand 2 and then operand 1 are each put
     * twice into a type-1 formula at new indices c and c+1. A type-0 formula at c+2 refers to
     * both, a type-13 formula at c+3 refers to c+2, and a type-1 formula at the original index
     * takes operand 3, c+3 and operand 2. References are written as index plus 1024: with c = 10,
     * the formula at c+2 gets operands 0, 1034 and 1035.
     */
    private int[] expandRangeFormula(FormulaSpec spec, int formulaIndex) {
        int[] range = new int[5];
        FormulaSpec temp = newFormula(1, spec.secondOperand, spec.secondOperand, 1);

        // Each copied operand keeps the reference flag it had in spec, so a literal stays a
        // literal.
        setFlag(spec, 2, temp, 1);
        setFlag(spec, 2, temp, 2);
        tempFormulas.set(formulaCount, temp);
        range[0] = formulaCount++;

        temp = newFormula(1, spec.firstOperand, spec.firstOperand, 1);
        setFlag(spec, 1, temp, 1);
        setFlag(spec, 1, temp, 2);
        tempFormulas.set(formulaCount, temp);
        range[1] = formulaCount++;

        temp = newFormula(0, 0, formulaCount + 1024 - 2, formulaCount + 1024 - 1);
        setFlag(null, 1, temp, 2);
        setFlag(null, 1, temp, 3);
        tempFormulas.set(formulaCount, temp);
        range[2] = formulaCount++;

        temp = newFormula(13, formulaCount + 1024 - 1, 0, 0);
        setFlag(null, 1, temp, 1);
        tempFormulas.set(formulaCount, temp);
        range[3] = formulaCount++;

        temp = newFormula(1, spec.thirdOperand, formulaCount + 1024 - 1, spec.secondOperand);
        setFlag(spec, 3, temp, 1);
        setFlag(null, 1, temp, 2);
        setFlag(spec, 2, temp, 3);
        // Stored under the original index, so lookupFormula returns this last step rather than the
        // type-15 formula, and any parent referring to that index reaches the whole chain.
        tempFormulas.set(formulaIndex, temp);
        range[4] = formulaIndex;

        return range;
    }

    /**
     * Creates the operation object for the given formula type code.
     * Unknown type codes are logged and replaced with a zero value.
     *
     * @param operation the operation type code (see {@link FormulaSpec})
     * @param op1   the first operand
     * @param op2  the second operand
     * @param op3 the third operand
     *
     * @return the created operation
     */
    private NamedCloneable createOperation(int operation, String op1, String op2, String op3) {
        String[] args;

        // Codes 14 and 15 never reach this switch from buildSubtree, because expandFormula
        // rewrites them first; any other unlisted code falls to the default case.
        switch (operation) {
        case 0:
           args = buildArgs(op1, op2, op3);

           return new AnnotationSpec(args, new AddSubtractOperation(), "+- {0} {1} {2}");

        case 1:
           args = buildArgs(op1, op2, op3);

           // a zero divisor turns the product into zero
           if (NumberFormatHelper.parseInt(op3) == 0) {
               // For example, op1 "5", op2 "7" and op3 "0" give the arguments 5, 0 and 1.
               args[2] = "0";
               args[3] = "1";
           }

           return new AnnotationSpec(args, new MultiplyDivideOperation(), "*/ {0} {1} {2}");

        case 2:
           // Type 2 ignores op3 and always uses 2 as its third argument.
           args = buildArgs(op1, op2, "2");

           return new AnnotationSpec(args, new AddDivideOperation(), "+/ {0} {1} {2}");

        case 3:
           args = buildArgs(op1, null, null);

           return new FormulaFunction(args, new AbsOperation(), "abs {0}");

        case 4:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new MinOperation(), "min {0} {1}");

        case 5:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new MaxOperation(), "max {0} {1}");

        case 6:
           args = buildArgs(op1, op2, op3);

           return new AnnotationSpec(args, new IfElseOperation(), "?: {0} {1} {2}");

        case 7:
           args = buildArgs(op1, op2, op3);

           return new AnnotationSpec(args, new ModOperation(), "mod {0} {1} {2}");

        case 8:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new Atan2Operation(), "at2 {0} {1}");

        case 9:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new SinOperation(), "sin {0} {1}");

        case 10:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new CosOperation(), "cos {0} {1}");

        case 11:
           args = buildArgs(op1, op2, op3);

           return new AnnotationSpec(args, new CosAtan2Operation(), "cat2 {0} {1} {2}");

        case 12:
           args = buildArgs(op1, op2, op3);

           return new AnnotationSpec(args, new SinAtan2Operation(), "sat2 {0} {1} {2}");

        case 13:
           args = buildArgs(op1, null, null);

           return new FormulaFunction(args, new SqrtOperation(), "sqrt {0}");

        case 16:
           args = buildArgs(op1, op2, null);

           return new BinaryFormula(args, new TanOperation(), "tan {0} {1}");

        default:
           // An unknown code becomes the constant 0 so the compile continues; a warning is logged
           // with the document's exporter value.
           args = buildArgs("0", null, null);
           DiagnosticLog.logMessage(context.getDocument().getExporterValue(), 65536, 4,
                            "Formula of an unexpected type was replaced to value.");

           return new FormulaFunction(args, new ValueOperation(), "val {0}");
        }// switch
    }

    /**
     * Replaces a type-14 formula with three formulas. Operand 2 and operand 3 each go into a
     * type-1 formula with the constants 255 and 1, at new indices c and c+1. A type-0 formula at
     * the original index then takes operand 1 and references to c and c+1, written as c + 1024 and
     * c + 1025.
     */
    private int[] expandPairFormula(FormulaSpec spec, int formulaIndex) {
        int[] range = new int[3];
        FormulaSpec temp = newFormula(1, spec.secondOperand, 255, 1);

        setFlag(spec, 2, temp, 1);
        tempFormulas.set(formulaCount, temp);
        range[0] = formulaCount++;
        temp = newFormula(1, spec.thirdOperand, 255, 1);
        setFlag(spec, 3, temp, 1);
        tempFormulas.set(formulaCount, temp);
        range[1] = formulaCount++;
        temp = newFormula(0, spec.firstOperand, formulaCount + 1024 - 2, formulaCount + 1024 - 1);
        setFlag(spec, 1, temp, 1);
        setFlag(null, 1, temp, 2);
        setFlag(null, 1, temp, 3);
        tempFormulas.set(formulaIndex, temp);
        range[2] = formulaIndex;

        return range;
    }

    /**
     * Finds the largest N among extra guides named T plus a number, ignoring case: "T12" gives 12,
     * and "t3.7" gives 3 because the parsed double is truncated. A bare "T" or a suffix that
     * parses to NaN is skipped, and the result is 0 when nothing matches. Math.toIntExact throws
     * when the number does not fit in an int.
     */
    static int maxTempIndex(Context3 data) {
        int maxIndex = 0;
        FormulaEntry[] guides = data.getExtraGuides().toArray(new FormulaEntry[0]);

        for (int i = 0; i < guides.length; i++) {
            String suffix;

            if (StringUtils3.startsWithIgnoreCase(guides[i].getName(), "T")) {
                suffix = (1 < guides[i].getName().length()) ? guides[i].getName().substring(1, 1 + guides[i].getName().length() - 1) : "";

                if (StringUtils3.isNotEmpty(suffix)) {
                    double num = NumberFormatHelper.parseDoubleValue(suffix);

                    if (!Double.isNaN(num)) {
                        int index = Math.toIntExact((long)num);

                        if (maxIndex < index) {
                            maxIndex = index;
                        }
                    }
                }// if
            }// if
        }// for

        return maxIndex;
    }

    /**
     * Reference operands outside 1024..1151 are resolved to shape values now. References inside
     * that range keep their raw number until bindReference overwrites the slot with a T name.
     * Literal operands are wrapped modulo 65536.
     */
    private NamedCloneable buildOperation(FormulaSpec spec) {
        int op1 = spec.firstOperand;
        int op2 = spec.secondOperand;
        int op3 = spec.thirdOperand;

        if (spec.isFirstReference() && isNotCellRef(spec.firstOperand)) {
            op1 = resolveValue(spec.firstOperand, false);
        }

        if (spec.isSecondReference() && isNotCellRef(spec.secondOperand)) {
            op2 = resolveValue(spec.secondOperand, false);
        }

        if (spec.isThirdReference() && isNotCellRef(spec.thirdOperand)) {
            op3 = resolveValue(spec.thirdOperand, false);
        }

        // For example, a literal -1 becomes 65535 and 70000 becomes 4464.
        if (!spec.isFirstReference()) {
            op1 = wrapMod65536(op1);
        }

        if (!spec.isSecondReference()) {
            op2 = wrapMod65536(op2);
        }

        if (!spec.isThirdReference()) {
            op3 = wrapMod65536(op3);
        }

        String arg1       = NumberFormatHelper.intToString(op1);
        String arg2       = NumberFormatHelper.intToString(op2);
        String arg3       = NumberFormatHelper.intToString(op3);

        return createOperation(spec.operation, arg1, arg2, arg3);
    }

    /**
     * Fills the name template with the current operands, turning "+- {0} {1} {2}" into something
     * like "+- T3 T4 5". It needs the slots already rebound to T names, which is why buildSubtree
     * calls it last.
     */
    private static void simplifyOperation(NamedCloneable operation) {
        FormulaFunction function = Casts.castIfInstance(operation, FormulaFunction.class);

        if (function != null) {
            operation.setName(StringUtils2.format(operation.getName(), function.getFormulaPart()));
        }

        BinaryFormula binary = Casts.castIfInstance(operation, BinaryFormula.class);

        if (binary != null) {
            operation.setName(StringUtils2.format(operation.getName(), binary.getLeftOperand(),
                                       binary.getRightOperand()));
        }

        AnnotationSpec ternary = Casts.castIfInstance(operation, AnnotationSpec.class);

        if (ternary != null) {
            operation.setName(StringUtils2.format(operation.getName(), ternary.getFirst(),
                                       ternary.getSecond(), ternary.getThird()));
        }
    }

    /**
     * Points one operand slot of parent at the operation for formula childId by writing its name
     * T{id}. A child with no id yet, such as one still being built higher up a cyclic chain, gets
     * the next id here. Relation 0, used for the root, and a null parent do nothing.
     */
    private void bindReference(NamedCloneable parent, int childId, int relationType) {

        if (relationType > 3 || relationType <= 0) {
            return;
        }

        if (parent == null) {
            return;
        }

        int index = slotMap.get(childId);

        if (index < 0) {
            slotMap.put(childId, nextId);
            index = nextId++;
        }// if

        String temp = tempName(index);
        FormulaFunction p = Casts.castIfInstance(parent, FormulaFunction.class);

        // A single-operand function only has slot 1, and a binary formula ignores slot 3.
        if ((p != null) && relationType == 1) {
            p.setFormulaPart(temp);
        }

        BinaryFormula b = Casts.castIfInstance(parent, BinaryFormula.class);

        if (b != null) {
            if (relationType == 1) {
                b.setLeftOperand(temp);
            } else if (relationType == 2) {
                b.setRightOperand(temp);
            }
        }// if

        AnnotationSpec t = Casts.castIfInstance(parent, AnnotationSpec.class);

        if (t != null) {
            if (relationType == 1) {
                t.setFirst(temp);
            } else if (relationType == 2) {
                t.setSecond(temp);
            } else if (relationType == 3) {
                t.setThird(temp);
            }
        }// if
    }

    /**
     * Depth-first build. An index already in slotMap is only bound to root. Any other index is
     * marked -1 before its operand references are followed, so a reference back to it ends the
     * recursion instead of looping.
     */
    private void buildSubtree(NamedCloneable root, SparseArray<NamedCloneable> roots, int formulaIndex, int relationType) {
        int[] newIds = expandFormula(lookupFormula(formulaIndex), formulaIndex);

        for (int i = 0; i < newIds.length; i++) {
            int index = newIds[i];

            if (slotMap.containsKey(index)) {
                bindReference(root, index, relationType);
            } else {
                FormulaSpec spec = lookupFormula(index);
                NamedCloneable operation = buildOperation(spec);

                slotMap.put(index, -1);

                // Operands in 1024..1151 name another formula; resolveValue with true turns 1027,
                // for example, into index 3.
                if (spec.isFirstReference() && !isNotCellRef(spec.firstOperand)) {
                    int j = resolveValue(spec.firstOperand, true);

                    buildSubtree(operation, roots, j, 1);
                }

                if (spec.isSecondReference() && !isNotCellRef(spec.secondOperand)) {
                    int j = resolveValue(spec.secondOperand, true);

                    buildSubtree(operation, roots, j, 2);
                }

                if (spec.isThirdReference() && !isNotCellRef(spec.thirdOperand)) {
                    int j = resolveValue(spec.thirdOperand, true);

                    buildSubtree(operation, roots, j, 3);
                }

                // If a descendant already bound this formula through a cycle, it holds an id from
                // bindReference; a fresh id is taken only when it does not.
                int location = slotMap.get(index);

                if (location < 0) {
                    location = nextId++;
                }

                // The slot map gets the final id before the parent binds it, so bindReference
                // writes that id.
                roots.add(location, operation);
                slotMap.put(index, location);
                bindReference(root, index, relationType);
                simplifyOperation(operation);
            }// else
        }// for i
    }

    /**
     * Ors bit 5, 6 or 7 into target for target operand 1, 2 or 3 when the source operand counts as
     * a reference. Bits are only added, and an operand number outside 1..3 changes nothing.
     */
    private static void setFlag(FormulaSpec source, int sourceOperand, FormulaSpec target, int targetOperand) {
        switch (targetOperand) {
        case 1:
           target.flags |= (hasOperand(source, sourceOperand)) ? (1 << 5) : 0;

           break;

        case 2:
           target.flags |= (hasOperand(source, sourceOperand)) ? (1 << 6) : 0;

           break;

        case 3:
           target.flags |= (hasOperand(source, sourceOperand)) ? (1 << 7) : 0;
        }
    }

    /**
     * Replaces a formula of type 14 or 15 with its equivalent sequence of
     * formulas; any other formula is returned as is.
     *
     * @param spec  base formula
     * @param formulaIndex  index of the base formula
     *
     * @return indices of the replacement formulas
     */
    private int[] expandFormula(FormulaSpec spec, int formulaIndex) {
        if (spec.operation == 15) {
            return expandRangeFormula(spec, formulaIndex);
        } else if (spec.operation == 14) {
            return expandPairFormula(spec, formulaIndex);
        } else {
            return new int[] { formulaIndex };
        }
    }

    /**
     * With x true the value is a formula reference, and 1024 is subtracted to get its index.
     * Otherwise it is a parameter code read from the shape context: 320 gives left plus half the
     * width, truncated, and 327 through 334 give adjust values 1 through 8.
     */
    private int resolveValue(int mask, boolean x) {
        if (x) {
            return mask - 1024;
        }

        switch (mask) {
        case 320:
           return (int) (context.getLeft() + (context.getWidth() / 2));

        case 321:
           return (int) (context.getTop() + (context.getHeight() / 2));

        case 322:
           return (int) context.getWidth();

        case 323:
           return (int) context.getHeight();

        case 327:
           return context.getAdjustValue(1);

        case 328:
           return context.getAdjustValue(2);

        case 329:
           return context.getAdjustValue(3);

        case 330:
           return context.getAdjustValue(4);

        case 331:
           return context.getAdjustValue(5);

        case 332:
           return context.getAdjustValue(6);

        case 333:
           return context.getAdjustValue(7);

        case 334:
           return context.getAdjustValue(8);

        case 339:
           return context.getCoordWidth();

        case 340:
           return context.getCoordHeight();

        case 1272:
           return CoordinateCodec.toEmu(context.getWidth());

        case 1273:
           return CoordinateCodec.toEmu(context.getHeight());

        case 1271:
           return (int)CoordinateCodec.toEmu((int)context.getRotation());

        case 1276:
           return CoordinateCodec.toTwips(context.getWidth());

        case 1277:
           return CoordinateCodec.toTwips(context.getHeight());

        case 1278:
           return CoordinateCodec.toTwips(0.5 * context.getWidth());

        case 1279:
           return CoordinateCodec.toTwips(0.5 * context.getHeight());
        }// switch

        switch (mask) {
        case 508:
           return (context.hasBorder()) ? 1 : 0;
        }// switch

        // Any code not listed is logged and treated as 0.
        DiagnosticLog.logMessage(context.getDocument().getExporterValue(), 65536, 4,
                         "Calculated parameter of an unexpected type was replaced with value.");
        return 0;
    }

    /**
     * Returns false if number is from [1024, 1151] interval, true otherwise.
     *
     * @param num parameter to be examined
     *
     * @return false if the parameter is in the interval, true otherwise
     */
    private static boolean isNotCellRef(int num) { return num < 1024 || num > 1151; }

    /**
     * Wraps the number into the range of 65536; negative numbers are
     * counted down from 65536.
     *
     * @param num number to apply operation to
     *
     * @return the wrapped number
     */
    private static int wrapMod65536(int num) {
        int i = Math.abs(num) % 65536;

        return (num >= 0) ? i : (65536 - i);
    }

    /**
     * Synthesized formulas shadow the original table, which matters for an index whose formula was
     * replaced during expansion.
     */
    private FormulaSpec lookupFormula(int formulaIndex) {
        if (tempFormulas.containsKey(formulaIndex)) {
            return tempFormulas.get(formulaIndex);
        }

        return formulas[formulaIndex];
    }

    /**
     * Returns the name of the temporary formula with the given id.
     *
     * @param id the identifier
     *
     * @return the name in the form <code>T{id}</code>
     */
    static String tempName(int id) { return StringUtils2.format("T{0}", id); }

    /**
     * The array length depends on which trailing arguments are null: 2 for one argument, 3 for two
     * and 4 otherwise. Element 0 is never set.
     */
    private static String[] buildArgs(String a, String b, String c) {
        String[] args;

        if ((a != null) && (b == null) && (c == null)) {
            args = new String[2];
            args[1] = a;
        } else if ((a != null) && (b != null) && (c == null)) {
            args = new String[3];
            args[1] = a;
            args[2] = b;
        } else {
            args = new String[4];
            args[1] = a;
            args[2] = b;
            args[3] = c;
        }

        return args;
    }

    private static FormulaSpec newFormula(int type, int op1, int op2, int op3) {
        FormulaSpec formula = new FormulaSpec();

        formula.operation = type;
        formula.firstOperand = op1;
        formula.secondOperand = op2;
        formula.thirdOperand = op3;

        return formula;
    }

    final IntIntHashMap getSlotMap() { return slotMap; }

    /**
     * Draws from the same counter as buildOperations, so ids taken here never clash with ids it
     * assigns.
     */
    final int allocateId() { return nextId++; }

    /**
     * Returns an empty array when the shape has no formulas or startId lies outside the table.
     * Otherwise it holds the start formula and everything reachable from it, keyed by temp id.
     */
    final SparseArray<NamedCloneable> buildOperations(int startId) {
        SparseArray<NamedCloneable> roots = new SparseArray<NamedCloneable>();

        if (formulas == null) {
            return roots;
        }

        if (startId >= 0 && startId <= formulas.length - 1) {
            buildSubtree(null, roots, startId, 0);
        }

        return roots;
    }
}
