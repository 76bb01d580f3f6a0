/*
 * Builds, prints, evaluates and encodes function-call nodes of a formula tree. createFunction
 * picks a specialised subclass from a function definition's index and falls back to
 * GenericFunction. UnresolvedFunction holds a head token and its arguments; its resolve looks the
 * name up, checks the argument count, and then hands over to createFunction or wraps a name or
 * reference in WrappedFunction. Encoding takes two passes over the same tree: measure advances
 * ps.pos by the bytes a node will take, and encode writes each node's argument bytes first and its
 * own function bytes after them into ps.buf. Each encode sets the shared ctx.operandClass,
 * forcedClass and referenceMode for its children and restores them before writing its trailing
 * class byte.
 */
package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Base of every function node. It holds the argument tokens in call order. Printing, visiting and
 * evaluating are shared here, while each subclass supplies its own name, metadata, measured size
 * and byte layout.
 */
abstract class FuncToken implements FormulaToken {

    /**
     * Argument nodes in call order. measure, encode and visit replace entries in place with the
     * token each child returns. The array stays null in an UnresolvedFunction until addChild fills
     * it, which is why appendTo and visit test for null.
     */
    FormulaToken[] args;

    /**
     * Leaves args null so that a later addChild can supply them; UnresolvedFunction is the only
     * subclass shown that uses this.
     */
    protected FuncToken() {
    }

    protected FuncToken(FormulaToken[] args) {
        this.args = args;
    }

    /**
     * Chooses the node class from fn.getIndex(). Indices with a dedicated subclass return it
     * directly. A failed argument-count rule records ctx.setError and yields null, so every caller
     * must handle a null result. Every other index ends in a GenericFunction built from the same
     * definition and arguments.
     */
    static FormulaToken createFunction(FuncDef fn, FormulaToken[] args, ValueState ctx) {
        String errorMessage = null;
        switch (fn.getIndex()) {
            case 1/*IF*/:
                return new IfFunction(args);
            case 4/*SUM*/:
                return new SumFunction(args);
            case 28/*LOOKUP*/:
                return new LookupFunction(args);
            case 29 /*INDEX*/:
                return new IndexFunction(args);
            // These indices get no dedicated class. They only raise the usesSpecialFunction flag
            // when ctx has exactly one child, and then break out to the GenericFunction path. The
            // cast assumes ctx is a ParseContext.
            case 63:
            case 74:
            case 78:
            case 125:
            case 148:
            case 221:
            case 464:
                if (ctx.countChildren() == 1)
                    ((ParseContext) ctx).usesSpecialFunction = true;
                break;
            case 86 /*TYPE*/:
                return new TypeFunction(args);
            case 100/*CHOOSE*/:
                return new ChooseFunction(args);
            case 255:
                // Index 255 is written as a call through a name-id token built from the function's
                // own name, followed by the arguments.
                return new WrappedFunction(PtgRefCodec.newNameIdPtgByName(fn.getName()), args);
            case 480 /*IFERROR*/:
                return new IfErrorFunction(args);
            case 549:
                // An odd argument count records the error text, for example 3 % 2 = 1. An even
                // count also breaks, so it reaches GenericFunction with this index.
                if (args.length % 2 != 0) {
                    errorMessage = "Function IFS requires the arguments in pair, you have entered too few arguments";
                    break;
                }
                break;
            case 579:
                return new IfsFunction(args);
            case 580/*LET*/:
                // LET must have an odd count: name/value pairs plus one final expression.
                // LET(x,1,x+1) has 3 arguments and passes. LET(x,1) has 2, gets the error, and the
                // method returns null.
                if (args.length % 2 == 0) {
                    errorMessage = "Function LET requires the name and name_value arguments in pair, you have entered invalid arguments";
                    break;
                }
                return new LetFunction(args);
            case 584 /*SINGLE*/:
                return new SingleFunction(args);
        }
        // Only the two count checks above set errorMessage, so this branch is reached only from
        // cases that fell out of the switch with a failure.
        if (errorMessage != null) {
            ctx.setError(errorMessage);
            return null;
        }
        return new GenericFunction(fn, args);
    }

    /**
     * Keeps a slice of existing encoded bytes, data[start, start+len), which RawFunction.encode
     * copies back out unchanged after its arguments.
     */
    static FormulaToken createBinaryFunction(byte[] data, int start, int len, FormulaToken[] args) {
        return new RawFunction(data, start, len, args);
    }

    /**
     * Wraps a head token, such as a name or a reference, whose arguments arrive later through
     * addChild and whose meaning is fixed only by resolve.
     */
    static FormulaToken createUnresolved(FormulaToken ref) {
        return new UnresolvedFunction(ref);
    }

    @Override
    public void appendTo(char[] chars, ParseContext ctx, StringBuilder ab) {
        appendNameWith(chars, ctx, ab);
        if (args == null || args.length < 1) {
            ab.append("()");
        } else {
            ab.append('(');
            for (FormulaToken arg : args) {
                arg.appendTo(chars, ctx, ab);
                ab.append(',');
            }
            // Each argument is followed by a comma, so the last comma becomes the closing
            // parenthesis. For SUM with A1 and B1, "SUM(A1,B1," becomes "SUM(A1,B1)".
            ab.setCharAt(ab.length() - 1, ')');
        }
    }

    @Override
    public void visit(ItemTransform visitor) {
        // Replaces each argument with the visitor's result, from last to first. A visitor that
        // returns a new token therefore rewrites the tree in place.
        if (args != null && args.length > 0) {
            for (int i = args.length - 1; i > -1; i--)
                args[i] = visitor.apply(args[i]);
        }
    }

    @Override
    public boolean isLiteral() {
        return false;
    }

    @Override
    public FormulaToken resolve(char[] chars, ParseContext ctx) {
        return this;
    }

    @Override
    public boolean addChild(FormulaToken arg, ParseContext ctx) {
        ctx.reportError("Parsed function cannot attach another child");
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    /**
     * Checks args[start], args[start+step] and so on, up to but not including end. Each one must
     * be a text operand (type code -1) whose long value has the tested bit set. The first such
     * parameter decides once whether names need the "_xlpm." prefix. If they do, the last argument
     * is rewritten so that uses of the names carry the prefix too. Any failure reports one message
     * and returns false. For LET(x,1,y,2,x+y), start 0, end 4 and step 2 check indices 0 and 2.
     */
    protected boolean validateParams(char[] chars, ParseContext ctx, int start, int end, int step) {
        StringBuilder sb = new StringBuilder(64);
        boolean needCheck = true, addPrefix = false;
        for (int i = start; i < end; i += step) {
            // A non-text parameter is reported with its type code in hex and its printed form.
            if (args[i].getTypeCode() != -1) {
                sb.append("Unknown token for ");
                appendName(sb);
                sb.append("'s parameter: ");
                sb.append(app.core.TextUtil.toHexByte(args[i].getTypeCode()));
                sb.append('-');
                args[i].appendTo(chars, ctx, sb);
            } else {
                TextOperand op = (TextOperand) args[i];
                // A text operand without the tested bit skips this block and falls through to the
                // "Invalid parameter" message.
                if ((op.toLongValue(chars, ctx) & 0x20000000000000L) != 0) {
                    // needCheck makes the first qualifying parameter decide for all the others. If
                    // that parameter already starts with "_xlpm.", addPrefix stays false, and
                    // every later parameter is accepted by the continue below without being
                    // changed.
                    if (needCheck) {
                        if (op.matchesAt("_xlpm.", chars, 0)) {
                            addPrefix = false;
                        } else {
                            // prefix the references to the parameter names inside the last argument
                            OptPrefixVisitor vt = new OptPrefixVisitor(chars, ctx, args, sb);
                            args[args.length - 1] = vt.apply(args[args.length - 1]);
                            // OptPrefixVisitor writes into this same builder, so the builder is
                            // cleared before it is used for the next message.
                            sb.setLength(0);
                            addPrefix = true;
                        }
                        needCheck = false;
                    }
                    if (!addPrefix)
                        continue;
                    // A name without a '.' is replaced by a new text operand holding "_xlpm." plus
                    // its text. A name that contains a '.' falls through and is reported as
                    // invalid.
                    if (op.indexOfChar('.', chars, 0) <= -1) {
                        sb.append("_xlpm.");
                        args[i].appendTo(chars, ctx, sb);
                        args[i] = TextOperand.ofString(0, BuilderResults.asString(sb));
                        sb.setLength(0);
                        continue;
                    }
                }
                sb.append("Invalid parameter for ");
                appendName(sb);
                sb.append(": ");
                op.appendTo(chars, ctx, sb);
            }
            // Reached only from the two error branches; each accepted parameter leaves the
            // iteration through continue.
            ctx.reportError(BuilderResults.asString(sb));
            return false;
        }
        return true;
    }

    @Override
    public boolean isNameCall() {
        return false;
    }

    /**
     * Returns null for nodes without a known definition (raw, wrapped and unresolved). evaluate
     * then builds a definition from the printed name.
     */
    abstract FuncDef getMetadata();

    @Override
    public byte getTypeCode() {
        // Type code -7 marks every function node, in contrast to -1 for text operands and 16 for
        // the group that addChild takes apart.
        return -7;
    }

    @Override
    public void appendTo(StringBuilder sb) {
        appendName(sb);
        if (args == null || args.length < 1)
            sb.append("()");
        else {
            sb.append('(');
            for (FormulaToken arg : args) {
                arg.appendTo(sb);
                sb.append(',');
            }
            sb.setCharAt(sb.length() - 1, ')');
        }
    }

    protected abstract void appendName(StringBuilder sb);

    /**
     * By default the source characters are ignored. UnresolvedFunction and WrappedFunction
     * override this to print their head token with the source text.
     */
    protected void appendNameWith(char[] chars, ParseContext ctx, StringBuilder sb) {
        appendName(sb);
    }

    @Override
    public abstract int getValueClass();

    @Override
    public Operand evaluate(char[] chars, ParseContext ctx) {
        FuncToken fat = (FuncToken) resolve(chars, ctx);
        if (fat == null) {
            return null;
        }
        if (fat != this) {
            return fat.evaluate(chars, ctx);
        }
        int len = args.length;
        // This local array shadows the field; this.args is the token source and args receives the
        // evaluated operands.
        Operand[] args = new Operand[len];
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                args[i] = this.args[i].evaluate(chars, ctx);
            }
        }
        if (getMetadata() != null)
            return new ArrayReference(getValueClass(), getMetadata(), args);
        StringBuilder sb = new StringBuilder();
        appendNameWith(chars, ctx, sb);
        return new ArrayReference(getValueClass(), FuncDef.named(BuilderResults.asString(sb)), args);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return BuilderResults.asString(sb);
    }

    /**
     * A function whose bytes came from an existing encoded record. It is re-emitted verbatim after
     * its arguments and printed under a placeholder name.
     */
    private static class RawFunction extends FuncToken {

        private final byte[] data;
        private final int start;
        private final int len;

        RawFunction(byte[] data, int start, int len, FormulaToken[] args) {
            super(args);
            this.data = data;
            this.start = start;
            this.len = len;
        }

        @Override
        FuncDef getMetadata() {
            return null;
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("UNKNOWNFUNCFROMBIN");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            // The raw slice counts len bytes, and each argument adds its own measured size.
            ps.pos += len;
            if (args.length > 0) {
                FormulaToken fat;
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].measure(chars, ctx, ps)) == null)
                        return null;
                    args[i] = fat;
                }
            }
            return this;
        }

        @Override
        public int getValueClass() {
            // Derives the class from the first raw byte by masking with 0x60. A first byte of 0x42
            // gives 0x42 & 0x60 = 0x40, which is 64.
            return data[start] & 0xff & 0x60;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            // The arguments are written first, so the copied function bytes land after them, in
            // the same order that measure counted.
            if (args.length > 0) {
                FormulaToken fat;
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].encode(chars, ctx, ps)) == null)
                        return null;
                    args[i] = fat;
                }
            }
            // the function bytes are copied unchanged from the source record
            System.arraycopy(data, start, ps.buf, ps.pos, len);
            ps.pos += len;
            return this;
        }
    }

    /**
     * Walks the body of a parameter-declaring call. Text operands equal to a parameter name are
     * replaced with "_xlpm." plus the name. Tokens of type -3, 32, 64 or 96 are returned
     * untouched, and any other token is descended into through its own visit.
     */
    private static class OptPrefixVisitor implements ItemTransform {

        private final char[] chars;
        private final ParseContext ctx;
        private final FormulaToken[] params;
        private final StringBuilder sb;

        OptPrefixVisitor(char[] chars, ParseContext ctx, FormulaToken[] params, StringBuilder sb) {
            this.chars = chars;
            this.ctx = ctx;
            this.params = params;
            this.sb = sb;
        }

        @Override
        public FormulaToken apply(FormulaToken token) {
            byte type = token.getTypeCode();
            if (type != -3) {
                if (type != -1) {
                    if (type != 32 && type != 64 && type != 96) {
                        token.visit(this);
                        return token;
                    }
                } else {
                    TextOperand op = (TextOperand) token;
                    // Compares against every parameter except the last one, which is the body
                    // being rewritten. The scan runs from index length-2 down to 0, and the first
                    // match wins.
                    for (int i = params.length - 2; i > -1; i--) {
                        if (params[i] instanceof TextOperand && ((TextOperand) params[i]).equalsOperand(op, chars)) {
                            // Reuses the builder that validateParams owns; validateParams clears
                            // it once the visitor returns.
                            StringBuilder sb = this.sb;
                            sb.setLength(0);
                            sb.append("_xlpm.");
                            token.appendTo(chars, ctx, sb);
                            return TextOperand.ofString(0, BuilderResults.asString(sb));
                        }
                    }
                }
            }
            return token;
        }
    }

    /**
     * Writes a choice call as the index expression, a jump table with one 2-byte slot per
     * argument, each choice followed by a jump, and a 4-byte function trailer with index 100.
     */
    private static class ChooseFunction extends FuncToken {

        /**
         * Size in bytes of the part after the index expression. It stays -1 until measure or the
         * first encode sets it, and it selects which encode branch patches the jumps.
         */
        private int cachedSize = -1;

        ChooseFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(100);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("CHOOSE");
        }

        /**
         * With n = args.length, the fixed overhead is 4 for the header and count, plus 2n for the
         * jump table, 4(n-1) for the per-choice jumps and 4 for the trailer, which is 4 + 6n. For
         * n = 3 that is 22. cachedSize counts everything measured after the index expression.
         */
        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            if ((fat = args[0].measure(chars, ctx, ps)) == null)
                return null;
            args[0] = fat;
            int pos = ps.pos;
            for (int i = 1; i < args.length; i++) {
                if ((fat = args[i].measure(chars, ctx, ps)) == null)
                    return null;
                args[i] = fat;
            }
            ps.pos += 4 + (args.length << 1) + (args.length << 2);
            cachedSize = ps.pos - pos;
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            // Saves the caller's class and forced class. The index expression is then encoded as
            // class 64 unless the caller is in class 96.
            int ivt = ctx.operandClass;
            byte b2b = ctx.forcedClass;
            ctx.forcedClass = -1;
            if (ivt != 96)
                ctx.operandClass = 64;

            FormulaToken fat = args[0].encode(chars, ctx, ps);
            if (fat == null)
                return null;
            args[0] = fat;

            // Header bytes 0x19, 4, followed by the count of choices (args.length - 1) as a short.
            ps.buf[ps.pos++] = 0x19;
            ps.buf[ps.pos++] = 4;

            int p_it0;
            ps.pos += ByteEncoder.writeShort(ps.buf, ps.pos, (short) (args.length - 1));
            // p_it0 is the start of the jump table. Slot 0 holds the table's own size, args.length
            // << 1, which is 6 bytes for n = 3. Slot i is later set to the distance from p_it0 to
            // the end of choice i's jump.
            p_it0 = ps.pos;

            // jump table: one offset per choice, filled in while the choices are written
            ps.pos += args.length << 1;
            ByteEncoder.writeShort(ps.buf, p_it0, (short) (args.length << 1));

            // Choices are encoded as class 32 with referenceMode set, and both are restored after
            // the loop.
            if (ivt != 96)
                ctx.operandClass = 32;
            boolean saveIMN = ctx.referenceMode;
            ctx.referenceMode = true;

            // Path taken when measure has not run. Each choice's jump slot is left blank and its
            // position remembered. Once the total size is known, every slot gets next minus its
            // own position. With P as the position after the last slot, next works out to P + 1,
            // so the last choice's slot at P-2 stores 3.
            if (cachedSize < 0) {
                int[] ptgs = new int[args.length - 1];
                for (int i = 1; i < args.length; i++) {
                    fat = args[i].encode(chars, ctx, ps);
                    if (fat == null) {
                        return null;
                    }
                    args[i] = fat;

                    ps.buf[ps.pos++] = 0x19;
                    ps.buf[ps.pos++] = 8;

                    ptgs[i - 1] = ps.pos;
                    ps.pos += 2;
                    ByteEncoder.writeShort(ps.buf, p_it0 + (i << 1), (short) (ps.pos - p_it0));
                }

                cachedSize = ps.pos - p_it0 + 8;
                int next = (p_it0 + cachedSize - 1) - 6;
                for (int i = 0, v; i < ptgs.length; i++) {
                    v = ptgs[i];
                    ByteEncoder.writeShort(ps.buf, v, (short) (next - v));
                }
            } else {
                // Path taken when cachedSize is already known. Each jump can then be written right
                // away as the distance from its own position to next.
                int next = (p_it0 + cachedSize - 1) - 6;
                for (int i = 1; i < args.length; i++) {
                    fat = args[i].encode(chars, ctx, ps);
                    if (fat == null) {
                        return null;
                    }
                    args[i] = fat;

                    ps.buf[ps.pos++] = 0x19;
                    ps.buf[ps.pos++] = 8;
                    ps.pos += ByteEncoder.writeShort(ps.buf, ps.pos, (short) (next - ps.pos));

                    ByteEncoder.writeShort(ps.buf, p_it0 + (i << 1), (short) (ps.pos - p_it0));
                }
            }

            // The caller's class and reference mode come back before the trailer class is chosen.
            // A forced class wins. Otherwise class 64 becomes 96 when the saved reference mode and
            // an array formula are both set.
            ctx.operandClass = ivt;
            ctx.referenceMode = saveIMN;

            if (b2b != -1)
                ivt = 0x60 & (b2b & 0xff);
            else if (saveIMN && ctx.arrayFormula && ivt == 64)
                ivt = 96;

            // Trailer: class | 2 (for example 64 | 2 = 0x42), the argument count including the
            // index expression, then index 100 as two bytes.
            ps.buf[ps.pos++] = (byte) (ivt | 2);
            ps.buf[ps.pos++] = (byte) (args.length);
            ps.buf[ps.pos++] = (byte) 100;
            ps.buf[ps.pos++] = 0;

            return this;
        }

    }

    /**
     * Encodes like GenericFunction at index 579, but first validates every argument except the
     * last as a parameter name. firstCall is true only when there are at least two arguments, so a
     * lone argument is never validated.
     */
    private static class IfsFunction
            extends GenericFunction {

        private boolean firstCall;

        IfsFunction(FormulaToken[] args) {
            super(FuncDef.byIndex(579), args);
            firstCall = args.length > 1;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            if (firstCall) {
                firstCall = false;
                // Whichever of measure or encode runs first validates, and it may also rewrite
                // args once.
                if (!validateParams(chars, ctx, 0, args.length - 1, 1)) {
                    return null;
                }
            }
            return super.measure(chars, ctx, ps);
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            if (firstCall) {
                firstCall = false;
                if (!validateParams(chars, ctx, 0, args.length - 1, 1)) {
                    return null;
                }
            }
            return super.encode(chars, ctx, ps);
        }
    }

    /**
     * Encodes like GenericFunction at index 580, after checking the names at even indices. For
     * LET(x,1,y,2,x+y), indices 0 and 2 are checked and the body at index 4 may be rewritten with
     * "_xlpm." names.
     */
    private static class LetFunction
            extends GenericFunction {

        /**
         * Ensures validation and its in-place rewrite happen only once, whether measure or encode
         * is called first.
         */
        private boolean firstCall = true;

        LetFunction(FormulaToken[] args) {
            super(FuncDef.byIndex(580), args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(580);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            if (firstCall) {
                firstCall = false;
                if (!validateParams(chars, ctx, 0, args.length - 1, 2)) {
                    return null;
                }
            }
            return super.measure(chars, ctx, ps);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            if (firstCall) {
                firstCall = false;
                if (!validateParams(chars, ctx, 0, args.length - 1, 2))
                    return null;
            }
            return super.encode(chars, ctx, ps);
        }

    }

    /**
     * A fixed single-argument call encoded as the argument followed by 3 bytes: a class byte, then
     * index 86 (0x56) as two bytes. That is why measure adds 3.
     */
    private static class TypeFunction extends FuncToken {

        TypeFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(86);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("TYPE");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            ps.pos += 3;
            FormulaToken fat = args[0].measure(chars, ctx, ps);
            if (fat == null) {
                return null;
            }
            args[0] = fat;
            return this;
        }

        @Override
        public int getValueClass() {
            return 64;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            // In a class 96 context the argument is encoded unchanged and the class byte is 0x61
            // (96 | 1).
            if (ctx.operandClass == 96) {
                FormulaToken fat = args[0].encode(chars, ctx, ps);
                if (fat == null)
                    return null;
                args[0] = fat;
                ps.buf[ps.pos++] = 0x61;
            } else {
                // Otherwise the argument is resolved first. A result with type code 32 is encoded
                // temporarily as class 96, and the caller's class is restored afterwards.
                FormulaToken fat2 = args[0].resolve(chars, ctx);
                if (fat2 == null)
                    return null;
                byte b2b = ctx.forcedClass;
                ctx.forcedClass = -1;
                if (fat2.getTypeCode() == 32) {
                    int k = ctx.operandClass;
                    ctx.operandClass = 96;
                    fat2 = fat2.encode(chars, ctx, ps);
                    ctx.operandClass = k;
                } else
                    fat2 = fat2.encode(chars, ctx, ps);
                args[0] = fat2;
                // Class byte: a forced class | 1. Otherwise 0x61 when reference mode and an array
                // formula are set in class 64, and 0x41 (64 | 1) in every other case.
                if (b2b != -1)
                    ps.buf[ps.pos++] = (byte) (b2b & 0xff & 0x60 | 1);
                else if (ctx.referenceMode && ctx.arrayFormula && ctx.operandClass == 64)
                    ps.buf[ps.pos++] = 0x61;
                else
                    ps.buf[ps.pos++] = 0x41;
            }

            ps.buf[ps.pos++] = (byte) 0x56;
            ps.buf[ps.pos++] = 0;
            return this;
        }
    }

    /**
     * Encoded as its arguments plus 4 bytes: the class byte | 2, the argument count and index 29
     * (0x1d) as two bytes. measure therefore adds 4.
     */
    private static class IndexFunction extends FuncToken {

        IndexFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(29);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("INDEX");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            ps.pos += 4;
            for (int i = 0; i < args.length; i++) {
                if ((fat = args[i].measure(chars, ctx, ps)) == null)
                    return null;
                args[i] = fat;
            }
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;

            byte p2l = ctx.forcedClass;
            ctx.forcedClass = -1;
            int ivt = ctx.operandClass;

            // Outside class 96, the first argument is resolved and then encoded as class 32 with
            // reference mode when its value class is 32, or as class 96 without reference mode
            // otherwise. The remaining arguments are encoded as class 64.
            if (ivt != 96) {
                fat = args[0].resolve(chars, ctx);
                if (fat == null) {
                    return null;
                }
                boolean saveIMN = ctx.referenceMode;
                if (fat.getValueClass() == 32) {
                    ctx.operandClass = 32;
                    ctx.referenceMode = true;
                } else {
                    ctx.operandClass = 96;
                    ctx.referenceMode = false;
                }
                fat = fat.encode(chars, ctx, ps);
                if (fat == null) {
                    return null;
                }
                args[0] = fat;
                // Reference mode is restored right after the first argument, so the row and column
                // arguments run under the caller's mode.
                ctx.referenceMode = saveIMN;

                ctx.operandClass = 64;
                for (int i = 1; i < args.length; i++) {
                    if ((fat = args[i].encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[i] = fat;
                }

                ctx.operandClass = ivt;

                // Class byte: forced | 2. Otherwise 0x62 for reference mode plus an array formula
                // in class 64, and ivt | 2 otherwise, so class 32 gives 0x22.
                if (p2l != -1)
                    ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
                else if (ctx.referenceMode && ctx.arrayFormula && ivt == 64)
                    ps.buf[ps.pos++] = 0x62;
                else
                    ps.buf[ps.pos++] = (byte) (ivt | 2);
            } else {
                // In class 96 every argument inherits the context unchanged, and the class byte is
                // 0x62 unless a class is forced.
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[i] = fat;
                }
                if (p2l != -1)
                    ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
                else
                    ps.buf[ps.pos++] = 0x62;
            }
            ps.buf[ps.pos++] = (byte) args.length;
            ps.buf[ps.pos++] = 0x1d;
            ps.buf[ps.pos++] = 0;
            return this;
        }
    }

    /**
     * Encoded as its two or three arguments plus 4 bytes: class | 2, the count and index 28
     * (0x1c).
     */
    private static class LookupFunction extends FuncToken {

        LookupFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(28);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("LOOKUP");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            ps.pos += 4;
            for (int i = 0; i < args.length; i++) {
                if ((fat = args[i].measure(chars, ctx, ps)) == null)
                    return null;
                args[i] = fat;
            }
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            int ivt = ctx.operandClass;
            // Outside class 96, the lookup value is encoded as class 64. The vector arguments are
            // then resolved, and each is encoded as class 32 when its value class is 32, or as
            // class 96 with reference mode cleared otherwise.
            if (ivt != 96) {
                byte p2l = ctx.forcedClass;
                ctx.forcedClass = -1;
                ctx.operandClass = 64;
                if ((fat = args[0].encode(chars, ctx, ps)) == null) {
                    return null;
                }
                args[0] = fat;

                // Reference mode is turned on for the second and third arguments and restored from
                // saveIMN before the class byte is chosen.
                boolean saveIMN = ctx.referenceMode;
                ctx.referenceMode = true;
                fat = args[1].resolve(chars, ctx);
                if (fat == null) {
                    return null;
                }

                if (fat.getValueClass() == 32)
                    ctx.operandClass = 32;
                else {
                    ctx.operandClass = 96;
                    ctx.referenceMode = false;
                }
                if ((fat = fat.encode(chars, ctx, ps)) == null) {
                    return null;
                }
                args[1] = fat;

                if (args.length > 2) {
                    fat = args[2].resolve(chars, ctx);
                    if (fat == null) {
                        return null;
                    }
                    if (fat.getValueClass() == 32) {
                        ctx.operandClass = 32;
                        ctx.referenceMode = true;
                    } else {
                        ctx.operandClass = 96;
                        ctx.referenceMode = false;
                    }
                    if ((fat = fat.encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[2] = fat;
                }

                ctx.operandClass = ivt;
                ctx.referenceMode = saveIMN;
                // Same class-byte rule as INDEX, except that the fallback is a fixed 0x42.
                if (p2l != -1)
                    ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
                else if (saveIMN && ctx.arrayFormula && ivt == 64)
                    ps.buf[ps.pos++] = 0x62;
                else
                    ps.buf[ps.pos++] = 0x42;
            } else {
                if ((fat = args[0].encode(chars, ctx, ps)) == null) {
                    return null;
                }
                args[0] = fat;

                if ((fat = args[1].encode(chars, ctx, ps)) == null) {
                    return null;
                }
                args[1] = fat;

                if (args.length > 2) {
                    if ((fat = args[2].encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[2] = fat;
                }
                ps.buf[ps.pos++] = 0x62;
            }
            ps.buf[ps.pos++] = (byte) args.length;
            ps.buf[ps.pos++] = 0x1c;
            ps.buf[ps.pos++] = 0;
            return this;
        }
    }

    /**
     * A single argument ends in the attribute-sum bytes and more than one ends in a function
     * trailer. Both end sequences are 4 bytes long, so measure adds 4 plus the argument sizes
     * without knowing which one encode will choose.
     */
    private static class SumFunction extends FuncToken {

        SumFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(4);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("SUM");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat = args[0].measure(chars, ctx, ps);
            if (fat == null) {
                return null;
            }
            args[0] = fat;

            ps.pos += 4;
            if (args.length > 1) {
                for (int i = 1; i < args.length; i++) {
                    if ((fat = args[i].measure(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[i] = fat;
                }
            }
            return this;
        }

        @Override
        public int getValueClass() {
            return 64;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            int ivt = ctx.operandClass;
            boolean saveIMN = ctx.referenceMode;
            // Every argument is encoded with reference mode on and as class 32 unless the caller
            // is in class 96. Both values are restored at the end.
            ctx.referenceMode = true;
            if (args.length > 1) {
                byte p2l = ctx.forcedClass;
                ctx.forcedClass = -1;

                if (ivt != 96)
                    ctx.operandClass = 32;
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[i] = fat;
                }
                if (p2l != -1)
                    ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
                else
                    ps.buf[ps.pos++] = (byte) (ivt == 96 ? 0x62 : 0x42);
                ps.buf[ps.pos++] = (byte) args.length;
                ps.buf[ps.pos++] = 0x4;
                ps.buf[ps.pos++] = 0;
            } else {
                if (ivt != 96)
                    ctx.operandClass = 32;
                fat = args[0].encode(chars, ctx, ps);
                if (fat == null) {
                    return null;
                }
                args[0] = fat;

                // a single argument is written as an attribute sum
                ps.buf[ps.pos++] = 0x19;
                ps.buf[ps.pos++] = 0x10;
                ps.buf[ps.pos++] = 0;
                ps.buf[ps.pos++] = 0;
            }
            ctx.operandClass = ivt;
            ctx.referenceMode = saveIMN;
            return this;
        }
    }

    /**
     * In legacy format this is a call through the "_xlfn.IFERROR" name, ending in class | 2, 3
     * (two arguments plus the name) and the index bytes -1, 0. Otherwise it is two attribute
     * blocks plus a 3-byte fixed trailer, which is 4 + 4 + 3 = 11 as in measure.
     */
    private static class IfErrorFunction extends FuncToken {

        IfErrorFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(480);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("IFERROR");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat = args[0].measure(chars, ctx, ps);
            if (fat == null)
                return null;
            args[0] = fat;
            fat = args[1].measure(chars, ctx, ps);
            if (fat == null)
                return null;
            args[1] = fat;

            ps.pos += ctx.legacyFormat ? 9 : 11;
            return this;
        }

        @Override
        public int getValueClass() {
            return 64;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;

            // The name-id token must come before the arguments, because the trailer's count of 3
            // includes it.
            if (ctx.legacyFormat) {
                FormulaToken ris0 = PtgRefCodec.newNameIdPtgByName("_xlfn.IFERROR");
                ris0.encode(chars, ctx, ps);
            }

            byte p2l = ctx.forcedClass;
            ctx.forcedClass = -1;
            int ivt = ctx.operandClass;
            if (ivt != 96) {
                ctx.operandClass = 64;
            }
            if ((fat = args[0].encode(chars, ctx, ps)) == null)
                return null;
            args[0] = fat;

            int p_it0;
            if (ctx.legacyFormat) {
                if (args[1].encode(chars, ctx, ps) == null)
                    return null;
            } else {
                // Attribute 0x19, 0x80 followed by a 2-byte length that is patched below to the
                // byte size of the fallback argument.
                ps.buf[ps.pos++] = (byte) 0x19;
                ps.buf[ps.pos++] = (byte) 0x80;
                p_it0 = ps.pos;
                ps.pos += 2;
                if ((fat = args[1].encode(chars, ctx, ps)) == null)
                    return null;
                args[1] = fat;

                // The distance covers only the fallback argument's bytes, because it is computed
                // before the closing 0x19, 8, 2, 0.
                ByteEncoder.writeShort(ps.buf, p_it0, (short) (ps.pos - p_it0 - 2));

                ps.buf[ps.pos++] = (byte) 0x19;
                ps.buf[ps.pos++] = 8;
                ps.buf[ps.pos++] = 2;
                ps.buf[ps.pos++] = 0;
            }

            ctx.operandClass = ivt;
            // A forced class wins. Otherwise reference mode plus an array formula gives 96, class
            // 32 becomes 64, and any other class stays as it is.
            if (p2l != -1)
                ivt = 0x60 & (p2l & 0xff);
            else if (ctx.referenceMode && ctx.arrayFormula)
                ivt = 96;
            else if (ivt == 32)
                ivt = 64;

            if (ctx.legacyFormat) {
                ps.buf[ps.pos++] = (byte) (ivt | 2);
                ps.buf[ps.pos++] = 0x3;
                ps.buf[ps.pos++] = -1;
                ps.buf[ps.pos++] = 0;
            } else {
                // Fixed-count trailer: class | 1 followed by 0xe0, 0x01, which is 480 as a
                // little-endian index.
                ps.buf[ps.pos++] = (byte) (ivt | 1);
                ps.buf[ps.pos++] = (byte) 0xe0;
                ps.buf[ps.pos++] = 0x1;
            }

            return this;
        }
    }

    /**
     * Encodes any function from its definition: an optional head name token, arguments typed by
     * the signature's parameter classes, then either a name-call trailer or a class byte, an
     * optional count and a 2-byte index.
     */
    private static class GenericFunction extends FuncToken {

        private final FuncDef meta;

        GenericFunction(FuncDef meta, FormulaToken[] args) {
            super(args);
            this.meta = meta;
        }

        @Override
        FuncDef getMetadata() {
            return meta;
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append(meta.getName());
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            // Size rules that mirror encode. Indices of 485 and above (or above 476 in legacy
            // format) and index 255 (or 384 and above in legacy format) add 9 and 11 bytes,
            // covering the inserted name token and a 4-byte trailer. Other functions add 3 when
            // the argument count is fixed (class byte plus index) and 4 when it varies (an extra
            // count byte).
            if (meta.getIndex() >= 485 || ctx.legacyFormat && meta.getIndex() > 476)
                ps.pos += 9;
            else if (meta.getIndex() == 255 || ctx.legacyFormat && meta.getIndex() >= 384)
                ps.pos += 11;
            else {
                if (meta.getSignature().isFixedArgCount())
                    ps.pos += 3;
                else
                    ps.pos += 4;
            }

            if (this.args.length > 0) {
                FormulaToken fat;
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].measure(chars, ctx, ps)) == null)
                        return null;
                    args[i] = fat;
                }
            }

            return this;
        }

        @Override
        public int getValueClass() {
            return meta.getSignature().returnClass();
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            boolean nameRefInserted;
            // Indices of 586 and above get an "_xlfn._xlws." name, and the following range gets
            // "_xlfn.". Both fall in the 9-byte branch of measure because 586 is above 485.
            if (meta.getIndex() >= 586) {
                FormulaToken fat = PtgRefCodec.newNameIdPtgByName("_xlfn._xlws." + meta.getName());
                fat.encode(chars, ctx, ps);
                nameRefInserted = true;
            } else if (meta.getIndex() >= 485 || ctx.legacyFormat && meta.getIndex() > 476) {
                FormulaToken fat = PtgRefCodec.newNameIdPtgByName("_xlfn." + meta.getName());
                fat.encode(chars, ctx, ps);
                nameRefInserted = true;
            } else if (meta.getIndex() == 255 || ctx.legacyFormat && meta.getIndex() >= 384) {
                FormulaToken fat = PtgRefCodec.newDefinedNamePtg(meta.getName(), meta.getName());
                fat.encode(chars, ctx, ps);
                nameRefInserted = true;
            } else {
                nameRefInserted = false;
            }

            if (args.length > 0) {
                byte b2b = ctx.forcedClass;
                // The forced class is cleared so that it does not reach the arguments, and it is
                // restored at the end because the trailer reads it.
                ctx.forcedClass = -1;

                FormulaToken fat;
                FuncArgTypes rtt = meta.getSignature();
                int ivt = ctx.operandClass;
                if (ivt == 96) {
                    // In class 96, arguments stay in 96, except those whose array parameter class
                    // is 32; those are encoded as class 32 and the context is set back to 96
                    // afterwards.
                    for (int k = 0; k < args.length; k++) {
                        if (rtt.arrayParamClass(k) == 32) {
                            ctx.operandClass = 32;
                            fat = args[k].encode(chars, ctx, ps);
                            ctx.operandClass = 96;
                        } else {
                            fat = args[k].encode(chars, ctx, ps);
                        }
                        if (fat == null) {
                            return null;
                        }
                        args[k] = fat;
                    }
                } else {
                    boolean saveIMN = ctx.referenceMode;
                    // Otherwise each argument k gets paramClass(k). Reference mode is cleared for
                    // class 96 when it was on, and set for class 32 when it was off. It is
                    // restored after each argument, so one argument's change never reaches the
                    // next.
                    for (int k = 0, v; k < args.length; k++) {
                        v = rtt.paramClass(k);
                        ctx.operandClass = v;
                        if (saveIMN) {
                            if (v == 96)
                                ctx.referenceMode = false;
                        } else {
                            if (v == 32)
                                ctx.referenceMode = true;
                        }
                        if ((fat = args[k].encode(chars, ctx, ps)) == null) {
                            return null;
                        }
                        args[k] = fat;
                        ctx.referenceMode = saveIMN;
                    }
                    ctx.operandClass = ivt;
                }

                ctx.forcedClass = b2b;
            }

            int ivt;
            // The name-call trailer is class | 2 (0x62 for class 96, otherwise 0x42 unless
            // forced), then the argument count plus one for the name, then index bytes -1, 0.
            if (nameRefInserted) {
                ivt = ctx.forcedClass;
                if (ivt != -1)
                    ps.buf[ps.pos++] = (byte) (ivt & 0xff & 0x60 | 2);
                else
                    ps.buf[ps.pos++] = (byte) (ctx.operandClass == 96 ? 0x62 : 0x42);
                ps.buf[ps.pos++] = (byte) (args.length + 1);
                ps.buf[ps.pos++] = -1;
                ps.buf[ps.pos++] = 0;
            } else {
                // A forced class wins. Class 32 takes the signature's return class, which becomes
                // 96 when it is 0x40 under reference mode plus an array formula. Class 64 becomes
                // 96 under reference mode when there is an array formula or the return class is
                // 0x60.
                ivt = ctx.operandClass;
                byte b2l = ctx.forcedClass;
                if (b2l != -1)
                    ivt = 0x60 & (b2l & 0xff);
                else if (ivt == 32) {
                    ivt = meta.getSignature().returnClass();
                    if (!ctx.referenceMode || !ctx.arrayFormula || ivt != 0x40) {
                        // no change
                    } else
                        ivt = 96;
                } else if (ivt == 64 && ctx.referenceMode && (ctx.arrayFormula || meta.getSignature().returnClass() == 0x60))
                    ivt = 96;

                if (meta.getSignature().isFixedArgCount())
                    ps.buf[ps.pos++] = (byte) (ivt | 1);
                else {
                    ps.buf[ps.pos++] = (byte) (ivt | 2);
                    ps.buf[ps.pos++] = (byte) (args.length);
                }
                // The index is written little-endian, so index 300 is written as 0x2c, 0x01.
                ivt = meta.getIndex();
                ps.buf[ps.pos++] = (byte) (ivt & 0xff);
                ps.buf[ps.pos++] = (byte) (ivt >> 8);
            }

            return this;
        }
    }

    /**
     * Printed as "@" plus its single argument. It is encoded as a call through the "_xlfn.SINGLE"
     * name, and measure counts 9 bytes for that name token and the 4-byte trailer.
     */
    private static class SingleFunction extends FuncToken {

        SingleFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        public void appendTo(char[] chars, ParseContext ctx, StringBuilder ab) {
            ab.append('@');
            args[0].appendTo(chars, ctx, ab);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(584);
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append('@');
            args[0].appendTo(sb);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("SINGLE");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            ps.pos += 9;
            FormulaToken col1 = args[0].measure(chars, ctx, ps);
            if (col1 == null)
                return null;
            args[0] = col1;
            return this;
        }

        @Override
        public int getValueClass() {
            return 64;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            PtgRefCodec.newNameIdPtgByName("_xlfn.SINGLE").encode(chars, ctx, ps);

            byte p2l = ctx.forcedClass;
            ctx.forcedClass = -1;
            int k = ctx.operandClass;
            FormulaToken col1;
            // The argument is encoded as class 64 unless the caller is in class 96, and the
            // caller's class is restored afterwards.
            if (k != 96) {
                ctx.operandClass = 64;
                col1 = args[0].encode(chars, ctx, ps);
                if (col1 == null)
                    return null;
                args[0] = col1;
                ctx.operandClass = k;
            } else {
                col1 = args[0].encode(chars, ctx, ps);
                if (col1 == null)
                    return null;
                args[0] = col1;
            }
            ctx.forcedClass = p2l;

            if (p2l != -1)
                ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
            else
                ps.buf[ps.pos++] = (byte) (ctx.operandClass == 96 ? 0x62 : 0x42);

            // The count is args.length + 1 because the inserted name counts as an argument; the
            // trailing bytes -1, 0 match WrappedFunction.
            ps.buf[ps.pos++] = (byte) (args.length + 1);
            ps.buf[ps.pos++] = -1;
            ps.buf[ps.pos++] = 0;
            return this;
        }
    }

    /**
     * A call whose head is not yet known to be a built-in. resolve decides what it becomes each
     * time it is measured, encoded or evaluated.
     */
    private static class UnresolvedFunction extends FuncToken {

        private FormulaToken ref;

        public UnresolvedFunction(FormulaToken ref) {
            this.ref = ref;
        }

        @Override
        FuncDef getMetadata() {
            return null;
        }

        @Override
        public boolean isComplete() {
            return args != null;
        }

        @Override
        protected void appendName(StringBuilder sb) {
            ref.appendTo(sb);
        }

        @Override
        protected void appendNameWith(char[] chars, ParseContext ctx, StringBuilder sb) {
            ref.appendTo(chars, ctx, sb);
        }

        @Override
        public FormulaToken resolve(char[] chars, ParseContext ctx) {
            FormulaToken fat;
            FuncDef fun;

            // Dispatch on the head's type code. An error value is accepted only when it is
            // ErrorValue.REF. Text (-1) goes on to the name lookup below. Any other head must
            // resolve to value class 32 and is wrapped as a call through that reference.
            switch (ref.getTypeCode()) {
                case 28:
                    if (ref == ErrorValue.REF)
                        return new WrappedFunction(ref, args);
                    ctx.reportError(new StringBuilder().append("Invalid function name(").append(((ErrorValue) ref).getText()).append(')'));
                    return null;

                case -1:
                    break;

                default:
                    if ((fat = ref.resolve(chars, ctx)) == null)
                        return null;
                    if (fat.getValueClass() != 32) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Invalid function name(");
                        ref.appendTo(chars, ctx, sb);
                        ctx.reportError(sb.append(')'));
                        return null;
                    }
                    return new WrappedFunction(fat, args);
            }

            String funName;

            funName = ((TextOperand) ref).textValue(chars);
            // With lenientNames, leading '$' characters are stripped, so "$$ABS" is looked up as
            // "ABS". A name made only of '$' is reported.
            if (ctx.lenientNames && funName.charAt(0) == '$') {
                int k = 1;
                while (k < funName.length() && funName.charAt(k) == '$')
                    ++k;
                if (k == funName.length()) {
                    ctx.reportError(new StringBuilder().append("Invalid function name(").append(funName).append(')'));
                    return null;
                }
                funName = funName.substring(k);
            }

            // With trackFunctions set, each looked-up name is marked as used in the workbook's
            // function registry, before any alias or case mapping.
            if (ctx.trackFunctions)
                ctx.sheet.getWorkbook().getFunctionRegistry().markUsed(funName);

            // canonicalName maps an alias to its function name. isAlias records that the two
            // differ, and the result is upper-cased before the lookup.
            String actFunName = FuncDef.canonicalName(funName);
            boolean isAlias = !StringUtil.areEqual(actFunName, funName);
            actFunName = actFunName.toUpperCase();
            if ((fun = FuncDef.byName(actFunName)) == null) {
                // Fallback chain for unknown names, tried in order: JIS maps to DBCS under
                // lenientNames; then a reference built from the operand's token; then a name
                // already known to ctx; then a new defined name for an alias, registered so that
                // later calls reuse it; then the workbook name table; and last a name token,
                // unless ColumnRange.check reports an error.
                if (ctx.lenientNames && actFunName.equals("JIS"))
                    fun = FuncDef.byName("DBCS");
                else {
                    if (ctx.tokenLookup) {
                        long token = ((TextOperand) ref).toLongValue(chars, ctx);
                        // Falls through only when the token equals this one constant and also has
                        // one of the masked bits set. Every other token becomes a call through a
                        // reference built from it.
                        if (token != 13510798882111488L || (token & 0x30000000000000L) == 0L)
                            return new WrappedFunction(PtgRefCodec.newRefPtg(token), args);
                    }
                    fat = ctx.findNameOperand(actFunName);
                    if (fat != null)
                        return new WrappedFunction(fat, args);
                    if (isAlias) {
                        fat = PtgRefCodec.newDefinedNamePtg(funName, actFunName);
                        ctx.registerName(actFunName, fat);
                        return new WrappedFunction(fat, args);
                    }
                    int nii = ctx.workbook.getNameTable().indexOf(funName, -1, false);
                    if (nii > -1)
                        return new WrappedFunction(PtgRefCodec.newNameIdPtg(nii), args);

                    String columnRangeErr = ColumnRange.check(funName, ctx.workbook);
                    if (columnRangeErr != null) {
                        ctx.reportError(columnRangeErr);
                        return null;
                    }
                    return new WrappedFunction(PtgRefCodec.newNamePtgByName(funName), args);
                }
            }

            FuncSignature ptm = fun.getSignature();
            // A fixed arity must match exactly, with two exceptions. Indices 0x1b, 0xd4 and 0xd5
            // called with one argument get a literal 0 appended, so f(x) becomes f(x,0). With
            // lenientNames, index 0x221 with two arguments is replaced by WEEKNUM.
            if (ptm.isFixedArgCount()) {
                if (ptm.minArgs() != args.length) {
                    if (args.length == 1 && (fun.getIndex() == 0x1b || fun.getIndex() == 0xd5 || fun.getIndex() == 0xd4))
                        args = new FormulaToken[]{args[0], NumberValue.ofInt(0)};
                    else if (ctx.lenientNames && args.length == 2 && fun.getIndex() == 0x221)
                        fun = FuncDef.byName("WEEKNUM");
                    else {
                        ctx.reportError(new StringBuilder().append("Invalid parameters for function ").append(funName)
                                .append(", expected ").append(ptm.minArgs())
                                .append(" parameters but was ").append(args.length));
                        return null;
                    }
                }
            } else {
                if (ptm.minArgs() > args.length) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Function ").append(funName).append(" requires at least ");
                    if (ptm.minArgs() == 1)
                        sb.append("one parameter");
                    else
                        sb.append(ptm.minArgs()).append(" parameters");
                    ctx.reportError(sb);
                    return null;
                }
                // Legacy format caps the maximum at 30, so a function allowing 255 arguments fails
                // with 31 arguments there and passes otherwise.
                if ((ctx.legacyFormat ? Math.min(30, ptm.maxArgs()) : ptm.maxArgs()) < args.length) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Too many parameters for function ").append(funName).append(": at most ");
                    if (ptm.maxArgs() == 1)
                        sb.append("one parameter is allowed");
                    else
                        sb.append(ptm.maxArgs()).append(" parameters are allowed");
                    ctx.reportError(sb);
                    return null;
                }
            }

            // The count checks passed. createFunction may still record an error and return null.
            return FuncToken.createFunction(fun, args, ctx);
        }

        @Override
        public boolean addChild(FormulaToken arg, ParseContext ctx) {
            // A null child means an empty call "f()". A group with type code 16 is split into its
            // items, and any other child becomes the only argument.
            if (arg == null)
                args = new FormulaToken[0];
            else if (arg.getTypeCode() == 16)
                args = ArrayToken.collectItems((Bounds3) arg);
            else
                args = new FormulaToken[]{arg};

            return true;
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            // Resolving on every call means the caller keeps the resolved node that measure or
            // encode returns, in place of this one.
            FormulaToken fat = resolve(chars, ctx);
            return fat == null ? null : fat.measure(chars, ctx, ps);
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat = resolve(chars, ctx);
            if (fat == null) {
                return null;
            }
            return fat.encode(chars, ctx, ps);
        }
    }

    /**
     * Writes the condition, an attribute with a jump slot, the true branch, then a jump, and for a
     * third argument the false branch with its own jump, and finally index 1. With fewer than two
     * arguments, the node is replaced by ErrorValue.NA.
     */
    private static class IfFunction extends FuncToken {

        IfFunction(FormulaToken[] args) {
            super(args);
        }

        @Override
        FuncDef getMetadata() {
            return FuncDef.byIndex(1);
        }

        @Override
        protected void appendName(StringBuilder sb) {
            sb.append("IF");
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            // Sizes: the header and slot take 4 bytes, each branch adds a jump, and the bytes 3, 0
            // plus a 4-byte trailer close it. That is 12 bytes with two arguments and 16 with
            // three.
            if (args.length < 2) {
                ErrorValue ris0 = ErrorValue.NA;
                ris0.measure(chars, ctx, ps);
                return ris0;
            }

            FormulaToken fat = args[0].measure(chars, ctx, ps);
            if (fat == null)
                return null;
            args[0] = fat;

            fat = args[1].measure(chars, ctx, ps);
            if (fat == null)
                return null;
            args[1] = fat;

            if (args.length > 2) {
                fat = args[2].measure(chars, ctx, ps);
                if (fat == null)
                    return null;
                args[2] = fat;
                ps.pos += 16;
            } else
                ps.pos += 12;
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            // The NA value is encoded and returned so that the caller replaces this node with it.
            if (args.length < 2) {
                ErrorValue ris0 = ErrorValue.NA;
                ris0.encode(chars, ctx, ps);
                return ris0;
            }

            byte p2l = ctx.forcedClass;
            ctx.forcedClass = -1;
            int ivt = ctx.operandClass;

            if (ivt != 96)
                ctx.operandClass = 64;
            FormulaToken fat = args[0].encode(chars, ctx, ps);
            if (fat == null) {
                return null;
            }
            args[0] = fat;
            int p_it0;
            if (args.length > 1) {
                // the jump offsets are patched once each branch has been written
                ps.buf[ps.pos++] = 0x19;
                ps.buf[ps.pos++] = 2;
                p_it0 = ps.pos;
                ps.pos += 2;

                if (ivt != 96)
                    ctx.operandClass = 32;
                fat = args[1].encode(chars, ctx, ps);
                if (fat == null) {
                    return null;
                }
                args[1] = fat;

                ps.buf[ps.pos++] = 0x19;
                ps.buf[ps.pos++] = 0x8;

                // The first slot holds the distance from the slot to the end of the true branch's
                // jump bytes. If that branch takes 3 bytes, the value is 2 + 3 + 2 = 7.
                ByteEncoder.writeShort(ps.buf, p_it0, (short) (ps.pos - p_it0));
                if (args.length > 2) {
                    p_it0 = ps.pos;
                    ps.pos += 2;
                    if ((fat = args[2].encode(chars, ctx, ps)) == null) {
                        return null;
                    }
                    args[2] = fat;

                    ps.buf[ps.pos++] = 0x19;
                    ps.buf[ps.pos++] = 0x8;

                    // The second jump's distance is measured from its own slot and adds 3.
                    ByteEncoder.writeShort(ps.buf, p_it0, (short) (ps.pos - p_it0 + 3));
                }
                ps.buf[ps.pos++] = 0x3;
                ps.buf[ps.pos++] = 0;
                ctx.operandClass = ivt;
                // The trailer class is a forced class, or 96 when reference mode and an array
                // formula are set in class 64, or otherwise the caller's class.
                if (p2l != -1)
                    ivt = 0x60 & (p2l & 0xff);
                else if (ctx.referenceMode && ctx.arrayFormula && ivt == 64)
                    ivt = 96;
            }
            ps.buf[ps.pos++] = (byte) (ivt | 2);
            ps.buf[ps.pos++] = (byte) (args.length);
            ps.buf[ps.pos++] = 1;
            ps.buf[ps.pos++] = 0;
            return this;
        }
    }

    /**
     * A call whose head is a name or reference token rather than a built-in index. The head is
     * encoded before the arguments, and the call ends with a count that includes the head and the
     * index bytes -1, 0.
     */
    private static class WrappedFunction extends FuncToken {

        private FormulaToken head;

        WrappedFunction(FormulaToken idt, FormulaToken[] args) {
            super(args);
            this.head = idt;
        }

        @Override
        FuncDef getMetadata() {
            return null;
        }

        @Override
        public boolean isNameCall() {
            return true;
        }

        @Override
        protected void appendName(StringBuilder sb) {
            head.appendTo(sb);
        }

        @Override
        protected void appendNameWith(char[] chars, ParseContext ctx, StringBuilder sb) {
            head.appendTo(chars, ctx, sb);
        }

        @Override
        public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 ps) {
            // The head's measured replacement is stored back, and the trailer adds a fixed 4
            // bytes.
            if ((head = head.measure(chars, ctx, ps)) == null) {
                return null;
            }
            ps.pos += 4;

            FormulaToken fat;
            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].measure(chars, ctx, ps)) == null)
                        return null;
                    args[i] = fat;
                }
            }
            return this;
        }

        @Override
        public int getValueClass() {
            return 32;
        }

        @Override
        public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 ps) {
            FormulaToken fat;
            byte p2l = ctx.forcedClass;
            ctx.forcedClass = -1;

            int p1i0 = ctx.operandClass;
            // The head and the arguments are all encoded as class 32 unless the caller is in class
            // 96.
            if (p1i0 != 96)
                ctx.operandClass = 32;

            if ((head = head.encode(chars, ctx, ps)) == null) {
                return null;
            }

            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    if ((fat = args[i].encode(chars, ctx, ps)) == null)
                        return null;
                    args[i] = fat;
                }
            }

            ctx.operandClass = p1i0;
            if (p2l != -1) {
                ps.buf[ps.pos++] = (byte) (p2l & 0xff & 0x60 | 2);
            } else {
                // With no forced class, the class byte follows the caller's class: 0x62 for 96,
                // 0x22 for 32, and 0x42 for anything else.
                ps.buf[ps.pos++] = (byte) (p1i0 == 96 ? 0x62 : p1i0 == 32 ? 0x22 : 0x42);
            }
            ps.buf[ps.pos++] = (byte) (args.length + 1);
            ps.buf[ps.pos++] = -1;
            ps.buf[ps.pos++] = 0;

            return this;
        }

    }

}
