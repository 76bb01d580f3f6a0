/*
 * Rebuilds a formula expression tree from a postfix stream of tagged token records. For each
 * token, parseToken first reads that token's fields into this object, then pops the operands the
 * token needs from a shared operand stack and pushes one combined node back. Fields live on the
 * instance, so a value missing from a record keeps its constructor default or whatever an earlier
 * token left there. Function tokens get their definition from functionById, and reference tokens
 * become RelativeRef nodes. A RelativeRef becomes a concrete reference token only when it is
 * measured, encoded or evaluated against a ParseContext origin. The last operand pushed is the
 * first popped, so each builder fills its operands from right to left.
 */
package app.layout;


import java.util.EmptyStackException;
import java.util.Stack;


/**
 * 公式中具有子节点的token分析，分析后的数据不包含子节点，需要组装。
 */
class PtgParser {

    /**
     * Translates a function index into a FuncDef through a fixed table. Most listed indices set
     * funcId and reach FuncDef.forId at the end. Ids 212 and 285 return a definition looked up by
     * name. Any unlisted id returns a placeholder named from the id, so 64 becomes "Function64".
     */
    private static FuncDef functionById(int id) {
        // Starting value that ids 149 and 296 keep, since their cases break without assigning.
        int funcId = 130;
        switch (id) {
            case 1:
                funcId = 24;
                break;
            case 2:
                funcId = 469;
                break;
            case 3:
                funcId = 470;
                break;
            case 4:
                funcId = 99;
                break;
            case 5:
                funcId = 233;
                break;
            case 6:
                funcId = 219;
                break;
            case 7:
                funcId = 36;
                break;
            case 8:
                funcId = 75;
                break;
            case 9:
                funcId = 98;
                break;
            case 10:
                funcId = 232;
                break;
            case 11:
                funcId = 18;
                break;
            case 12:
                funcId = 97;
                break;
            case 13:
                funcId = 234;
                break;
            case 14:
                funcId = 269;
                break;
            case 15:
                funcId = 5;
                break;
            case 16:
                funcId = 361;
                break;
            case 17:
                funcId = 288;
                break;
            case 18:
                funcId = 111;
                break;
            case 19:
                funcId = 100;
                break;
            case 20:
                funcId = 162;
                break;
            case 21:
                funcId = 121;
                break;
            case 22:
                funcId = 9;
                break;
            case 23:
                funcId = 77;
                break;
            case 24:
                funcId = 276;
                break;
            case 25:
                funcId = 336;
                break;
            case 26:
                funcId = 277;
                break;
            case 27:
                funcId = 307;
                break;
            case 28:
                funcId = 16;
                break;
            case 29:
                funcId = 230;
                break;
            case 30:
                funcId = 0;
                break;
            case 31:
                funcId = 169;
                break;
            case 32:
                funcId = 347;
                break;
            case 33:
                funcId = 346;
                break;
            case 34:
                funcId = 452;
                break;
            case 35:
                funcId = 453;
                break;
            case 36:
                funcId = 454;
                break;
            case 37:
                funcId = 456;
                break;
            case 38:
                funcId = 308;
                break;
            case 39:
                funcId = 65;
                break;
            case 40:
                funcId = 351;
                break;
            case 41:
                funcId = 67;
                break;
            case 42:
                funcId = 247;
                break;
            case 43:
                funcId = 144;
                break;
            case 44:
                funcId = 343;
                break;
            case 45:
                funcId = 435;
                break;
            case 46:
                funcId = 13;
                break;
            case 47:
                funcId = 449;
                break;
            case 48:
                funcId = 279;
                break;
            case 49:
                funcId = 117;
                break;
            case 50:
                funcId = 21;
                break;
            case 51:
                funcId = 184;
                break;
            case 52:
                funcId = 35;
                break;
            case 53:
                funcId = 124;
                break;
            case 54:
                funcId = 14;
                break;
            case 55:
                funcId = 285;
                break;
            case 56:
                funcId = 309;
                break;
            case 57:
                funcId = 57;
                break;
            case 58:
                funcId = 473;
                break;
            case 59:
                funcId = 101;
                break;
            case 60:
                funcId = 71;
                break;
            case 61:
                funcId = 359;
                break;
            case 62:
                funcId = 1;
                break;
            case 63:
                funcId = 29;
                break;
            case 65:
                funcId = 25;
                break;
            case 66:
                funcId = 311;
                break;
            case 67:
                funcId = 167;
                break;
            case 68:
                funcId = 62;
                break;
            case 69:
                funcId = 129;
                break;
            case 70:
                funcId = 3;
                break;
            case 71:
                funcId = 420;
                break;
            case 72:
                funcId = 421;
                break;
            case 74:
                funcId = 325;
                break;
            case 75:
                funcId = 475;
                break;
            case 76:
                funcId = 115;
                break;
            case 77:
                funcId = 32;
                break;
            case 78:
                funcId = 22;
                break;
            case 79:
                funcId = 109;
                break;
            case 80:
                funcId = 23;
                break;
            case 81:
                funcId = 28;
                break;
            case 82:
                funcId = 112;
                break;
            case 83:
                funcId = 64;
                break;
            case 84:
                funcId = 7;
                break;
            case 85:
                funcId = 362;
                break;
            case 86:
                funcId = 227;
                break;
            case 87:
                funcId = 31;
                break;
            case 88:
                funcId = 6;
                break;
            case 89:
                funcId = 363;
                break;
            case 90:
                funcId = 72;
                break;
            case 91:
                funcId = 61;
                break;
            case 92:
                funcId = 39;
                break;
            case 93:
                funcId = 330;
                break;
            case 94:
                funcId = 68;
                break;
            case 95:
                funcId = 422;
                break;
            case 96:
                funcId = 38;
                break;
            case 97:
                funcId = 74;
                break;
            case 98:
                funcId = 58;
                break;
            case 99:
                funcId = 11;
                break;
            case 100:
                funcId = 298;
                break;
            case 101:
                funcId = 78;
                break;
            case 102:
                funcId = 37;
                break;
            case 103:
                funcId = 328;
                break;
            case 104:
                funcId = 19;
                break;
            case 105:
                funcId = 59;
                break;
            case 106:
                funcId = 300;
                break;
            case 107:
                funcId = 337;
                break;
            case 108:
                funcId = 168;
                break;
            case 109:
                funcId = 441;
                break;
            case 110:
                funcId = 436;
                break;
            case 111:
                funcId = 431;
                break;
            case 112:
                funcId = 317;
                break;
            case 113:
                funcId = 183;
                break;
            case 114:
                funcId = 114;
                break;
            case 115:
                funcId = 56;
                break;
            case 116:
                funcId = 417;
                break;
            case 117:
                funcId = 342;
                break;
            case 118:
                funcId = 63;
                break;
            case 119:
                funcId = 464;
                break;
            case 120:
                funcId = 216;
                break;
            case 121:
                funcId = 60;
                break;
            case 122:
                funcId = 119;
                break;
            case 123:
                funcId = 30;
                break;
            case 124:
                funcId = 116;
                break;
            case 125:
                funcId = 354;
                break;
            case 126:
                funcId = 27;
                break;
            case 127:
                funcId = 213;
                break;
            case 128:
                funcId = 212;
                break;
            case 129:
                funcId = 8;
                break;
            case 130:
                funcId = 76;
                break;
            case 131:
                funcId = 82;
                break;
            case 132:
                funcId = 73;
                break;
            case 133:
                funcId = 26;
                break;
            case 134:
                funcId = 15;
                break;
            case 135:
                funcId = 229;
                break;
            case 136:
                funcId = 142;
                break;
            case 137:
                funcId = 315;
                break;
            case 138:
                funcId = 326;
                break;
            case 139:
                funcId = 20;
                break;
            case 140:
                funcId = 12;
                break;
            case 141:
                funcId = 366;
                break;
            case 142:
                funcId = 193;
                break;
            case 143:
                funcId = 364;
                break;
            case 144:
                funcId = 120;
                break;
            case 145:
                funcId = 345;
                break;
            case 146:
                funcId = 228;
                break;
            case 147:
                funcId = 321;
                break;
            case 148:
                funcId = 143;
                break;
            case 149:
                break;
            case 150:
                funcId = 17;
                break;
            case 151:
                funcId = 231;
                break;
            case 152:
                funcId = 66;
                break;
            case 153:
                funcId = 141;
                break;
            case 154:
                funcId = 221;
                break;
            case 155:
                funcId = 118;
                break;
            case 156:
                funcId = 34;
                break;
            case 157:
                funcId = 197;
                break;
            case 158:
                funcId = 113;
                break;
            case 159:
                funcId = 33;
                break;
            case 160:
                funcId = 46;
                break;
            case 161:
                funcId = 367;
                break;
            case 162:
                funcId = 194;
                break;
            case 163:
                funcId = 365;
                break;
            case 164:
                funcId = 222;
                break;
            case 165:
                funcId = 102;
                break;
            case 166:
                funcId = 70;
                break;
            case 167:
                funcId = 69;
                break;
            case 168:
                funcId = 4;
                break;
            case 185:
                funcId = 446;
                break;
            case 186:
                funcId = 445;
                break;
            case 187:
                funcId = 293;
                break;
            case 188:
                funcId = 294;
                break;
            case 189:
                funcId = 295;
                break;
            case 190:
                funcId = 296;
                break;
            case 194:
                funcId = 458;
                break;
            case 196:
                funcId = 423;
                break;
            case 197:
                funcId = 424;
                break;
            case 201:
                funcId = 448;
                break;
            case 202:
                funcId = 447;
                break;
            case 203:
                funcId = 450;
                break;
            case 206:
                funcId = 465;
                break;
            case 212:
                return FuncDef.forName("NUMBERS_DURATION");
            case 213:
                funcId = 280;
                break;
            case 216:
                funcId = 304;
                break;
            case 217:
                funcId = 305;
                break;
            case 218:
                funcId = 303;
                break;
            case 226:
                funcId = 329;
                break;
            case 228:
                funcId = 140;
                break;
            case 233:
                funcId = 481;
                break;
            case 242:
                funcId = 273;
                break;
            case 245:
                funcId = 299;
                break;
            case 250:
                funcId = 474;
                break;
            case 255:
                funcId = 468;
                break;
            case 258:
                funcId = 270;
                break;
            case 260:
                funcId = 472;
                break;
            case 261:
                funcId = 220;
                break;
            case 262:
                funcId = 320;
                break;
            case 263:
                funcId = 319;
                break;
            case 264:
                funcId = 388;
                break;
            case 265:
                funcId = 387;
                break;
            case 266:
                funcId = 389;
                break;
            case 285:
                return FuncDef.forName("UNION.RANGES");
            case 296:
                break;
            // Unlisted ids, including gaps such as 64, 73 and 169 to 184, get a placeholder
            // definition built from the id.
            default:
                return FuncDef.forName("Function" + id);
        }
        if (funcId == 255) {
            return FuncDef.forName("Function" + id);
        }
        // Every other table hit resolves by numeric id.
        return FuncDef.forId(funcId);
    }

    /**
     * Supplies the context whose indexOf turns the sheet read by readSheet into the index
     * pushRefNode uses.
     */
    PivotRangeReader owner;
    /**
     * Selects the branch in parseToken; set from field id 1 of each token record.
     */
    int tokenType;

    // ---Start fields
    int functionIndex;
    /**
     * Operand count for index-based calls (type 16), including the union built for function index
     * 285.
     */
    int argCount;
    /**
     * Pushed as a number for token type 17.
     */
    double numberValue;
    boolean boolValue;
    /**
     * Pushed as a string for token type 19.
     */
    String stringValue;
    /**
     * Pushed as a number for token types 20 and 21.
     */
    double doubleValue;
    /**
     * Read from field 13, but parseToken uses it as the operand count for the type 25 union.
     */
    private int refIndex;
    /**
     * Name and count used together by the name-based call, token type 31.
     */
    String functionName;
    int functionArgCount;
    /**
     * Set only by readSheet, and nothing in this class clears it, so later references parsed by
     * this instance keep the same sheet.
     */
    TagSkipper externalSheet;
    /**
     * Row, column and their relative flags are filled by readRef and consumed by pushRefNode.
     */
    int column;
    int row;
    boolean rowRelative, colRelative;
    /**
     * Dimensions for buildArray, read from fields 12 and 11.
     */
    private int arrayRowCount, arrayColCount;

    // ---End fields

    PtgParser(PivotRangeReader owner) {
        // These defaults hold until a record overrides them: a 1 by 1 array and references
        // relative in both directions.
        this.owner = owner;
        arrayRowCount = 1;
        arrayColCount = 1;
        colRelative = rowRelative = true;
    }

    /**
     * Reads one nested record of tagged fields until a header with id 0 ends it. Each known id
     * overwrites one field. Ids 25 and 37 are read and their values dropped. Fields a record does
     * not carry keep the values that earlier calls left.
     */
    private void parseFields(TokenReader in) {
        in.begin();

        while (true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return;
                case 1:
                    tokenType = in.readEnum();
                    break;
                case 2:
                    functionIndex = in.readInt();
                    break;
                case 3:
                    argCount = in.readInt();
                    break;
                case 4:
                    numberValue = in.readDouble();
                    break;
                case 5:
                    boolValue = in.readBool();
                    break;
                case 6:
                    stringValue = in.readString();
                    break;
                case 7:
                    doubleValue = in.readDouble();
                    break;
                case 11:
                    arrayColCount = in.readInt();
                    break;
                case 12:
                    arrayRowCount = in.readInt();
                    break;
                case 13:
                    refIndex = in.readInt();
                    break;
                case 17:
                    functionName = in.readString();
                    break;
                case 18:
                    functionArgCount = in.readInt();
                    break;
                case 25:
                    in.readString();
                    break;
                case 26:
                    readRef(in, false);
                    break;
                case 27:
                    readRef(in, true);
                    break;
                case 28:
                    readSheet(in);
                    break;
                case 37:
                    in.readInt();
                    break;

                default:
                    // Skipping by the header's length leaves the reader at the next header, so ids
                    // this parser does not handle do not shift later fields.
                    in.skip(header.length);
                    break;
            }
        }
    }

    /**
     * Reads a nested reference record whose fields fill either the row pair or the column pair,
     * chosen by the row flag. Token field 26 passes false and field 27 passes true.
     */
    private void readRef(TokenReader in, boolean row) {
        in.begin();
        int n;
        while (true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return;
                case 1:
                    // Read as a signed value, so the row or column may be negative; for relative
                    // references resolve adds it to the origin.
                    n = in.readSignedInt();
                    if (row) {
                        this.row = n;
                    } else {
                        this.column = n;
                    }
                    break;
                case 2:
                    // The stored flag is inverted: true in the record makes the coordinate
                    // absolute, and false keeps it relative.
                    boolean relative = !in.readBool();
                    if (row) {
                        rowRelative = relative;
                    } else {
                        colRelative = relative;
                    }
                    break;
                default:
                    in.skip(header.length);
                    break;
            }
        }
    }

    // Organize operands
    private void buildUnary(Expression expr, Stack operands, ParseContext register) {
        // Pops the single operand and pushes the operator node in its place. On an empty stack,
        // Stack.pop throws EmptyStackException, and an element that is not a FormulaToken fails
        // the cast.
        FormulaToken node = (FormulaToken) operands.pop();
        expr.setOperand(node);
        operands.push(expr);
    }

    private void buildBinary(Bounds3 e, Stack operands, ParseContext register) {
        // The right operand is on top, so it is popped first. For A - B the stack holds A then B,
        // so B becomes the right operand and A the left.
        FormulaToken rightOperand = (FormulaToken) operands.pop();
        // The left operand is attached before the right one, each through the node's accept method
        // with the shared context.
        e.acceptLeftOperand((FormulaToken) operands.pop(), register);
        e.acceptRightOperand(rightOperand, register);
        operands.push(e);
    }

    private void buildFunctionCall(FuncDef funcRef, int argCount, Stack operands, ParseContext register) {
        // The count is checked before any pop, so a short stack throws EmptyStackException with
        // the stack still unchanged rather than half consumed.
        if (argCount > operands.size()) {
            throw new EmptyStackException();
        }
        FormulaToken[] args = new FormulaToken[argCount];
        // Filling from the last slot keeps source order. With argCount 3 and a stack ending a, b,
        // c, the array becomes [a, b, c]. An argCount of 0 yields an empty array and pops nothing.
        for (int i = argCount - 1; i >= 0; i--) {
            args[i] = (FormulaToken) operands.pop();
        }
        operands.push(FuncToken.createFunction(funcRef, args, register));
    }

    /**
     * Builds a constant array from arrayRowCount times arrayColCount operands that earlier tokens
     * left on the stack.
     */
    private void buildArray(Stack operands) {
        int rows = arrayRowCount;
        // The product is computed in long, so large dimensions cannot overflow int and slip past
        // the check. For 2 rows and 3 columns, at least 6 operands must be present.
        if ((long) rows * Math.max(arrayColCount, 1) > operands.size()) {
            throw new EmptyStackException();
        }
        FormulaToken[][] arrMatrix = new FormulaToken[rows][];
        ArrayToken arrToken = new ArrayToken(arrMatrix);
        // Pops from the last row and last column backwards, so the earliest-pushed element lands
        // in [0][0]. For 2 by 3, the pops fill [1][2], [1][1], [1][0], [0][2], [0][1] and finally
        // [0][0].
        for (int r = rows - 1; r >= 0; r--) {
            int cols = arrayColCount;
            arrMatrix[r] = new FormulaToken[cols];
            for (int c = cols - 1; c >= 0; c--) {
                arrMatrix[r][c] = (FormulaToken) operands.pop();
            }
        }
        operands.push(arrToken);
    }

    /**
     * Combines the two top operands into a range. Two single-cell references that have no parent
     * yet are merged into one area reference instead of a generic range node.
     */
    private void buildRangeOperator(Stack operands, ParseContext register) {
        FormulaToken o2 = (FormulaToken) operands.pop();
        FormulaToken o1 = (FormulaToken) operands.pop();
        // An operand that is not a RelativeRef (null here), or a reference that already has a
        // parent, leads to the generic range node below; so A1:B2:C3 does not overwrite the first
        // area's corner.
        RelativeRef r2 = ObjectLookup.castOrNull(o2, RelativeRef.class);
        RelativeRef r1 = ObjectLookup.castOrNull(o1, RelativeRef.class);
        FormulaToken e = null;
        // Two plain references on the same sheet are merged into one area reference
        if (r2 != null && r2.parent == null && r1 != null && r1.parent == null) {
            // The merge needs both sides without a sheet, or both with sheets of equal index. A
            // pair where only one side has a sheet falls through to the generic range.
            if (r2.sheetInfo == null) {
                if (r1.sheetInfo == null) {
                    // r1 takes r2 as its second corner. r2 is no longer on the stack, and r1 now
                    // reports the area type code.
                    r1.parent = r2;
                    e = r1;
                }
            } else {
                if (r1.sheetInfo != null
                        && r2.sheetInfo.getIndex() == r1.sheetInfo.getIndex()) {
                    r1.parent = r2;
                    e = r1;
                }
            }
        }

        // Any pair not merged above becomes a range node with o1 on the left and o2 on the right,
        // matching push order.
        if (e == null) {
            Bounds3 range = Bounds3.newRange();
            e = range;
            range.acceptLeftOperand(o1, register);
            range.acceptRightOperand(o2, register);
        }
        operands.push(e);
    }

    /**
     * Folds argCount operands into a right-nested chain of union nodes wrapped in a parenthesis
     * node. With extendArg, the earliest of those operands is popped and dropped after the fold.
     */
    private void buildUnion(Stack operands, ParseContext register, int argCount,
                            boolean extendArg) {
        // A zero or negative count pops nothing but still pushes a null value, so the stack gains
        // one entry as for other tokens.
        if (argCount <= 0) {
            operands.push(NullValue.INSTANCE);
            return;
        }
        Expression op = Expression.parenthesis();
        FormulaToken result = (FormulaToken) operands.pop();
        // The loop pops argCount minus 1 values, or argCount minus 2 with extendArg, so it runs
        // only when more than one (or two) operands remain to join.
        if (argCount > (extendArg ? 1 : 0) + 1) {
            for (int i = argCount - 1; i > (extendArg ? 1 : 0) + 0; i--) {
                // Example without extendArg, argCount 3 and stack a, b, c: result starts as c,
                // then b gives union(b, c), then a gives union(a, union(b, c)).
                FormulaToken left = (FormulaToken) operands.pop();
                Bounds3 e = Bounds3.newUnion();
                e.acceptLeftOperand(left, register);
                e.acceptRightOperand(result, register);
                result = e;
            }
        }

        if (extendArg) {
            // With extendArg, argCount 3 and stack x, a, b, the fold gives union(a, b) and this
            // pop discards x.
            operands.pop();
        }

        // The pushed entry is the parenthesis node holding the whole chain, not the chain itself.
        op.addChild(result, register);
        operands.push(op);
    }

    /**
     * Pushes a RelativeRef built from the coordinates and flags read by readRef and the sheet read
     * by readSheet.
     */
    private void pushRefNode(Stack operands, ParserState config) {
        ResolvedReference sheetInfo = null;
        if (externalSheet != null) {
            // The sheet's position in the owner's context is narrowed to short, so it must fit
            // that range.
            sheetInfo = ResolvedReference.ofIndex((short) owner.context.indexOf(externalSheet));
        }
        boolean rowRelative = this.rowRelative;
        // Only an absolute row is shifted by the state's rowOffset, and the shift is written back
        // into the row field itself. For example, absolute row 4 with offset 10 becomes 14.
        // Relative rows, the column, and calls with a null config are left unchanged.
        if (!rowRelative && config != null) {
            row += config.rowOffset;
        }

        RelativeRef r = new RelativeRef(sheetInfo, row, rowRelative, this.column, colRelative);
        operands.push(r);
    }

    /**
     * An unresolved cell or area reference that is kept on the operand stack. When
     * buildRangeOperator sets parent, parent is the second corner of an area. resolve turns the
     * reference into a concrete reference token against a ParseContext origin.
     */
    private class RelativeRef implements FormulaToken {
        /**
         * Null means no sheet; a non-null value selects the external-sheet variants in resolve.
         */
        ResolvedReference sheetInfo = null;

        private final int column;
        private final boolean rowRelative, colRelative;
        private final int row;
        RelativeRef parent;

        RelativeRef(ResolvedReference sheet, int row, boolean rowRelative, int column, boolean colRelative) {
            sheetInfo = sheet;
            this.row = row;
            this.column = column;
            this.rowRelative = rowRelative;
            this.colRelative = colRelative;
        }

        @Override
        public void appendTo(char[] data, ParseContext context, StringBuilder sb) {
            // Ignores the data and context and writes the same debug form as the other appendTo.
            appendTo(sb);
        }

        @Override
        public void visit(ItemTransform ctx) {
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        @Override
        public void appendTo(StringBuilder buf) {
            // Writes only this corner, so an area prints its first cell; row 3, column 5 prints
            // R|3,5|.
            buf.append("R|");
            buf.append(row);
            buf.append(',').append(column);
            buf.append('|');
        }

        @Override
        public boolean isLeaf() {
            return true;
        }

        // not a FormulaToken method (no space tokens here)
        public boolean isSpace() {
            return false;
        }

        @Override
        public byte getTypeCode() {
            // Whether a parent corner is set decides between the single-reference and area codes.
            return (byte) ((parent == null) ? 36 : 37);
        }

        @Override
        public FormulaToken resolve(char[] x, ParseContext context) {
            int row1 = this.row;
            // A relative coordinate is an offset from the context origin: relative row 2 with
            // rowOrigin 10 resolves to 12, while absolute row 2 stays 2. The relative flags are
            // packed along with the coordinates.
            int tmpRow = rowRelative ? row1 + context.rowOrigin : row1;
            int tmpColumn = column;
            int col1 = colRelative ? tmpColumn + context.colOrigin : tmpColumn;
            long loc1 = PtgRefCodec.packArea(tmpRow, rowRelative,
                    col1, colRelative);
            long loc2;
            // A single reference uses the same packed location twice. An area packs the parent's
            // corner, with the parent's own flags, as the second location.
            if (parent == null) {
                loc2 = loc1;
            } else {
                tmpRow = parent.row;
                row1 = parent.rowRelative ? tmpRow + context.rowOrigin : tmpRow;
                tmpColumn = parent.column;
                col1 = parent.colRelative ? tmpColumn + context.colOrigin : tmpColumn;
                loc2 = PtgRefCodec.packArea(row1, parent.rowRelative,
                        col1, parent.colRelative);
            }
            // The four result kinds follow from whether a sheet is set and whether a parent corner
            // exists.
            if (sheetInfo == null) {
                if (parent == null) {
                    return PtgRefCodec.newRefPtg(loc1);
                } else {
                    return PtgRefCodec.newAreaRefPtg(loc1, loc2);
                }
            } else {
                if (parent == null) {
                    return PtgRefCodec.newExternSheetRefPtg(sheetInfo, loc1);
                } else {
                    return PtgRefCodec.newExternSheetAreaPtg(sheetInfo, loc1, loc2);
                }
            }
        }

        @Override
        public boolean addChild(FormulaToken operand, ParseContext context) {
            // References are leaves, so any child is reported as an error and refused.
            context.reportError("Simple node should not have child.");
            return false;
        }

        @Override
        public FormulaToken measure(char[] data, ParseContext context, ParseState2 cursor) {
            // Delegates to a freshly resolved token but returns this, so callers keep the
            // unresolved reference, and each later call resolves again against its own context.
            FormulaToken result = resolve(data, context);
            result.measure(data, context, cursor);
            return this;
        }

        @Override
        public FormulaToken encode(char[] data, ParseContext context, ParseState2 cursor) {
            // Encodes through a new resolved token for the same reason measure does, again
            // returning the unresolved reference.
            FormulaToken result = resolve(data, context);
            result.encode(data, context, cursor);
            return this;
        }

        @Override
        public Operand evaluate(char[] data, ParseContext context) {
            // Evaluation also resolves first, so the result depends on the context origin passed
            // in.
            return resolve(data, context).evaluate(data, context);
        }

        @Override
        public int getValueClass() {
            return 32;
        }
    }

    /**
     * Reads a nested record whose field 1 holds the external sheet and stores it for pushRefNode;
     * other fields are skipped by length.
     */
    private void readSheet(TokenReader in) {
        in.begin();
        while (true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return;
                case 1:
                    TagSkipper sheetID = TagSkipper.read(in);
                    externalSheet = sheetID;
                    break;
                default:
                    in.skip(header.length);
                    break;
            }
        }
    }

    // ---Entry

    void parseToken(TokenReader in, Stack operands,
                     ParseContext register, ParserState config) {
        // Fields are read first because every branch below depends on tokenType and the values the
        // record carries.
        parseFields(in);
        // Each branch pops its operands and pushes one result, except types 26 and 32 to 35, which
        // leave the stack untouched.
        switch (tokenType) {
            case 1:
                Bounds3 e = Bounds3.newAdd();
                buildBinary(e, operands, register);
                break;
            case 2:
                e = Bounds3.newSubtract();
                buildBinary(e, operands, register);
                break;
            case 3:
                e = Bounds3.newMultiply();
                buildBinary(e, operands, register);
                break;
            case 4:
                e = Bounds3.newDivide();
                buildBinary(e, operands, register);
                break;
            case 5:
                e = Bounds3.newPower();
                buildBinary(e, operands, register);
                break;
            case 6:
                e = Bounds3.newConcat();
                buildBinary(e, operands, register);
                break;
            case 7:
                e = Bounds3.newLessEqual();
                buildBinary(e, operands, register);
                break;
            case 8:
                e = Bounds3.newLessThan();
                buildBinary(e, operands, register);
                break;
            case 9:
                e = Bounds3.newEqual();
                buildBinary(e, operands, register);
                break;
            case 10:
                e = Bounds3.newGreater();
                buildBinary(e, operands, register);
                break;
            case 11:
                e = Bounds3.newGreaterEqual();
                buildBinary(e, operands, register);
                break;
            case 12:
                e = Bounds3.newNotEqual();
                buildBinary(e, operands, register);
                break;
            case 13:
                Expression op = Expression.negative();
                buildUnary(op, operands, register);
                break;
            case 14:
                op = Expression.positive();
                buildUnary(op, operands, register);
                break;
            case 15:
                op = Expression.percent();
                buildUnary(op, operands, register);
                break;
            case 16: {
                // Index 285 bypasses the function table and builds a union with the leading
                // argument dropped, instead of a call.
                if (functionIndex == 285) {
                    buildUnion(operands, register, argCount, true);
                } else {
                    FuncDef func = functionById(functionIndex);
                    buildFunctionCall(func, argCount, operands, register);
                }
                break;
            }
            case 17:
                Object number = NumberValue.ofDouble(numberValue);
                operands.push(number);
                break;
            case 18:
                operands.push(boolValue ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE);
                break;
            case 19:
                operands.push(StringFactory.create(stringValue));
                break;
            case 20:
            // Types 20 and 21 push the value from field 7, not the field 4 value used by type 17.
            case 21:
                number = NumberValue.ofDouble(doubleValue);
                operands.push(number);
                break;
            case 22:
                operands.push(NullValue.INSTANCE);
                break;
            case 24:
                buildArray(operands);
                break;
            case 25:
                // refIndex serves as the operand count for this union, which drops no argument.
                buildUnion(operands, register, refIndex, false);
                break;
            case 26:
            case 32:
            case 33:
            case 34:
            case 35:
                // These types push nothing, so the next token sees the stack exactly as it was.
                break;
            case 27:
            case 28:
            case 36:
                // All three types push a reference built from the current row, column and sheet
                // fields, including values left by earlier tokens.
                pushRefNode(operands, config);
                break;
            case 29:
                buildRangeOperator(operands, register);
                break;
            case 30:
                operands.push(ErrorValue.REF);
                break;
            case 31:
                // Name-based calls use functionName and functionArgCount instead of the index
                // fields.
                FuncDef func = FuncDef.forName(functionName);
                buildFunctionCall(func, functionArgCount, operands, register);
                break;
            // Type 45 shares the range builder with type 29.
            case 45:
                buildRangeOperator(operands, register);
                break;
            default:
                // Unknown types push a null value, so later tokens still find an operand in their
                // place.
                operands.push(NullValue.INSTANCE);
                break;
        }
    }

}
