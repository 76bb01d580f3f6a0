/*
 * Binary operator nodes for a parsed formula tree. The abstract base holds a left and a right
 * operand and has one factory per concrete operator. A static helper turns a sheet or book prefix
 * token into a ResolvedReference. Operands are attached through acceptLeftOperand,
 * acceptRightOperand and addChild. resolve then rewrites range, sheet-reference and list nodes
 * into reference tokens. measure advances a ParseState2 position by the byte count that encode
 * later writes into ptr.buf. ParseContext carries flags (refClass, checkValueClass, inOperand)
 * that encode and measure set around their operand calls and restore afterwards.
 */
package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Base for every operator node. Each subclass supplies its symbol, type code, precedence and the
 * CompositePath that evaluate builds. Subclasses that must rewrite themselves override resolve,
 * measure and encode so that the replacement token does the work.
 */
abstract class Bounds3 implements FormulaToken {

    /**
     * Null until an accept or addChild call sets it. The appendTo methods skip a null operand, but
     * resolve, evaluate, measure and encode dereference both operands without a check, so both
     * must be set first.
     */
    protected FormulaToken leftOperand;
    protected FormulaToken rightOperand;

    /**
     * Builds the text of a prefix token (the part before '!') and asks ctx to resolve it. sheetSep
     * ends as the index of the ':' between two sheet names in that text, or -1 when there is none,
     * and goes to ctx.resolveWithIndex. acceptSheetName decides whether a trailing ':' in plain
     * text may count as that separator. Returns null for a text made only of '$' characters;
     * SheetReferenceOperator.resolve answers that by splitting the range.
     */
    static ResolvedReference resolveReference(FormulaToken token, char[] formulaSrc,
            ParseContext ctx, boolean acceptSheetName) {
        byte type = token.getTypeCode();
        int sheetSep = -1;
        StringBuilder sb;
        String name;
        char ch;
        // Type -3 (IndexedReferenceToken) is handled in the outer else branch further down; -1 is
        // a TextOperand, 17 a range node, 22 and 28 are special cases.
        if (type != -3) {
            if (type == -1) {
                TextOperand refOperand = (TextOperand) token;
                // With dollarSheets on, leading '$' characters are stripped: one '$', or a whole
                // run when the second character is also '$'. For "$$Sheet1", state starts at 2 and
                // stops at 'S', so the substring from index 2 is "Sheet1". For "$Sheet1", state is
                // 1.
                if (ctx.dollarSheets && (refOperand.charAt(formulaSrc, 0) == '$')) {
                    int len = refOperand.length();
                    int state;
                    if ((len > 1) && (refOperand.charAt(formulaSrc, 1) == '$')) {
                        state = 2;
                        while ((state < len) && (refOperand.charAt(formulaSrc, state) == '$')) {
                            state++;
                        }
                    } else {
                        state = 1;
                    }
                    // The whole text was dollars, e.g. "$$", so no name is left to resolve.
                    if (state == len) return null;
                    // The replacement operand keeps the original offset but holds the stripped
                    // text, so the later textValue and splitSheetName calls see the name without
                    // dollars.
                    refOperand = TextOperand.ofString(refOperand.offset(),
                            refOperand.substringFrom(formulaSrc, state));
                }
                // When splitSheetName yields a name, that name alone is resolved through
                // resolveSheetName and none of the colon handling below runs.
                String externalBookName = refOperand.splitSheetName(formulaSrc);
                if (externalBookName != null) {
                    return ctx.resolveSheetName(externalBookName, false);
                }
                name = refOperand.textValue(formulaSrc);
                // The full text is tried as a known external name first; a hit wins over any
                // sheet-range parsing.
                ResolvedReference known = ctx.lookupExternal(name);
                if (known != null) return known;
                // A ']' that is neither the first character nor in the last two positions marks a
                // bracketed prefix. The colon search starts two characters after it, so a ':'
                // right after ']' is skipped. Example: "[b]S1:S3" has ']' at 2; the search from 4
                // finds ':' at 5, so sheetSep is 5. indexOf gives -1 when there is no colon.
                int nameMarkPos = name.lastIndexOf(']');
                int colonPos;
                if ((nameMarkPos > 0) && (nameMarkPos < name.length() - 2)) {
                    colonPos = name.indexOf(':', nameMarkPos + 2);
                    sheetSep = colonPos;
                } else {
                    // allowUnknown short-circuits: the whole text is returned as a path under the
                    // workbook's default external book name, and no sheet separator is looked for.
                    if (ctx.allowUnknown) {
                        return ResolvedReference.ofPath(name, ctx.workbook.getExternalBooks().getDefaultName(),
                                name, name);
                    }
                    // Without acceptSheetName, sheetSep stays -1 here, so a plain name is never
                    // split at a colon.
                    if (acceptSheetName) {
                        colonPos = name.lastIndexOf(':');
                        // A last ':' followed by '/' or '\\' is treated as part of a path, not a
                        // separator. For "C:\x" the colon at 1 is followed by '\\', so sheetSep
                        // stays -1.
                        if ((colonPos > 0) && (colonPos < name.length() - 1)) {
                            ch = name.charAt(colonPos + 1);
                            if ((ch != '/') && (ch != '\\')) {
                                sheetSep = colonPos;
                            }
                        } else {
                            // Reached when the colon is missing (-1), first (0) or last. sheetSep
                            // takes that value, and only a value above 0 enables the dollar retry
                            // below.
                            sheetSep = colonPos;
                        }
                    }
                }
                // Removes exactly one '$' right after the separator. "S1:$S3" becomes "S1:S3" with
                // sheetSep still 3. If the retry lookup misses, the stripped name falls through to
                // resolveWithIndex.
                if (ctx.dollarSheets && (sheetSep > 0)) {
                    int dollarPos = sheetSep + 1;
                    if (name.charAt(dollarPos) == '$') {
                        // retry the lookup without the '$' after the sheet separator
                        name = name.substring(0, dollarPos) + name.substring(sheetSep + 2);
                        ResolvedReference unprefixed = ctx.lookupExternal(name);
                        if (unprefixed != null) return unprefixed;
                    }
                }
            } else if (type == 17) {
                // Range prefix such as "S1:S3!A1": writes the left part, a ':' and the right part,
                // stripping leading dollars from each side when dollarSheets is on. i holds the
                // index of the appended ':', or -1 when the left side was only dollars.
                sb = new StringBuilder();
                Bounds3 branchSign = (Bounds3) token;
                branchSign.leftOperand.appendTo(formulaSrc, ctx, sb);
                int i;
                int state = 2;
                // state starts at 2 for a run of two or more dollars and is reset to 1 when only
                // the first character is '$'. This is the same rule as for a single text operand
                // above.
                if (ctx.dollarSheets && (sb.charAt(0) == '$')) {
                    if ((sb.length() > 1) && (sb.charAt(1) == '$')) {
                        while ((state < sb.length()) && (sb.charAt(state) == '$')) {
                            state++;
                        }
                    } else {
                        state = 1;
                    }
                    // The left part was only dollars. The builder is cleared and no ':' is
                    // appended, so the right part starts at index 0, which is where the check at i
                    // + 1 looks.
                    if (state == sb.length()) {
                        sb.setLength(0);
                        i = -1;
                    } else {
                        sb.delete(0, state);
                        i = sb.length();
                        sb.append(':');
                    }
                } else {
                    i = sb.length();
                    sb.append(':');
                }
                branchSign.rightOperand.appendTo(formulaSrc, ctx, sb);
                // Checks for a '$' run at the start of the right part. Example: left "$S1" and
                // right "$$S3" give "S1:$$S3" with i=2. charAt(3) is '$', end moves to 5, and
                // delete(3,5) leaves "S1:S3" with sheetSep 2.
                if (ctx.dollarSheets) {
                    if (sb.charAt(i + 1) == '$') {
                        int end = i + 2;
                        if ((sb.length() > end) && (sb.charAt(end) == '$')) {
                            do {
                                end++;
                            } while ((end < sb.length()) && (sb.charAt(end) == '$'));
                        }
                        // The right part was only dollars, so the text is cut back to the left
                        // part, which drops the ':', and sheetSep stays -1.
                        if (end == sb.length()) {
                            sb.setLength(i);
                        } else {
                            sb.delete(i + 1, end);
                            sheetSep = i;
                        }
                    } else {
                        sheetSep = i;
                    }
                } else {
                    sheetSep = i;
                }
                name = BuilderResults.asString(sb);
            } else {
                // Type 22 resolves directly through ctx.resolveUnknown without building any name
                // text.
                if (type == 22) return ctx.resolveUnknown(false);
                if (type == 28) {
                    name = "#REF!";
                } else {
                    // Any other prefix token is resolved by its own rendered text, with no sheet
                    // separator.
                    sb = new StringBuilder();
                    token.appendTo(formulaSrc, ctx, sb);
                    name = BuilderResults.asString(sb);
                }
            }
        } else {
            // Indexed prefix: builds "first[second]third", leaving out absent parts but always
            // writing both brackets. sheetSep can only come from the third part.
            IndexedReferenceToken ref = (IndexedReferenceToken) token;
            sb = new StringBuilder();
            FormulaToken part = ref.getFirstOperand();
            if (part != null) {
                part.appendTo(formulaSrc, ctx, sb);
            }
            sb.append('[');
            part = ref.getSecondOperand();
            if (part != null) {
                part.appendTo(formulaSrc, ctx, sb);
            }
            sb.append(']');
            part = ref.getThirdOperand();
            if (part != null) {
                // A plain third part takes its last ':' as the separator, with the same '/' and
                // '\\' exclusion as above; colonIndex > refPos ignores colons written before the
                // third part. Example: second "Book" and third "S1:S2" give "[Book]S1:S2" with
                // refPos 6, so sheetSep is 8.
                if (part.getTypeCode() != 17) {
                    int refPos = sb.length();
                    part.appendTo(formulaSrc, ctx, sb);
                    String nameText = BuilderResults.asString(sb);
                    int colonIndex = nameText.lastIndexOf(':');
                    if (colonIndex > refPos) {
                        if (colonIndex < nameText.length() - 1) {
                            ch = nameText.charAt(colonIndex + 1);
                            if ((ch != '/') && (ch != '\\')) {
                                sheetSep = colonIndex;
                            }
                        } else {
                            sheetSep = colonIndex;
                        }
                    }
                } else {
                    // A range node as the third part is written as left ':' right, and sheetSep is
                    // placed on that ':' directly, without a dollar or path check.
                    Bounds3 branchSign = (Bounds3) part;
                    branchSign.leftOperand.appendTo(formulaSrc, ctx, sb);
                    sheetSep = sb.length();
                    sb.append(':');
                    branchSign.rightOperand.appendTo(formulaSrc, ctx, sb);
                }
            }
            name = BuilderResults.asString(sb);
        }
        return ctx.resolveWithIndex(name, sheetSep, false);
    }

    /**
     * Each factory returns a new node with no operands; the parser fills them through the accept
     * methods or addChild.
     */
    public static Bounds3 newAdd() {
        return new AddOperator();
    }

    public static Bounds3 newConcat() {
        return new ConcatOperator();
    }

    public static Bounds3 newDivide() {
        return new DivideOperator();
    }

    public static Bounds3 newEqual() {
        return new EqualOperator();
    }

    public static Bounds3 newGreaterEqual() {
        return new GreaterEqualOperator();
    }

    public static Bounds3 newGreater() {
        return new GreaterThanOperator();
    }

    /**
     * Returns the list-style intersect node (type 15, precedence 2), which keeps its type in the
     * output. newIntersectionRange below returns a node with the same symbol and type code that
     * rewrites itself into a union.
     */
    public static Bounds3 newIntersection() {
        return new IntersectOperator();
    }

    public static Bounds3 newLessEqual() {
        return new LessEqualOperator();
    }

    /**
     * A union is the ',' list node, type 16.
     */
    public static Bounds3 newUnion() {
        return new ListOperator();
    }

    public static Bounds3 newLessThan() {
        return new LessThanOperator();
    }

    public static Bounds3 newSubtract() {
        return new SubtractOperator();
    }

    public static Bounds3 newMultiply() {
        return new MultiplyOperator();
    }

    public static Bounds3 newNotEqual() {
        return new NotEqualOperator();
    }

    public static Bounds3 newPower() {
        return new PowerOperator();
    }

    /**
     * Parse-time ':' node. Its resolve, measure and encode all rewrite it through parseRange
     * before doing any work.
     */
    public static Bounds3 newRange() {
        return new RangeOperator();
    }

    public static Bounds3 newSheetReference() {
        return new SheetReferenceOperator();
    }

    public static Bounds3 newIntersectionRange() {
        return new IntersectionRangeOperator();
    }

    /**
     * Infix rendering without source text: left operand, symbol, right operand. Null operands are
     * skipped, so a half-built "A1+" node can still appear in error messages.
     */
    @Override
    public void appendTo(StringBuilder sb) {
        if (leftOperand != null) leftOperand.appendTo(sb);
        sb.append(getOperatorSymbol());
        if (rightOperand != null) {
            rightOperand.appendTo(sb);
        }
    }

    /**
     * Complete only when both operand slots are filled; neither operand is inspected further.
     */
    @Override
    public boolean isComplete() {
        return (leftOperand != null) && (rightOperand != null);
    }

    @Override
    public boolean isOperator() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    public FormulaToken getLeftOperand() {
        return leftOperand;
    }

    public void setLeftOperand(FormulaToken leftOperand) {
        this.leftOperand = leftOperand;
    }

    public FormulaToken getRightOperand() {
        return rightOperand;
    }

    public void setRightOperand(FormulaToken rightOperand) {
        this.rightOperand = rightOperand;
    }

    /**
     * The base accepts any token, null included. Subclasses override this to check the token,
     * report an error through ctx and return false on rejection.
     */
    public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
        leftOperand = token;
        return true;
    }

    public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
        rightOperand = token;
        return true;
    }

    /**
     * Unlike the base acceptRightOperand, addChild refuses null and reports an error naming this
     * operator's symbol. A non-null token replaces any right operand already set.
     */
    @Override
    public boolean addChild(FormulaToken token, ParseContext ctx) {
        if (token == null) {
            ctx.reportError("Absent operand for '" + getOperatorSymbol() + "'");
            return false;
        } else {
            rightOperand = token;
        }
        return true;
    }

    @Override
    public abstract byte getTypeCode();

    public abstract String getOperatorSymbol();

    /**
     * Resolves left then right and stores the replacements in the fields. A null from the left
     * stops the call before the right operand is touched.
     */
    @Override
    public FormulaToken resolve(char[] formula, ParseContext ctx) {
        if ((leftOperand = leftOperand.resolve(formula, ctx)) == null) return null;
        if ((rightOperand = rightOperand.resolve(formula, ctx)) == null) return null;
        return this;
    }

    /**
     * Operands are evaluated left first, and a null from either stops the call. The node from
     * createPtg then receives both results.
     */
    @Override
    public Operand evaluate(char[] formulaSrc, ParseContext ctx) {
        Operand op0 = leftOperand.evaluate(formulaSrc, ctx);
        if (op0 == null) return null;
        Operand op1 = rightOperand.evaluate(formulaSrc, ctx);
        if (op1 == null) return null;
        CompositePath ptg = createPtg();
        ptg.setLeft(op0);
        ptg.setRight(op1);
        return ptg;
    }

    /**
     * Counts this operator's one type-code byte before the operands. encode writes that byte after
     * them, but the total is the same: operand bytes plus one.
     */
    @Override
    public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ptr) {
        ptr.pos++;
        if ((leftOperand = leftOperand.measure(chars, ctx, ptr)) == null) return null;
        if ((rightOperand = rightOperand.measure(chars, ctx, ptr)) == null) return null;
        return this;
    }

    protected abstract CompositePath createPtg();

    /**
     * Value class 64 matches the "value" class in encode's comment. Reference-producing nodes
     * (range, sheet reference and the sign operators) override this with 32.
     */
    @Override
    public int getValueClass() {
        return 64;
    }

    /**
     * Values used here: sheet 0, range 1, intersect 2, power 3, multiply and divide 4, add and
     * subtract 5, concat 6, comparisons 7, list 8, intersection-range 9. ListOperator and
     * RangeOperator compare these numbers to regroup nodes.
     */
    public abstract int getPrecedence();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return BuilderResults.asString(sb);
    }

    @Override
    public void appendTo(char[] formulaSrc, ParseContext ctx, StringBuilder sb) {
        if (leftOperand != null) leftOperand.appendTo(formulaSrc, ctx, sb);
        sb.append(getOperatorSymbol());
        if (rightOperand != null) {
            rightOperand.appendTo(formulaSrc, ctx, sb);
        }
    }

    /**
     * Both slots are replaced by the transform's result, so the transform also receives null for
     * an absent operand and decides what to store.
     */
    @Override
    public void visit(ItemTransform mutInstance) {
        leftOperand = mutInstance.apply(leftOperand);
        rightOperand = mutInstance.apply(rightOperand);
    }

    /**
     * Postfix output: both operands are encoded first, then this node's type code is written at
     * ptr.pos. When refClass is 32 on entry, the operands are encoded under value or array class
     * and refClass is set back to 32 afterwards.
     */
    @Override
    public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
        // operand classes: 32 reference, 64 value, 96 array
        if (ctx.refClass == 32) {
            // In value-checking mode, each operand is resolved first so that its type can be
            // checked. An operand of type -5 or -6 is encoded with checkValueClass off. The flag
            // is recomputed for the right operand and turned back on after both.
            if (ctx.checkValueClass && !ctx.arrayContext) {
                ctx.refClass = 64;
                if ((leftOperand = leftOperand.resolve(formulaSrc, ctx)) == null) return null;
                if (leftOperand.getTypeCode() == -5
                        || leftOperand.getTypeCode() == -6) {
                    ctx.checkValueClass = false;
                }
                if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
                if ((rightOperand = rightOperand.resolve(formulaSrc, ctx)) == null) return null;
                ctx.checkValueClass = rightOperand.getTypeCode() != -5
                        && rightOperand.getTypeCode() != -6;
                if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
                ctx.checkValueClass = true;
            } else {
                // Without value checking, the operands take array class 96 inside an array context
                // and value class 64 otherwise.
                ctx.refClass = ctx.arrayContext ? 96 : 64;
                if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
                if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
            }
            ctx.refClass = 32;
        } else {
            // Any refClass other than 32 passes through to the operands unchanged.
            if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
            if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null) return null;
        }
        ptr.buf[ptr.pos++] = getTypeCode();
        return this;
    }

    /**
     * Intersection written as a space: it shares type code 15 with IntersectOperator but rewrites
     * itself into a ListOperator union on resolve. Because of that, evaluate, measure and encode
     * all work on the union rather than on this node.
     */
    private static class IntersectionRangeOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return " ";
        }

        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            leftOperand = token;
            return true;
        }

        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            rightOperand = token;
            return true;
        }

        @Override
        public byte getTypeCode() {
            return 15;
        }

        @Override
        public FormulaToken resolve(char[] formula, ParseContext ctx) {
            // Operands are resolved here and then resolved again inside ListOperator.resolve. The
            // ListOperator may also regroup them and return a different root.
            if (((leftOperand = leftOperand.resolve(formula, ctx)) == null)
                    || ((rightOperand = rightOperand.resolve(formula, ctx)) == null))
                return null;
            ListOperator union = new ListOperator();
            union.leftOperand = leftOperand;
            union.rightOperand = rightOperand;
            return union.resolve(formula, ctx);
        }

        @Override
        public Operand evaluate(char[] formulaSrc, ParseContext ctx) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            // resolve never hands back this instance; a null result from it is returned as null.
            if (similarInstance == null) return null;
            if (similarInstance != this) {
                return similarInstance.evaluate(formulaSrc, ctx);
            }
            return super.evaluate(formulaSrc, ctx);
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createUnionList();
        }

        /**
         * Precedence 9 is the highest in this file.
         */
        @Override
        public int getPrecedence() {
            return 9;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(chars, ctx);
            if (similarInstance == null) return null;
            return similarInstance.measure(chars, ctx, ptr);
        }

        @Override
        public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            return similarInstance.encode(formulaSrc, ctx, ptr);
        }
    }

    /**
     * Range node built by parseRange and reassociateReference from operands that are already
     * resolved, or left as they are. Its operands are fixed, so the accept methods and addChild
     * report an error and return false. resolve, measure and encode come from
     * AbstractSignOperator, which checks for reference operands and writes the framed token.
     */
    private static class ReferenceRangeOperand extends AbstractSignOperator {

        ReferenceRangeOperand(FormulaToken left, FormulaToken right) {
            leftOperand = left;
            rightOperand = right;
        }

        @Override
        public String getOperatorSymbol() {
            return ":";
        }

        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            ctx.reportError("Data of parsed range operand should not be changed.");
            return false;
        }

        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            ctx.reportError("Data of parsed range operand should not be changed.");
            return false;
        }

        @Override
        public byte getTypeCode() {
            return 17;
        }

        @Override
        public boolean addChild(FormulaToken token, ParseContext ctx) {
            ctx.reportError("Data of parsed range operand should not be changed.");
            return false;
        }

        private void reportInvalidReference(char[] formulaSrc, ParseContext ctx) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid reference: ");
            leftOperand.appendTo(formulaSrc, ctx, sb);
            sb.append(':');
            rightOperand.appendTo(formulaSrc, ctx, sb);
            ctx.reportError(sb);
        }

        /**
         * A type 30 (NumberValue) operand on either side makes the range invalid at this stage.
         * The error repeats the pair as "left:right", and nothing is measured.
         */
        @Override
        public FormulaToken measure(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            if ((leftOperand.getTypeCode() != 30)
                    && (rightOperand.getTypeCode() != 30)) {
                return super.measure(formulaSrc, ctx, ptr);
            }
            reportInvalidReference(formulaSrc, ctx);
            return null;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createRange();
        }

        @Override
        public int getPrecedence() {
            return 1;
        }

        /**
         * Same number check as measure, so a pair rejected there is also rejected here before any
         * byte is written.
         */
        @Override
        public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            if ((leftOperand.getTypeCode() != 30)
                    && (rightOperand.getTypeCode() != 30)) {
                return super.encode(formulaSrc, ctx, ptr);
            }
            reportInvalidReference(formulaSrc, ctx);
            return null;
        }
    }

    /**
     * Value class is 32 because the rewritten result is a reference. parseRange reassigns this
     * node's own operand fields while it works.
     */
    private static class RangeOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return ":";
        }

        /**
         * Leaves are always accepted. Type 28 tokens are accepted only if they are the
         * ErrorValue.REF instance itself, compared by identity.
         */
        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            if (token.isLeaf()) {
                leftOperand = token;
                return true;
            }
            switch (token.getTypeCode()) {
                case 28:
                    if (token == ErrorValue.REF) {
                        leftOperand = token;
                        return true;
                    }
                    break;
                // A number before ':' is a row number and must fall in 1..maxRange+1. With
                // maxRange 100, 101 is accepted, while 0 and 102 are rejected.
                case 30: {
                    int num = ((NumberValue) token).intValue();
                    if ((num > 0) && (num <= ctx.maxRange + 1)) {
                        leftOperand = token;
                        return true;
                    }
                    break;
                }
                // These type codes are rejected before ':'. Any code not listed, and not handled
                // above, is accepted by the default branch.
                case -9:
                case 64:
                case 96:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                case 20:
                case 22:
                case 23:
                case 24:
                case 25:
                case 29:
                case 31:
                case 32:
                    break;
                default:
                    leftOperand = token;
                    return true;
            }
            // Uses appendTo(sb) without source chars, since none is available here.
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid data before range sign ':': ");
            token.appendTo(sb);
            ctx.reportError(sb);
            return false;
        }

        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            int num;
            // A null right operand is rejected with the message text as written.
            if (token == null) {
                ctx.reportError("Absent reference after '!'");
                return false;
            }
            if (token.isLeaf()) {
                rightOperand = token;
                return true;
            }
            switch (token.getTypeCode()) {
                case 28:
                    if (token == ErrorValue.REF) {
                        rightOperand = token;
                        return true;
                    }
                    break;
                // A number after ':' is accepted only when the left side can start a row range: a
                // number, a text operand, or a sheet node (-4) whose right part is a number.
                // Examples are "1:5" and "S!1:5".
                case 30:
                    num = ((NumberValue) token).intValue();
                    if ((num > 0) && (num <= ctx.maxRange + 1)
                            && ((leftOperand.getTypeCode() == 30)
                            || (leftOperand.getTypeCode() == -1)
                            || ((leftOperand.getTypeCode() == -4)
                                && (((Bounds3) leftOperand).rightOperand.getTypeCode() == 30))
                        )) {
                        rightOperand = token;
                        return true;
                    }
                    break;
                case -9:
                case 64:
                case 96:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                case 20:
                case 22:
                case 23:
                case 24:
                case 25:
                case 29:
                case 31:
                case 32:
                    break;
                default:
                    rightOperand = token;
                    return true;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid data after range sign ':': ");
            token.appendTo(sb);
            ctx.reportError(sb);
            return false;
        }

        @Override
        public byte getTypeCode() {
            return 17;
        }

        /**
         * Builds "Invalid reference: left:right" and skips a null side, so it is safe to call from
         * any parseRange branch.
         */
        private void reportInvalidRange(char[] formulaSrc, ParseContext ctx) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid reference: ");
            if (leftOperand != null) leftOperand.appendTo(formulaSrc, ctx, sb);
            sb.append(':');
            if (rightOperand != null) {
                rightOperand.appendTo(formulaSrc, ctx, sb);
            }
            ctx.reportError(sb);
        }

        /**
         * Rewrites this ':' node by the type of its left operand into a single ref token, an area
         * token, a regrouped sheet or operator node, or a ReferenceRangeOperand. With skipRight
         * true, the right operand is not resolved; this is used when a nested left range is parsed
         * for a chain. The constant 13510798882111488L is the fallback value given to rightRef and
         * compared against leftRef throughout.
         */
        private FormulaToken parseRange(char[] formulaSrc, ParseContext ctx, boolean skipRight) {
            long leftRef, rightRef;
            switch (leftOperand.getTypeCode()) {
                // Left is "sheet!x". x becomes this node's left and the ':' is parsed inside the
                // sheet node, so "S1!A1:B2", parsed as (S1!A1):B2, is tried as S1!(A1:B2).
                case -4: {
                    SheetReferenceOperator sheetRef = (SheetReferenceOperator) leftOperand;
                    leftOperand = sheetRef.rightOperand;
                    if (ctx.dollarSheets && (rightOperand.getTypeCode() == -4) && (ctx.syntaxMode == 3)
                            && (sheetRef.leftOperand.getTypeCode() == -1)) {
                        Bounds3 rightSheetRef = (SheetReferenceOperator) rightOperand;
                        if (rightSheetRef.leftOperand.getTypeCode() == -1) {
                            TextOperand leftSheet = (TextOperand) sheetRef.leftOperand;
                            TextOperand rightSheet = (TextOperand) rightSheetRef.leftOperand;
                            // the same sheet on both sides applies once to the whole range
                            if ((leftSheet.length() == rightSheet.length())
                                    && leftSheet.textValue(formulaSrc).equals(rightSheet.textValue(formulaSrc))) {
                                rightOperand = rightSheetRef.rightOperand;
                            }
                        }
                    }
                    // The parsed range is placed inside the sheet node before the check, so the
                    // sheet node can be resolved with it directly.
                    FormulaToken range = parseRange(formulaSrc, ctx, false);
                    sheetRef.rightOperand = range;
                    if (range == null) return null;
                    // A result of neither type -5 nor -6 cannot take the sheet prefix. The sheet
                    // node gets x back, and the pair becomes a ReferenceRangeOperand of the
                    // resolved sheet reference and the right operand.
                    if ((range.getTypeCode() != -5) && (sheetRef.rightOperand.getTypeCode() != -6)) {
                        sheetRef.rightOperand = leftOperand;
                        if (!skipRight && ((rightOperand = rightOperand.resolve(formulaSrc, ctx)) == null))
                            return null;
                        FormulaToken sheetResolved = sheetRef.resolve(formulaSrc, ctx);
                        if (sheetResolved == null) return null;
                        return new ReferenceRangeOperand(sheetResolved, rightOperand);
                    }
                    return sheetRef.resolve(formulaSrc, ctx);
                }
                case -3:
                    // In strict mode, an indexed left operand is read as a long reference. If both
                    // sides share the same bits under mask 0x30000000000000L, the result is an
                    // area token. Otherwise the left becomes a single ref inside a
                    // ReferenceRangeOperand.
                    if (ctx.strictRefs) {
                        leftRef = ((IndexedReferenceToken) leftOperand).toLongRef(formulaSrc, ctx);
                        if (leftRef != 13510798882111488L) {
                            if (rightOperand.getTypeCode() == -1) {
                                rightRef = ((TextOperand) rightOperand).toLongValue(formulaSrc, ctx);
                            } else if (rightOperand.getTypeCode() == -3) {
                                rightRef = ((IndexedReferenceToken) rightOperand).toLongRef(formulaSrc, ctx);
                            } else {
                                rightRef = 13510798882111488L;
                            }
                            if ((leftRef & 0x30000000000000L)
                                    == (rightRef & 0x30000000000000L)) {
                                return PtgRefCodec.newAreaRefPtg(leftRef, rightRef);
                            }
                            if (skipRight || ((rightOperand = rightOperand.resolve(formulaSrc, ctx)) != null)) {
                                return new ReferenceRangeOperand(PtgRefCodec.newRefPtg(leftRef),
                                        rightOperand);
                            }
                            return null;
                        }
                    }
                    // Regroups X:(S!Z) into (X:S)!Z when the right operand is a sheet node with a
                    // text sheet. This node becomes the sheet node's prefix, and resolveReference
                    // then reads it as a type 17 range name.
                    if ((ctx.dimension == 1)
                            && (rightOperand.getTypeCode() == -4)
                            && (((IndexedReferenceToken) leftOperand).getThirdOperand() != null)) {
                        Bounds3 rightBranchOperator = (Bounds3) rightOperand;
                        if (rightBranchOperator.leftOperand.getTypeCode() == -1) {
                            rightOperand = rightBranchOperator.leftOperand;
                            rightBranchOperator.leftOperand = this;
                            return rightBranchOperator.resolve(formulaSrc, ctx);
                        }
                    }
                    break;
                case -1:
                    // A text left that yields the fallback constant skips the reference logic, and
                    // only the sheet-range regrouping further down is tried.
                    leftRef = ((TextOperand) leftOperand).toLongValue(formulaSrc, ctx);
                    if (leftRef != 13510798882111488L) {
                        switch (rightOperand.getTypeCode()) {
                            // "S1:S3!A1", parsed as S1:(S3!A1), becomes (S1:S3)!A1 when ctx knows
                            // both sheet names. Otherwise rightRef gets the fallback value.
                            case -4: {
                                Bounds3 rightBranchOperator = (Bounds3) rightOperand;
                                if ((rightBranchOperator.leftOperand.getTypeCode() == -1)
                                        && (ctx.isKnownSheet(((TextOperand) leftOperand).textValue(formulaSrc)))
                                        && (ctx.isKnownSheet(((TextOperand) rightBranchOperator.leftOperand)
                                                .textValue(formulaSrc)))) {
                                    rightOperand = rightBranchOperator.leftOperand;
                                    rightBranchOperator.leftOperand = this;
                                    return rightBranchOperator.resolve(formulaSrc, ctx);
                                }
                                rightRef = 13510798882111488L;
                                break;
                            }
                            case -3:
                                if (ctx.strictRefs) {
                                    rightRef = ((IndexedReferenceToken) rightOperand).toLongRef(formulaSrc, ctx);
                                } else {
                                    rightRef = 13510798882111488L;
                                }
                                break;
                            case -1:
                                rightRef = ((TextOperand) rightOperand).toLongValue(formulaSrc, ctx);
                                break;
                            case 30:
                                if (ctx.strictRefs) {
                                    reportInvalidRange(formulaSrc, ctx);
                                    return null;
                                }
                                // In non-strict mode, a number after a left reference with bit
                                // 0x10000000000000L is taken as a row: 5 becomes encodeRow(4,
                                // true). Equal values give a single ref and different values give
                                // an area.
                                if ((leftRef & 0x10000000000000L) != 0L) {
                                    long rowRef = PtgRefCodec.encodeRow(((NumberValue) rightOperand).intValue() - 1, true);
                                    if (leftRef == rowRef) {
                                        return PtgRefCodec.newRefPtg(leftRef);
                                    }
                                    return PtgRefCodec.newAreaRefPtg(leftRef, rowRef);
                                }
                                rightRef = 13510798882111488L;
                                break;
                            default:
                                rightRef = 13510798882111488L;
                                break;
                        }
                        // Identical references with either mask bit set collapse to one ref token.
                        // References with the same mask bits that differ, or that both have no
                        // mask bits, form an area.
                        if ((leftRef == rightRef) && ((leftRef & 0x30000000000000L) != 0L)) {
                            return PtgRefCodec.newRefPtg(leftRef);
                        }
                        if ((leftRef & 0x30000000000000L) == (rightRef & 0x30000000000000L)) {
                            return PtgRefCodec.newAreaRefPtg(leftRef, rightRef);
                        }
                        // A left with bit 0x10000000000000L that did not pair up with the right
                        // side cannot be split into a range node, so an error is reported.
                        if ((leftRef & 0x10000000000000L) != 0L) {
                            reportInvalidRange(formulaSrc, ctx);
                            return null;
                        }
                        if (skipRight
                                || ((rightOperand = rightOperand.resolve(formulaSrc, ctx)) != null)) {
                            // A left with bit 0x20000000000000L is resolved by its text as a name;
                            // a null from resolveNameOperand ends the rewrite. Otherwise the left
                            // becomes a plain ref token beside the resolved right.
                            if ((leftRef & 0x20000000000000L) != 0L) {
                                FormulaToken nameOperand = PtgRefCodec.resolveNameOperand(null,
                                        ((TextOperand) leftOperand).textValue(formulaSrc), ctx);
                                if (nameOperand == null) return null;
                                return new ReferenceRangeOperand(nameOperand, rightOperand);
                            } else return new ReferenceRangeOperand(PtgRefCodec.newRefPtg(leftRef),
                                    rightOperand);
                        }
                        return null;
                    }
                    if (rightOperand.getTypeCode() == -4) {
                        Bounds3 rightBranchOperator = (Bounds3) rightOperand;
                        if ((rightBranchOperator.leftOperand.getTypeCode() == -1)
                                && (ctx.isKnownSheet(((TextOperand) leftOperand).textValue(formulaSrc)))
                                && (ctx.isKnownSheet(((TextOperand) rightBranchOperator.leftOperand)
                                        .textValue(formulaSrc)))) {
                            rightOperand = rightBranchOperator.leftOperand;
                            rightBranchOperator.leftOperand = this;
                            return rightBranchOperator.resolve(formulaSrc, ctx);
                        }
                    }
                    break;
                case 17: {
                    // Left is itself a range, (a:(S!b)):c. When the inner right is a sheet node
                    // with a text sheet and this right is not a sheet node, the tree is regrouped
                    // so that "a:S" becomes the sheet prefix of b:c.
                    Bounds3 leftRange = (Bounds3) leftOperand;
                    if (leftRange.rightOperand.getTypeCode() == -4) {
                        Bounds3 subRange = (Bounds3) leftRange.rightOperand;
                        if ((subRange.leftOperand.getTypeCode() == -1)
                                && (rightOperand.getTypeCode() != -4)) {
                            if (leftRange.leftOperand.getTypeCode() == -1) {
                                if ((ctx.isKnownSheet(((TextOperand) leftRange.leftOperand)
                                        .textValue(formulaSrc)))
                                        && (ctx.isKnownSheet(((TextOperand) subRange.leftOperand)
                                                .textValue(formulaSrc)))) {
                                    // Trace for "S1:S3!A1:B2": leftRange becomes (S1:S3), subRange
                                    // becomes ((S1:S3)!A1), this becomes (A1:B2), and subRange
                                    // ends as ((S1:S3)!(A1:B2)), which is then resolved.
                                    leftRange.rightOperand = subRange.leftOperand;
                                    subRange.leftOperand = leftRange;
                                    leftOperand = subRange.rightOperand;
                                    subRange.rightOperand = this;
                                    return subRange.resolve(formulaSrc, ctx);
                                }
                            } else if (leftRange.leftOperand.isOperator()) {
                                Bounds3 internalBranchOp = ((Bounds3) leftRange.leftOperand);
                                if (internalBranchOp.getPrecedence() >= getPrecedence()) {
                                    if (internalBranchOp.rightOperand.getTypeCode() == -1) {
                                        if (ctx.isKnownSheet(((TextOperand) internalBranchOp.rightOperand)
                                                .textValue(formulaSrc))
                                                && (ctx.isKnownSheet(((TextOperand) subRange.leftOperand)
                                                        .textValue(formulaSrc)))) {
                                            leftRange.rightOperand = subRange.leftOperand;
                                            leftRange.leftOperand = internalBranchOp.rightOperand;
                                            subRange.leftOperand = leftRange;
                                            leftOperand = subRange.rightOperand;
                                            subRange.rightOperand = this;
                                            internalBranchOp.rightOperand = subRange;
                                            return internalBranchOp.resolve(formulaSrc, ctx);
                                        }
                                    } else if ((ctx.dimension == 1)
                                            && (internalBranchOp.rightOperand.getTypeCode() == -3)) {
                                        IndexedReferenceToken id = ((IndexedReferenceToken) internalBranchOp.rightOperand);
                                        FormulaToken name = id.getThirdOperand();
                                        if ((name != null) && (name.getTypeCode() == -1)) {
                                            leftRange.rightOperand = subRange.leftOperand;
                                            leftRange.leftOperand = name;
                                            id.setOwner(leftRange);
                                            subRange.leftOperand = id;
                                            leftOperand = subRange.rightOperand;
                                            subRange.rightOperand = this;
                                            internalBranchOp.rightOperand = subRange;
                                            return internalBranchOp.resolve(formulaSrc, ctx);
                                        }
                                    }
                                }
                            } else if ((ctx.dimension == 1)
                                    && (leftRange.leftOperand.getTypeCode() == -3)) {
                                IndexedReferenceToken id = ((IndexedReferenceToken) leftRange.leftOperand);
                                FormulaToken name = id.getThirdOperand();
                                if ((name != null) && (name.getTypeCode() == -1)) {
                                    leftRange.rightOperand = subRange.leftOperand;
                                    leftRange.leftOperand = name;
                                    id.setOwner(leftRange);
                                    subRange.leftOperand = id;
                                    leftOperand = subRange.rightOperand;
                                    subRange.rightOperand = this;
                                    return subRange.resolve(formulaSrc, ctx);
                                }
                            }
                            // Fallback when no sheet names match: this node becomes b:c under the
                            // sheet node, which is resolved and stored as leftRange's right,
                            // giving a:(S!(b:c)).
                            leftOperand = subRange.rightOperand;
                            subRange.rightOperand = this;
                            if ((leftRange.rightOperand = subRange.resolve(formulaSrc, ctx)) == null)
                                return null;
                            return leftRange.resolve(formulaSrc, ctx);
                        }
                    }
                    // Chained range P:Q:R. The inner P:Q is parsed with skipRight so that Q stays
                    // raw, then Q:R is parsed as the tail. A tail that is not an operator is
                    // stored and (P:tail) returned. A tail (U:V) that is an operator is regrouped
                    // as (P:U):V, and the pair is built below.
                    FormulaToken resolvedLeft = ((RangeOperator) leftOperand).parseRange(formulaSrc, ctx, true);
                    leftOperand = resolvedLeft;
                    if (resolvedLeft == null) return null;
                    if (resolvedLeft.getTypeCode() == 17) {
                        Bounds3 leftPair = (Bounds3) leftOperand;
                        leftOperand = leftPair.rightOperand;
                        FormulaToken tail = parseRange(formulaSrc, ctx, false);
                        leftPair.rightOperand = tail;
                        if (tail == null) return null;
                        if (!tail.isOperator()) return leftPair;
                        FormulaToken head = leftOperand = leftPair.leftOperand;
                        Bounds3 inner = (Bounds3) leftPair.rightOperand;
                        rightOperand = inner.rightOperand;
                        inner.rightOperand = inner.leftOperand;
                        inner.leftOperand = head;
                        leftOperand = inner;
                    }
                    break;
                }
                case 30:
                    // Strict mode rejects a bare number before ':'.
                    if (ctx.strictRefs) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Invalid data for range sign ':': ");
                        leftOperand.appendTo(formulaSrc, ctx, sb);
                        ctx.reportError(sb);
                        return null;
                    }
                    // "1:5" becomes an area from encodeRow(0, true) to encodeRow(4, true). A
                    // number followed by a text reference with bit 0x10000000000000L gives an area
                    // from that row to the reference.
                    if (rightOperand.getTypeCode() == 30) {
                        return PtgRefCodec.newAreaRefPtg(
                                PtgRefCodec.encodeRow(((NumberValue) leftOperand).intValue() - 1, true),
                                PtgRefCodec.encodeRow(((NumberValue) rightOperand).intValue() - 1, true));
                    }
                    if (rightOperand.getTypeCode() == -1) {
                        rightRef = ((TextOperand) rightOperand).toLongValue(formulaSrc, ctx);
                        if ((rightRef != 13510798882111488L) && ((rightRef & 0x10000000000000L) != 0L)) {
                            return PtgRefCodec.newAreaRefPtg(
                                    PtgRefCodec.encodeRow(((NumberValue) leftOperand).intValue() - 1, true), rightRef);
                        }
                    }
                    reportInvalidRange(formulaSrc, ctx);
                    return null;
            }
            // Any left type not rewritten above, including a non-strict indexed token, is wrapped
            // as it stands beside the resolved right operand.
            if (skipRight || ((rightOperand = rightOperand.resolve(formulaSrc, ctx)) != null)) {
                return new ReferenceRangeOperand(leftOperand, rightOperand);
            }
            return null;
        }

        @Override
        public boolean addChild(FormulaToken token, ParseContext ctx) {
            // addChild goes through the same checks as acceptRightOperand, so the parser cannot
            // skip validation by using addChild.
            return acceptRightOperand(token, ctx);
        }

        @Override
        public Operand evaluate(char[] formulaSrc, ParseContext ctx) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            return similarInstance.evaluate(formulaSrc, ctx);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createRange();
        }

        @Override
        public int getPrecedence() {
            return 1;
        }

        /**
         * Measures the rewritten token, not this node. encode calls parseRange again on the fields
         * this call has already reassigned.
         */
        @Override
        public FormulaToken measure(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken parsedRef = parseRange(formulaSrc, ctx, false);
            if (parsedRef == null) return null;
            return parsedRef.measure(formulaSrc, ctx, ptr);
        }

        @Override
        public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = parseRange(formulaSrc, ctx, false);
            if (similarInstance == null) return null;
            return similarInstance.encode(formulaSrc, ctx, ptr);
        }

        @Override
        public FormulaToken resolve(char[] formulaSrc, ParseContext ctx) {
            return parseRange(formulaSrc, ctx, false);
        }
    }

    /**
     * '!' node with type -4, precedence 0 and value class 32. resolve replaces it with a reference
     * token built from the resolved prefix and the right operand. When the prefix cannot be
     * resolved and is a range, reassociateReference splits it instead.
     */
    private static class SheetReferenceOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "!";
        }

        /**
         * After a type 28 left operand no '!' is written; a missing left still prints the '!'.
         */
        @Override
        public void appendTo(char[] formulaSrc, ParseContext ctx, StringBuilder sb) {
            if (leftOperand != null) {
                leftOperand.appendTo(formulaSrc, ctx, sb);
                if (leftOperand.getTypeCode() != 28) {
                    sb.append('!');
                }
            } else {
                sb.append('!');
            }
            if (rightOperand != null) {
                rightOperand.appendTo(formulaSrc, ctx, sb);
            }
        }

        @Override
        public void appendTo(StringBuilder sb) {
            if (leftOperand != null) {
                leftOperand.appendTo(sb);
                if (leftOperand.getTypeCode() != 28) {
                    sb.append('!');
                }
            } else {
                sb.append('!');
            }
            if (rightOperand != null) {
                rightOperand.appendTo(sb);
            }
        }

        /**
         * Allowed as prefix: leaves, indexed tokens (-3), text (-1), types 22 and 31, the
         * ErrorValue.REF instance itself, and positive numbers. Anything else is reported and
         * refused.
         */
        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            if (token.isLeaf()) {
                leftOperand = token;
                return true;
            }
            switch (token.getTypeCode()) {
                case -3:
                case -1:
                case 22:
                case 31:
                    leftOperand = token;
                    return true;
                case 28:
                    if (token == ErrorValue.REF) {
                        leftOperand = token;
                        return true;
                    }
                    break;
                case 30:
                    if (((NumberValue) token).intValue() > 0) {
                        leftOperand = token;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid data before reference sign '!': ");
                token.appendTo(sb);
                ctx.reportError(sb);
                return false;
            }
        }

        /**
         * Allowed after '!': leaves, indexed tokens, text, numbers and ErrorValue.REF. Null and
         * anything else are reported and refused.
         */
        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            if (token == null) {
                ctx.reportError("Absent reference after reference sign");
                return false;
            }
            if (token.isLeaf()) {
                rightOperand = token;
                return true;
            }
            switch (token.getTypeCode()) {
                case -3:
                case -1:
                case 30:
                    rightOperand = token;
                    return true;
                case 28:
                    if (token == ErrorValue.REF) {
                        rightOperand = token;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid data before reference sign: ");
                token.appendTo(sb);
                ctx.reportError(sb);
                return false;
            }
        }

        @Override
        public boolean addChild(FormulaToken token, ParseContext ctx) {
            return acceptRightOperand(token, ctx);
        }

        @Override
        public byte getTypeCode() {
            return -4;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken resolve(char[] formulaSrc, ParseContext ctx) {
            // Dispatches on the right operand's type. A null from resolveReference in every branch
            // goes to reassociateReference, so a failing range prefix such as "A1:S2" is split
            // rather than reported at once.
            switch (rightOperand.getTypeCode()) {
                case 28: {
                    ResolvedReference externalSheetName = resolveReference(leftOperand, formulaSrc, ctx, false);
                    if (externalSheetName == null) return reassociateReference(formulaSrc, ctx);
                    return PtgRefCodec.newExternErrRefPtg(externalSheetName);
                }
                case -3: {
                    // When refVal has neither bit under 0x30000000000000L set, the prefix may be
                    // read as a sheet span ("S1:S3") and the result is an extern sheet ref token.
                    // Otherwise the indexed token resolves itself against the prefix.
                    long refVal = ((IndexedReferenceToken) rightOperand).toLongRef(formulaSrc, ctx);
                    boolean acceptSheetName = ((refVal & 0x30000000000000L) == 0L);
                    ResolvedReference extRef = resolveReference(leftOperand, formulaSrc, ctx, acceptSheetName);
                    if (extRef == null) return reassociateReference(formulaSrc, ctx);
                    if (acceptSheetName) {
                        return PtgRefCodec.newExternSheetRefPtg(extRef, refVal);
                    }
                    return ((IndexedReferenceToken) rightOperand).resolveRef(extRef, formulaSrc, ctx);
                }
                case -1: {
                    // Same rule for a text right operand: no mask bits gives an extern sheet ref
                    // token, and otherwise the text resolves against the prefix.
                    long refVal = ((TextOperand) rightOperand).toLongValue(formulaSrc, ctx);
                    boolean acceptSheetName = ((refVal & 0x30000000000000L) == 0L);
                    ResolvedReference extRef = resolveReference(leftOperand, formulaSrc, ctx, acceptSheetName);
                    if (extRef == null) return reassociateReference(formulaSrc, ctx);
                    if (acceptSheetName) {
                        return PtgRefCodec.newExternSheetRefPtg(extRef, refVal);
                    }
                    return ((TextOperand) rightOperand).resolve(extRef, formulaSrc, ctx);
                }
                default: {
                    // Any other right operand is resolved on its own and then wrapped with the
                    // prefix. A null wrap is reported as an invalid "left!right" reference.
                    ResolvedReference internalSheetName = resolveReference(leftOperand, formulaSrc, ctx, false);
                    if (internalSheetName == null) return reassociateReference(formulaSrc, ctx);
                    FormulaToken asRef = PtgRefCodec.wrapExternRef(internalSheetName,
                            rightOperand.resolve(formulaSrc, ctx));
                    if (asRef != null) {
                        return asRef;
                    }
                    reportInvalidReference(formulaSrc, ctx);
                    return null;
                }
            }
        }

        /**
         * Error text uses '!' between the parts and skips a null side.
         */
        private void reportInvalidReference(char[] formulaSrc, ParseContext ctx) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid reference: ");
            if (leftOperand != null) leftOperand.appendTo(formulaSrc, ctx, sb);
            sb.append('!');
            if (rightOperand != null) {
                rightOperand.appendTo(formulaSrc, ctx, sb);
            }
            ctx.reportError(sb);
        }

        @Override
        public Operand evaluate(char[] formulaSrc, ParseContext ctx) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            return similarInstance.evaluate(formulaSrc, ctx);
        }

        @Override
        public FormulaToken measure(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            return similarInstance.measure(formulaSrc, ctx, ptr);
        }

        /**
         * This node's evaluate delegates to the resolved token, so the base evaluate that calls
         * createPtg is not used for it.
         */
        @Override
        protected CompositePath createPtg() {
            return null;
        }

        // When the sheet prefix is the right end of a range, the range is split at this point.
        private FormulaToken reassociateReference(char[] formulaSrc, ParseContext ctx) {
            FormulaToken similarInstance;
            Bounds3 branchSign;

            // Only a range prefix can be split, and anything else is reported. For (A1:S2)!B3 this
            // node takes S2 as its prefix and resolves S2!B3 (this may split again), and the
            // result is paired with the raw A1.
            if (leftOperand.getTypeCode() != 17) {
                reportInvalidReference(formulaSrc, ctx);
                return null;
            }
            branchSign = (Bounds3) leftOperand;
            leftOperand = branchSign.rightOperand;
            if ((similarInstance = resolve(formulaSrc, ctx)) == null) return null;
            return new ReferenceRangeOperand(branchSign.leftOperand, similarInstance);
        }

        @Override
        public int getPrecedence() {
            return 0;
        }

        @Override
        public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            return similarInstance.encode(formulaSrc, ctx, ptr);
        }
    }

    /**
     * ',' union node: type 16, precedence 8. resolve requires both sides to be references (value
     * class 32). It regroups the tree when the parser attached ',' to a wider or narrower
     * expression than the reference it should join.
     */
    private static class ListOperator extends AbstractSignOperator {
        private ListOperator() {
        }

        @Override
        public String getOperatorSymbol() {
            return ",";
        }

        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            leftOperand = token;
            return true;
        }

        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            rightOperand = token;
            return true;
        }

        @Override
        public byte getTypeCode() {
            return 16;
        }

        @Override
        public FormulaToken resolve(char[] formulaSrc, ParseContext parseContext) {
            if ((leftOperand = leftOperand.resolve(formulaSrc, parseContext)) == null) {
                parseContext.reportError("Invalid reference for list");
                return null;
            }
            // The left side is not a reference, so the right edge of the left expression is
            // searched. The search goes through operators with precedence above 2 and through type
            // 18/19 expressions. The first reference found becomes this list's left, and the list
            // takes its place. For "1+X,Y", (1+X),Y becomes 1+(X,Y) when X is a reference.
            if (leftOperand.getValueClass() != 32) {
                // look for a reference at the right edge of the left expression
                FormulaToken expressionStart = leftOperand;
                FormulaToken head = leftOperand;
                Bounds3 branchSign;
                Expression func;
                REPEAT_LEFT:
                while (true) {
                    if (head.isOperator()) {
                        branchSign = (Bounds3) head;
                        if (branchSign.getPrecedence() > 2) {
                            if (branchSign.rightOperand.getValueClass() == 32) {
                                leftOperand = branchSign.rightOperand;
                                // resolve is called again with the new left, and its result is
                                // placed back into the operator, whose root is returned.
                                if ((branchSign.rightOperand = resolve(formulaSrc, parseContext)) == null) return null;
                                return expressionStart;
                            }
                            head = branchSign.rightOperand;
                        } else {
                            break;
                        }
                    } else {
                        switch (head.getTypeCode()) {
                            case 18:
                            case 19:
                                func = (Expression) head;
                                // A type 18/19 expression holds the list in place of its operand
                                // when that operand is a reference; otherwise the search continues
                                // into the operand.
                                if ((leftOperand = func.getOperand()).getValueClass() == 32) {
                                    if ((head = resolve(formulaSrc, parseContext)) == null) return null;
                                    func.setOperand(head);
                                    return expressionStart;
                                }
                                head = leftOperand;
                                break;
                            default:
                                break REPEAT_LEFT;
                        }
                    }
                }
                // No reference on the right edge: the list cannot be formed.
                parseContext.reportError("Invalid reference for list");
                return null;
            }
            // A right-nested chain L,(M,N) is turned into the left-nested (L,M),N one link at a
            // time, and each middle item is resolved and checked as a reference. If the middle
            // item is a non-list operator above precedence 2, the chain is split around it
            // instead.
            if (rightOperand.getTypeCode() == 16) {
                do {
                    Bounds3 leftList = ((Bounds3) rightOperand);
                    if ((leftList.leftOperand.isOperator())
                            && (leftList.leftOperand.getTypeCode() != 16)
                            && (((Bounds3) leftList.leftOperand).getPrecedence() > 2)) {
                        // Trace for L,((X+Y),N): this becomes (L,X), the operator becomes
                        // (L,X)+(Y,N), and the operator is resolved as the new root.
                        Bounds3 opSign = (Bounds3) leftList.leftOperand;
                        rightOperand = opSign.leftOperand;
                        opSign.leftOperand = this;
                        leftList.leftOperand = opSign.rightOperand;
                        opSign.rightOperand = leftList;
                        return opSign.resolve(formulaSrc, parseContext);
                    }
                    rightOperand = leftList.rightOperand;
                    if ((leftList.rightOperand = leftList.leftOperand.resolve(formulaSrc, parseContext)) == null) return null;
                    if (leftList.rightOperand.getValueClass() != 32) {
                        parseContext.reportError("Invalid reference for list");
                        return null;
                    }
                    leftList.leftOperand = leftOperand;
                    leftOperand=leftList;
                } while (rightOperand.getTypeCode() == 16);
            }
            // L,(X op Y) with op above precedence 2 is regrouped as (L,X) op Y, and op is resolved
            // as the new root.
            if (rightOperand.isOperator()) {
                Bounds3 branchSign=(Bounds3) rightOperand;
                if (branchSign.getPrecedence() > 2) {
                    rightOperand = branchSign.leftOperand;
                    branchSign.leftOperand = this;
                   return branchSign.resolve(formulaSrc, parseContext);
                }
            }
            if ((rightOperand = rightOperand.resolve(formulaSrc, parseContext)) == null) return null;
            if (rightOperand.getValueClass() != 32) {
                parseContext.reportError("Invalid reference for list");
                return null;
            }
            return this;
        }

        @Override
        public Operand evaluate(char[] formulaSrc, ParseContext parseContext) {
            FormulaToken similarInstance = resolve(formulaSrc, parseContext);
            if (similarInstance == null) return null;
            if (similarInstance != this) {
                return similarInstance.evaluate(formulaSrc, parseContext);
            }
            return super.evaluate(formulaSrc, parseContext);
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createUnionList();
        }

        @Override
        public int getPrecedence() {
            return 8;
        }
    }

    /**
     * Base for operators that combine references (list, intersect and ReferenceRangeOperand).
     * Operands must be references. Outside an operand, the node is written as a framed token whose
     * length field covers the nested operand bytes. cachedOperandClass is 0 until the first
     * top-level measure or encode, and that value is then reused so that both passes choose the
     * same frame.
     */
    private static abstract class AbstractSignOperator extends Bounds3 {
        private byte cachedOperandClass = 0;

        private void reportInvalidSign(ParseContext ctx) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid reference for sign '").append(getOperatorSymbol()).append("'");
            ctx.reportError(sb);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        // Picks the kind of the enclosing memory token: 6 area, 7 error, 9 function.
        private byte classifyOperand(FormulaToken operand) {
            switch (operand.getTypeCode()) {
                case -8:
                case -7:
                case -4:
                case -1:
                case 33:
                case 34:
                case 35:
                case 57:
                case 58:
                case 59:
                case 65:
                case 66:
                case 67:
                case 89:
                case 90:
                case 91:
                case 97:
                case 98:
                case 99:
                case 121:
                case 122:
                case 123:
                    return 9;
                case -6:
                case -5:
                    if (PtgRefCodec.getExternRef(operand) != null) return 9;
                    return 6;
                case 21:
                    return classifyOperand(((Expression) operand).getOperand());
                case 28:
                    return 7;
                default:
                    if (operand.isOperator()) {
                        Bounds3 temp = ((Bounds3) operand);
                        byte op0Class = classifyOperand(temp.leftOperand);
                        if (op0Class != 6) return op0Class;
                        else return classifyOperand(temp.rightOperand);
                    }
            }
            return 6;
        }

        @Override
        public boolean acceptLeftOperand(FormulaToken token, ParseContext ctx) {
            // Only reference-valued tokens (value class 32) are attached. Anything else reports
            // "Invalid reference for sign" with this operator's symbol.
            if (token.getValueClass() == 32) {
                leftOperand = token;
                return true;
            }
            reportInvalidSign(ctx);
            return false;
        }

        @Override
        public boolean acceptRightOperand(FormulaToken token, ParseContext ctx) {
            if (token.getValueClass() == 32) {
                rightOperand = token;
                return true;
            }
            reportInvalidSign(ctx);
            return false;
        }

        @Override
        public FormulaToken resolve(char[] formula, ParseContext ctx) {
            if ((leftOperand = leftOperand.resolve(formula, ctx)) == null) return null;
            // Leaves skip the reference check, so only a non-leaf with a non-reference value class
            // is refused after resolving.
            if (!leftOperand.isLeaf() && (leftOperand.getValueClass() != 32)) {
                reportInvalidSign(ctx);
                return null;
            }
            if ((rightOperand = rightOperand.resolve(formula, ctx)) == null) return null;
            if (!rightOperand.isLeaf() && (rightOperand.getValueClass() != 32)) {
                reportInvalidSign(ctx);
                return null;
            }
            return this;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(chars, ctx);
            if (similarInstance == null) return null;
            if (similarInstance != this) return similarInstance.measure(chars, ctx, ptr);
            else {
                byte argClass;
                // Type 28 operands are counted as fixed-size error tokens. Both sides 28 gives 10
                // or 14 bytes plus 1, which is 11 legacy or 15 otherwise. These are the same byte
                // counts encode writes: two 1-byte tokens, each with 4 or 6 padding bytes, plus
                // the type code.
                if (leftOperand.getTypeCode() == 28) {
                    if (rightOperand.getTypeCode() == 28) {
                        ptr.pos += ctx.legacyFormat ? 10 : 14;
                    } else {
                        ptr.pos += ctx.legacyFormat ? 5 : 7;
                        rightOperand = rightOperand.measure(chars, ctx, ptr);
                    }
                    ptr.pos++;
                    return this;
                } else if (rightOperand.getTypeCode() == 28) {
                    leftOperand = leftOperand.measure(chars, ctx, ptr);
                    ptr.pos += ctx.legacyFormat ? 6 : 8;
                    return this;
                } else {
                    // At top level, the frame is counted once: 4 bytes for class 9 (tag, 2-byte
                    // length and the trailing type code) and 8 for classes 6 and 7. Class 6 also
                    // reserves 20 bytes at extraPos, matching what encode writes there.
                    if (!ctx.inOperand) {
                        if (cachedOperandClass == 0) {
                            cachedOperandClass = classifyOperand(this);
                        }
                        argClass = cachedOperandClass;
                        if (argClass == 9) {
                            ptr.pos += 4;
                        } else if (argClass == 6) {
                            ptr.pos += 8;
                            ptr.extraPos += 20;
                        } else ptr.pos += 8;
                    } else {
                        // Inside an operand no frame is written, so only the operands and this
                        // node's one type-code byte are counted.
                        if ((leftOperand = leftOperand.measure(chars, ctx, ptr)) == null)
                            return null;
                        if ((rightOperand = rightOperand.measure(chars, ctx, ptr)) == null)
                            return null;
                        ptr.pos++;
                        return this;
                    }
                    // inOperand is set while the operands are measured, so nested sign operators
                    // are counted without their own frame, and it is cleared afterwards.
                    ctx.inOperand = true;
                    if ((leftOperand = leftOperand.measure(chars, ctx, ptr)) == null)
                        return null;
                    if ((rightOperand = rightOperand.measure(chars, ctx, ptr)) == null)
                        return null;
                    ctx.inOperand = false;
                    return this;
                }
            }
        }

        @Override
        public FormulaToken encode(char[] formulaSrc, ParseContext ctx, ParseState2 ptr) {
            FormulaToken similarInstance = resolve(formulaSrc, ctx);
            if (similarInstance == null) return null;
            if (similarInstance != this) return similarInstance.encode(formulaSrc, ctx, ptr);
            // The caller's refClass is saved, operands are encoded as references (32), and the
            // saved value is put back before the type code is written.
            int refClass = ctx.refClass;
            ctx.refClass = 32;
            if (leftOperand.getTypeCode() == 28) {
                // 42 is the reference error token
                ptr.buf[ptr.pos++] = 42;
                // The bytes after each 42 are skipped, not written, so they keep whatever ptr.buf
                // already holds at those positions.
                ptr.pos += ctx.legacyFormat ? 4 : 6;
                if (rightOperand.getTypeCode() != 28) {
                    rightOperand = rightOperand.encode(formulaSrc, ctx, ptr);
                } else {
                    ptr.buf[ptr.pos++] = 42;
                    ptr.pos += ctx.legacyFormat ? 4 : 6;
                }
            } else if (rightOperand.getTypeCode() == 28) {
                leftOperand = leftOperand.encode(formulaSrc, ctx, ptr);
                ptr.buf[ptr.pos++] = 42;
                ptr.pos += ctx.legacyFormat ? 4 : 6;
            } else {
                if (ctx.inOperand) {
                    if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null)
                        return null;
                    if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null)
                        return null;
                } else {

                    // The class is computed at most once per node; later edits to the operands do
                    // not refresh it.
                    if (cachedOperandClass == 0) {
                        cachedOperandClass = classifyOperand(this);
                    }
                    byte argClass = cachedOperandClass;
                    int startPos = ptr.pos;
                    if (argClass == 9) {

                        // Class-9 frame: a tag byte refClass|9, then a 2-byte length at
                        // startPos+1, then the operands. The length is pos - startPos - 2, which
                        // is the operand bytes plus the type-code byte that follows. With 10
                        // operand bytes from startPos 0, pos is 13 and the length is 11.
                        ptr.buf[startPos] = (byte) (refClass | 9);
                        ptr.pos = startPos + 3;
                        ctx.inOperand = true;
                        if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null)
                            return null;
                        if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null)
                            return null;
                        ctx.inOperand = false;
                        ByteEncoder.writeShort(ptr.buf, startPos + 1, (short) (ptr.pos - startPos - 2));
                    } else {

                        // Class 6/7 frame: a tag byte argClass|refClass. Class 7 writes 23 at
                        // startPos+1, and class 6 marks 1 at extraPos and advances it by 20. The
                        // length at startPos+5 is pos - startPos - 6: with 10 operand bytes from
                        // startPos 0, pos is 17 and the length is 11.
                        ptr.buf[startPos] = (byte) (argClass & 0xff | refClass);
                        if (argClass == 7) {
                            ptr.buf[startPos + 1] = 23;
                        } else if (argClass == 6) {
                            ptr.buf[ptr.extraPos] = 1;
                            ptr.extraPos += 20;
                        }
                        ptr.pos = startPos + 7;
                        ctx.inOperand = true;
                        if ((leftOperand = leftOperand.encode(formulaSrc, ctx, ptr)) == null)
                            return null;
                        if ((rightOperand = rightOperand.encode(formulaSrc, ctx, ptr)) == null)
                            return null;
                        ctx.inOperand = false;
                        ByteEncoder.writeShort(ptr.buf, startPos + 5, (short) (ptr.pos - startPos - 6));
                    }
                }
            }
            ctx.refClass = refClass;
            ptr.buf[ptr.pos++] = getTypeCode();
            return this;
        }
    }

    /**
     * '&' concatenation: type code 8, precedence 6, with the base encode and evaluate.
     */
    private static class ConcatOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "&";
        }

        @Override
        public byte getTypeCode() {
            return 8;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createConcat();
        }

        @Override
        public int getPrecedence() {
            return 6;
        }
    }

    /**
     * The six comparison operators share precedence 7 and differ only in symbol, type code (9 to
     * 14) and the ComparisonNode they build.
     */
    private static class NotEqualOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "<>";
        }

        @Override
        public byte getTypeCode() {
            return 14;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createNotEqual();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    private static class GreaterThanOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return ">";
        }

        @Override
        public byte getTypeCode() {
            return 13;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createGreater();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    private static class LessThanOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "<";
        }

        @Override
        public byte getTypeCode() {
            return 9;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createLess();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    private static class LessEqualOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "<=";
        }

        @Override
        public byte getTypeCode() {
            return 10;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createLessEqual();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    private static class GreaterEqualOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return ">=";
        }

        @Override
        public byte getTypeCode() {
            return 12;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createGreaterEqual();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    private static class EqualOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "=";
        }

        @Override
        public byte getTypeCode() {
            return 11;
        }

        @Override
        protected CompositePath createPtg() {
            return ComparisonNode.createEqual();
        }

        @Override
        public int getPrecedence() {
            return 7;
        }
    }

    /**
     * Intersect that keeps type 15 in the output. As an AbstractSignOperator it requires reference
     * operands and is framed at top level. Its precedence of 2 is below the threshold that
     * ListOperator regroups around.
     */
    private static class IntersectOperator extends AbstractSignOperator {

        @Override
        public String getOperatorSymbol() {
            return " ";
        }

        @Override
        public byte getTypeCode() {
            return 15;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createIntersect();
        }

        @Override
        public int getPrecedence() {
            return 2;
        }
    }

    /**
     * '^': type 7, precedence 3, the tightest of the arithmetic operators here.
     */
    private static class PowerOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "^";
        }

        @Override
        public byte getTypeCode() {
            return 7;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createPower();
        }

        @Override
        public int getPrecedence() {
            return 3;
        }
    }

    /**
     * '/' shares precedence 4 with '*'; only the symbol, type code 6 and node factory differ.
     */
    private static class DivideOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "/";
        }

        @Override
        public byte getTypeCode() {
            return 6;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createDivide();
        }

        @Override
        public int getPrecedence() {
            return 4;
        }
    }

    private static class MultiplyOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "*";
        }

        @Override
        public byte getTypeCode() {
            return 5;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createMultiply();
        }

        @Override
        public int getPrecedence() {
            return 4;
        }
    }

    /**
     * '-' shares precedence 5 with '+'; type code 4.
     */
    private static class SubtractOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "-";
        }

        @Override
        public byte getTypeCode() {
            return 4;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createSubtract();
        }

        @Override
        public int getPrecedence() {
            return 5;
        }
    }

    /**
     * '+': type code 3, precedence 5, with the base accept, resolve and encode.
     */
    private static class AddOperator extends Bounds3 {

        @Override
        public String getOperatorSymbol() {
            return "+";
        }

        @Override
        public byte getTypeCode() {
            return 3;
        }

        @Override
        protected CompositePath createPtg() {
            return CompositePath.createAdd();
        }

        @Override
        public int getPrecedence() {
            return 5;
        }
    }
}
