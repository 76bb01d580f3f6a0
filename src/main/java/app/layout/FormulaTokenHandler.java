/*
 * Converts a stream of binary formula tokens, read through a shared cursor, into an operand stack
 * of formula tokens, and fits cell and area references to the target grid: 65536 rows by 256
 * columns in compact format, otherwise 1048576 by 16384. Each on* callback reads one token, pushes
 * its converted form onto the inherited stack and advances the cursor. reset() must run first so
 * the formula's start offsets are recorded. encode() then either re-encodes currentToken() when
 * the clamped flag was set, or copies the untouched raw bytes behind length prefixes.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.ExceptionFormatter;
import app.text.codec.ByteEncoder;

/**
 * The cursor keeps two offsets. index() points into the main token bytes (this.source) and
 * position() into a second byte stream. Callbacks return true on the unknown-token,
 * missing-parameter, unknown-function and bad-array paths, on a failing super.onTokenEnd(), and
 * after pushing raw reference bytes. They return false otherwise.
 */
class FormulaTokenHandler extends BaseTokenHandler {
    // Set when the formula has to be re-encoded from the token stack instead of copied as raw bytes.
    private boolean clamped;
    /**
     * Main-stream offset recorded by reset(). encode() measures the raw formula length from here
     * and also reuses this field as scratch.
     */
    private int startIndex;
    /**
     * Second-stream offset recorded by reset(). encode() copies the trailing bytes from here up to
     * cursor.position().
     */
    private int endIndex;

    FormulaTokenHandler(CodeCursor cursor, ParseContext context) {
        super(cursor, context);
    }

    /**
     * Captures the header bytes that skipRefHeader() steps over in the stream position() tracks,
     * and wraps them together with the adjusted reference in an extern-sheet token.
     */
    private FormulaToken buildAreaRef(Reference base) {
        int headerStart = this.cursor.position();
        this.cursor.skipRefHeader();
        int headerEnd = this.cursor.position();
        return PtgRefCodec.newExternSheetPtg(
                ResolvedReference.fromBytes(this.cursor.currentBytes(), headerStart, headerEnd - headerStart), base);
    }

    /**
     * Builds a raw reference token whose width depends on the format. Compact gives 5 bytes:
     * token, short, byte, and a zero pad byte at index 4. Otherwise it gives 7 bytes: token, the
     * short widened to an int, and the byte widened to a short.
     */
    private void pushRefBytes() {
        byte tok = this.cursor.readToken();
        this.cursor.skip(1);
        byte[] ra;
        // In compact format the row value keeps 16 bits and the column a single byte. The other
        // branch widens both.
        if (this.context.compactFormat) {
            ra = new byte[5];
            ByteEncoder.writeShort(ra, 1, (short)this.cursor.readShort());
            ra[3] = (byte)this.cursor.readByte();
        } else {
            ra = new byte[7];
            ByteEncoder.writeInt(ra, 1, this.cursor.readShort());
            ByteEncoder.writeShort(ra, 5, (short)this.cursor.readByte());
        }
        // The widened bytes no longer match the source, so raw copying in encode() is ruled out.
        this.clamped = true;
        ra[0] = tok;
        this.stack.push(RawToken.ofBytes(ra, 0, ra.length));
    }

    /**
     * Same header capture as buildAreaRef, but it yields an extern error-reference token with no
     * base reference.
     */
    private FormulaToken buildRefFromStream() {
        int headerStart = this.cursor.position();
        this.cursor.skipRefHeader();
        int headerEnd = this.cursor.position();
        return PtgRefCodec.newExternErrRefPtg(
                ResolvedReference.fromBytes(this.cursor.currentBytes(), headerStart, headerEnd - headerStart));
    }


    /**
     * Pushes the raw reference bytes and returns true, the same as onRefBytesShort.
     */
    @Override
    public boolean onRefBytesLong() {
        pushRefBytes();
        return true;
    }


    /**
     * Pushes #REF! in place of the token, which forces re-encoding.
     */
    @Override
    public boolean onRefError() {
        this.clamped = true;
        this.stack.push(ErrorValue.REF);
        this.cursor.skipToken();
        return false;
    }


    /**
     * In array mode the extern header is taken from the second stream. Otherwise the extern index
     * is read as a short just after the token byte. Either way the whole reference is then
     * skipped.
     */
    @Override
    public boolean onExternRef() {
        this.clamped = true;
        if (this.context.arrayMode) {
            this.stack.push(buildRefFromStream());
        } else {
            this.stack.push(PtgRefCodec.newExternErrRefPtg(
                    ResolvedReference.ofIndex(ByteEncoder.readShort(this.source, this.cursor.index() + 1))));
        }
        this.cursor.skipRef();
        return false;
    }


    /**
     * Builds a function call from the token at index(): byte 0 is a flag, byte 1 the argument
     * count, bytes 2–3 the id. The token is 4 bytes long, hence every skip(4). Arguments are
     * popped so that args[0] is the earliest pushed operand.
     */
    @Override
    public boolean onFunction() {
        FormulaToken binCall;
        int adjPos = this.cursor.index();
        int reqParams = this.source[adjPos + 1] & 255;
        int id = ByteEncoder.readUInt16(this.source, adjPos + 2) & 65535;
        // With too few operands on the stack nothing is popped or pushed and the cursor is not
        // advanced. The callback only flags re-encoding and returns true.
        if (this.stack.size() < reqParams) {
            if (ExceptionFormatter.isDebug()) {
                StringBuilder message = new StringBuilder();
                message.append("[FormulaConversion]Need more parameters for function[id=");
                message.append(id);
                message.append("]: expected ");
                message.append(reqParams);
                message.append(" but was ");
                message.append(this.stack.size());
                this.context.checkWithParens(message);
                ExceptionFormatter.logMessage(BuilderResults.asString(message));
            }
            this.clamped = true;
            return true;
        }
        // High bit marks a binary (non-built-in) function call
        if ((id & 32768) != 0) {
            FormulaToken[] args = new FormulaToken[reqParams];
            if (reqParams > 0) {
                // Fills from the end because the last argument sits on top of the stack.
                for (int i = reqParams - 1; i > -1; i--) {
                    args[i] = this.stack.pop();
                }
            }
            binCall = FuncToken.createBinaryFunction(this.source, adjPos, 4, args);
        } else if (id != 255) {
            FuncDef method = FuncDef.byId(id & 32767);
            if (method == null) {
                if (ExceptionFormatter.isDebug()) {
                    StringBuilder message = new StringBuilder();
                    message.append("[FormulaConversion]Unknown function with id[");
                    message.append(id);
                    message.append("]");
                    this.context.checkWithParens(message);
                    ExceptionFormatter.logMessage(BuilderResults.asString(message));
                }
                this.clamped = true;
                return true;
            }
            int argCount = reqParams;
            // The compact layout accepts at most 30 arguments, or fewer if the signature says so.
            // For example, 32 arguments against a limit of 30 pop the top two operands, so the
            // last two arguments are dropped and argCount becomes 30.
            if (this.context.compactFormat) {
                int maxArgs = Math.min(30, method.getSignature().maxArgs());
                if (reqParams > maxArgs) {
                    this.clamped = true;
                    if (ExceptionFormatter.isDebug()) {
                        StringBuilder message = new StringBuilder();
                        message.append("[FormulaConversion]More parameters than allowed for function ");
                        message.append(method.getName());
                        message.append(": expected ");
                        message.append(maxArgs);
                        message.append(" but was ");
                        message.append(reqParams);
                        message.append(". Extra parameters at tail will be omitted.");
                        this.context.checkWithParens(message);
                        ExceptionFormatter.logMessage(BuilderResults.asString(message));
                    }
                    int remaining = reqParams;
                    while (remaining > maxArgs) {
                        this.stack.pop();
                        remaining--;
                    }
                    argCount = maxArgs;
                }
            }
            // Functions whose minimum version is 384 or above cannot be copied raw, so they force
            // re-encoding.
            if (!this.clamped && method.getMinVersion() >= 384) {
                this.clamped = true;
            }
            FormulaToken[] args = new FormulaToken[argCount];
            if (argCount > 0) {
                for (int i = argCount - 1; i > -1; i--) {
                    args[i] = this.stack.pop();
                }
            }
            // Keeps the original flag byte on the converted call so that the token class survives
            // re-encoding.
            this.stack.push(new FlaggedToken(this.source[adjPos], FuncToken.createFunction(method, args, this.context)));
            this.cursor.skip(4);
            return false;
        } else if (this.context.compactFormat) {
            FormulaToken[] args = new FormulaToken[reqParams];
            for (int i = reqParams - 1; i > -1; i--) {
                args[i] = this.stack.pop();
            }
            binCall = FuncToken.createBinaryFunction(this.source, adjPos, 4, args);
        } else {
            // reqParams - 1 slots, because the bottom operand of this call is the function's name
            // rather than an argument.
            FormulaToken[] args = new FormulaToken[reqParams - 1];
            if (reqParams > 1) {
                for (int i = reqParams - 2; i > -1; i--) {
                    args[i] = this.stack.pop();
                }
            }
            // The first parameter names the function; resolve it to a built-in when possible
            FormulaToken focalParam = this.stack.pop();
            byte tokKind = focalParam.getTypeCode();
            // The rename is tried only for name tokens whose type code is in this fixed set.
            if (tokKind == -8 || tokKind == 35 || tokKind == 57 || tokKind == 67 || tokKind == 89 || tokKind == 99 || tokKind == 121) {
                ResolvedReference ref = PtgRefCodec.getExternRef(focalParam);
                // A token with no extern reference counts as state 1, so local names are always
                // eligible for the lookup by text.
                int refState = ref == null ? 1 : ref.state(this.context);
                if (refState == 1 || refState == 2) {
                    StringBuilder nameText = new StringBuilder();
                    focalParam.appendTo(null, this.context, nameText);
                    // The rendered name text is looked up as a built-in. A match replaces the
                    // name-based call with a direct built-in call over the remaining arguments.
                    FuncDef def = FuncDef.byName(BuilderResults.asString(nameText));
                    if (def != null) {
                        this.clamped = true;
                        this.stack.push(new FlaggedToken(this.source[adjPos], FuncToken.createFunction(def, args, this.context)));
                        this.cursor.skip(4);
                        return false;
                    }
                }
            }
            // No built-in matched, so the name goes back in front of the arguments and the whole
            // set becomes a binary call.
            if (reqParams > 1) {
                FormulaToken[] allArgs = new FormulaToken[reqParams];
                System.arraycopy(args, 0, allArgs, 1, args.length);
                allArgs[0] = focalParam;
                FormulaToken call = FuncToken.createBinaryFunction(this.source, adjPos, 4, allArgs);
                this.stack.push(call);
                this.cursor.skip(4);
                return false;
            }
            // With exactly one operand the call carries only the name token.
            FormulaToken call = FuncToken.createBinaryFunction(this.source, adjPos, 4, new FormulaToken[]{focalParam});
            this.stack.push(call);
            this.cursor.skip(4);
            return false;
        }
        this.stack.push(binCall);
        this.cursor.skip(4);
        return false;
    }


    /**
     * Logs the token byte in hex when debugging is on. The cursor is not advanced, and the handler
     * returns true.
     */
    @Override
    public boolean onUnknownToken() {
        this.clamped = true;
        if (ExceptionFormatter.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[FormulaConversion]Unknown formula token[");
            sb.append(app.core.TextUtil.toHexByte(this.cursor.readToken()));
            sb.append("]");
            this.context.checkWithParens(sb);
            ExceptionFormatter.logMessage(BuilderResults.asString(sb));
        }
        return true;
    }


    /**
     * Reads a cell reference. In compact format, a row above 65535 or a column above 255 cannot be
     * stored, so #REF! is pushed instead.
     */
    @Override
    public boolean onCellRef() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.readCellRef();
        if (this.context.compactFormat) {
            if (addr.getRow() > 65535 || addr.getColumn() > 255) {
                this.stack.push(ErrorValue.REF);
                return false;
            }
        }
        this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        return false;
    }


    /**
     * Same handling as onRefBytesLong, with the byte width chosen by compactFormat.
     */
    @Override
    public boolean onRefBytesShort() {
        pushRefBytes();
        return true;
    }


    /**
     * A second byte equal to 25 marks a reference that must be resolved through the context. An
     * unresolved (not frozen) result becomes #REF!.
     */
    @Override
    public boolean onAreaRef() {
        int pos = this.cursor.index();
        byte[] bytes = this.source;
        if (bytes[pos + 1] == 25) {
            this.clamped = true;
            Operand res = new CachedRefPtg(bytes, pos).resolveRef(this.context);
            if (res.isFrozen()) {
                Reference addr = (Reference) res.getValue();
                this.stack.push(PtgRefCodec.fromRangeRef(addr));
            } else {
                this.stack.push(ErrorValue.REF);
            }
            this.cursor.skipArea();
            return false;
        }
        // Any other area token is copied as its 6 raw bytes without setting clamped, so raw
        // copying in encode() stays possible.
        this.stack.push(RawToken.ofBytes(bytes, pos, 6));
        this.cursor.skip(6);
        return false;
    }


    /**
     * Before delegating, checks the id just after the token byte; an id of 384 or above forces
     * re-encoding. A true result from the base class also forces re-encoding and is passed on.
     */
    @Override
    public boolean onTokenEnd() {
        if (!this.clamped) {
            int id = ByteEncoder.readUInt16(this.source, this.cursor.index() + 1) & 65535;
            if (id >= 384) {
                this.clamped = true;
            }
        }
        boolean err = super.onTokenEnd();
        if (err) {
            this.clamped = true;
            return true;
        }
        return false;
    }


    @Override
    public boolean onErrRef() {
        this.clamped = true;
        this.stack.push(ErrorValue.REF);
        this.cursor.skipError();
        return false;
    }


    /**
     * Produces the stored form of the formula. When clamped, it encodes currentToken(), falling
     * back to #REF! if that yields null. When unclamped with multipleRows, it returns null.
     * Otherwise it copies the raw bytes unchanged.
     */
    @Override
    public byte[] encode(boolean multipleRows) {
        if (this.clamped) {
            byte[] res = this.context.encodeToken(currentToken(), null, multipleRows);
            if (res != null) {
                return res;
            }
            return this.context.encodeToken(ErrorValue.REF, null, multipleRows);
        } else if (multipleRows) {
            return null;
        } else {
            // Raw main-stream length consumed since reset(). For example, startIndex 10 and index
            // 25 give len 15.
            int len = this.cursor.index() - this.startIndex;
            // Compact size is len + 2 + the trailing second-stream bytes. The wide size is len + 8
            // + those bytes. Continuing the example with endIndex 100 and position 104, compact
            // gives 15 + 2 + 4 = 21.
            byte[] baux = this.context.compactFormat ? new byte[((this.cursor.position() + len) + 2) - this.endIndex] :
                    new byte[(((this.cursor.index() + 8) - this.startIndex) + this.cursor.position()) - this.endIndex];
            // Main bytes follow a 2-byte prefix in compact format and a 4-byte prefix in the wide
            // format.
            System.arraycopy(this.source, this.startIndex, baux, this.context.compactFormat ? 2 : 4, len);
            if (this.context.compactFormat) {
                if (this.cursor.position() > this.endIndex) {
                    System.arraycopy(this.source, this.endIndex, baux, len + 2, this.cursor.position() - this.endIndex);
                }
            } else if (this.cursor.position() > this.endIndex) {
                int pos = this.cursor.position() - this.endIndex;
                // startIndex is overwritten with the trailer offset here. Its recorded value is
                // lost until reset() sets it again.
                this.startIndex = len + 4;
                // The wide layout stores the trailer length as an int at len + 4, with the trailer
                // bytes right after it. With no trailer those four bytes stay zero.
                ByteEncoder.writeInt(baux, this.startIndex, pos);
                System.arraycopy(this.source, this.endIndex, baux, this.startIndex + 4, pos);
            }
            // Only the low two bytes of the length prefix are written. In the wide layout bytes
            // 2–3 stay zero.
            ByteEncoder.writeShort(baux, 0, (short) len);
            return baux;
        }
    }


    /**
     * Mirrors onExternRef, but advances with skipNameRef() instead of skipRef().
     */
    @Override
    public boolean onExternArea() {
        this.clamped = true;
        if (this.context.arrayMode) {
            this.stack.push(buildRefFromStream());
        } else {
            this.stack.push(PtgRefCodec.newExternErrRefPtg(
                    ResolvedReference.ofIndex(ByteEncoder.readShort(this.source, this.cursor.index() + 1))));
        }
        this.cursor.skipNameRef();
        return false;
    }


    /**
     * In array mode the name token is kept as raw byte ranges from both streams without setting
     * clamped. Otherwise only the name index is kept, inside a name token.
     */
    @Override
    public boolean onNameToken() {
        if (this.context.arrayMode) {
            int offset = this.cursor.index();
            int extOffset = this.cursor.position();
            this.cursor.skipStructure();
            // Each range runs from the offset recorded before skipStructure() to the cursor's
            // offset after it, one range per stream.
            this.stack.push(RawToken.ofBytesPair(this.source, offset, this.cursor.index() - offset, extOffset,
                    this.cursor.position() - extOffset));
        } else {
            byte tok = this.cursor.readToken();
            this.cursor.readHeader();
            this.stack.push(new FlaggedToken(tok, PtgRefCodec.newNamePtg(this.cursor.readNameIndex())));
        }
        return false;
    }


    /**
     * Must run before each formula so that encode() measures from its start in both streams and
     * clamped starts false.
     */
    @Override
    public void reset() {
        super.reset();
        this.clamped = false;
        this.startIndex = this.cursor.index();
        this.endIndex = this.cursor.position();
    }


    /**
     * Resolves a relative cell against context.line and context.column. Compact format rejects
     * cells outside 65535 rows by 255 columns.
     */
    @Override
    public boolean onRelativeCell() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.cellAt(this.context.line, this.context.column);
        if (this.context.compactFormat) {
            if (addr.getRow() > 65535 || addr.getColumn() > 255) {
                this.stack.push(ErrorValue.REF);
                return false;
            }
        } else if (this.context.kind == 2) {
            if (!addr.isRowAbsolute() && addr.getRow() - this.context.line > 32767) {
                addr = addr.withCoords(1048575 - (65535 - addr.getRow()), addr.getColumn());
            }
            // Column counterpart: a column 250 at column 0 exceeds 127 and becomes 16383 - 5 =
            // 16378.
            if (!addr.isColumnAbsolute() && addr.getColumn() - this.context.column > 127) {
                addr = addr.withCoords(addr.getRow(), 16383 - (255 - addr.getColumn()));
            }
        }
        this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        return false;
    }


    /**
     * Resolves a relative area, mapping whole-column and whole-row spans between the two grid
     * sizes before the range and wrap checks.
     */
    @Override
    public boolean onRelativeArea() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.cellAtLenient(this.context.line, this.context.column);
        if (this.context.compactFormat) {
            // A full-height span (rows 0 to 1048575) shrinks to 0 to 65535, so it survives the
            // range check that follows.
            if (addr.getRow() == 0 && addr.getLastRow() == 1048575) {
                addr = addr.withArea(0, addr.getColumn(), 65535, addr.getLastColumn());
            }
            if (addr.getColumn() == 0 && addr.getLastColumn() == 16383) {
                addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 255);
            }
            // Any corner still outside the compact grid makes the whole area #REF!.
            if (addr.getRow() > 65535 || addr.getLastRow() > 65535 || addr.getColumn() > 255 || addr.getLastColumn() > 255) {
                this.stack.push(ErrorValue.REF);
                return false;
            }
        } else {
            // In the wide format a full compact-height or compact-width span is expanded to the
            // full wide grid.
            if (addr.getRow() == 0 && addr.getLastRow() == 65535) {
                addr = addr.withArea(0, addr.getColumn(), 1048575, addr.getLastColumn());
            }
            if (addr.getColumn() == 0 && addr.getLastColumn() == 255) {
                addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 16383);
            }
            // Each corner that is relative is wrapped on its own, using the same rule as
            // onRelativeCell.
            if (this.context.kind == 2) {
                if (!addr.isRowAbsolute() && addr.getRow() - this.context.line > 32767) {
                    addr = addr.withArea(1048575 - (65535 - addr.getRow()), addr.getColumn(), addr.getLastRow(), addr.getLastColumn());
                }
                if (!addr.isLastRowAbsolute() && addr.getLastRow() - this.context.line > 32767) {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), 1048575 - (65535 - addr.getLastRow()), addr.getLastColumn());
                }
                if (!addr.isColumnAbsolute() && addr.getColumn() - this.context.column > 127) {
                    addr = addr.withArea(addr.getRow(), 16383 - (255 - addr.getColumn()), addr.getLastRow(), addr.getLastColumn());
                }
                if (!addr.isLastColumnAbsolute() && addr.getLastColumn() - this.context.column > 127) {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), addr.getLastRow(), 16383 - (255 - addr.getLastColumn()));
                }
            }
        }
        this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        return false;
    }


    /**
     * Despite the cell name, this reads an area and applies the same whole-row and whole-column
     * mapping as onRelativeArea, without relative wrapping.
     */
    @Override
    public boolean onAbsoluteCell() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.readAreaRef();
        if (this.context.compactFormat) {
            if (addr.getRow() > 65535 || addr.getColumn() > 255) {
                this.stack.push(ErrorValue.REF);
                return false;
            } else if (addr.getLastRow() > 65535) {
                if (addr.getRow() == 0 && addr.getLastRow() == 1048575) {
                    addr = addr.withArea(0, addr.getColumn(), 65535, addr.getLastColumn());
                } else {
                    this.stack.push(ErrorValue.REF);
                    return false;
                }
            }
            if (addr.getLastColumn() > 255) {
                if (addr.getColumn() == 0 && addr.getLastColumn() == 16383) {
                    addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 255);
                } else {
                    this.stack.push(ErrorValue.REF);
                    return false;
                }
            }
        } else {
            if (addr.getRow() == 0 && addr.getLastRow() == 65535) {
                addr = addr.withArea(0, addr.getColumn(), 1048575, addr.getLastColumn());
            }
            if (addr.getColumn() == 0 && addr.getLastColumn() == 255) {
                addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 16383);
            }
        }
        this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        return false;
    }


    /**
     * Like onNameToken, but outside array mode it also reads an unsigned short extern index before
     * the name index.
     */
    @Override
    public boolean onNameExtern() {
        if (this.context.arrayMode) {
            int offset = this.cursor.index();
            int extOffset = this.cursor.position();
            // skipFlags() advances both cursor offsets, which bound the two raw ranges pushed
            // next.
            this.cursor.skipFlags();
            this.stack.push(RawToken.ofBytesPair(this.source, offset, this.cursor.index() - offset, extOffset, this.cursor.position() - extOffset));
        } else {
            byte tok = this.cursor.readToken();
            this.cursor.readHeader();
            int idx = this.cursor.readUnsignedShort();
            int ptr = this.cursor.readNameIndex();
            this.stack.push(new FlaggedToken(tok, PtgRefCodec.newExternNamePtg(ResolvedReference.ofIndex((short) idx), ptr)));
        }
        return false;
    }


    /**
     * Reads a range whose coordinates may exceed the compact grid. Out-of-range parts that are
     * absolute, or any part when the context is incomplete, cannot be wrapped, so an extern error
     * reference is pushed instead.
     */
    @Override
    public boolean onRangeRef() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.readRange(this.context);
        if (this.context.compactFormat) {
            if (addr.getRow() > 65535) {
                if (addr.isRowAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                }
                addr = addr.withArea(addr.getRow() - this.context.line > 32767 ? (65535 - ((1048575 - addr.getRow()) % 65535)) : addr.getRow() % 65535, addr.getColumn(), addr.getLastRow(), addr.getLastColumn());
            }
            if (addr.getLastRow() > 65535) {
                // A full-height span is mapped to 0–65535 before trying to wrap the last row.
                if (addr.getRow() == 0 && addr.getLastRow() == 1048575) {
                    addr = addr.withArea(0, addr.getColumn(), 65535, addr.getLastColumn());
                } else if (addr.isLastRowAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                } else {
                    if (addr.getLastRow() - this.context.line > 32767) {
                        addr = addr.withArea(addr.getRow(), addr.getColumn(), 65535 - ((1048575 - addr.getLastRow()) % 65535), addr.getLastColumn());
                    } else {
                        addr = addr.withArea(addr.getRow(), addr.getColumn(), addr.getLastRow() % 65535, addr.getLastColumn());
                    }
                }
            }
            if (addr.getColumn() > 255) {
                if (addr.isColumnAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                } else if (addr.getColumn() - this.context.column > 127) {
                    // Column 16380 at column 0 becomes 255 - (3 % 255) = 252. In the branch below,
                    // column 300 at column 250 becomes 300 % 255 = 45.
                    addr = addr.withArea(addr.getRow(), 255 - ((16383 - addr.getColumn()) % 255), addr.getLastRow(), addr.getLastColumn());
                } else {
                    addr = addr.withArea(addr.getRow(), addr.getColumn() % 255, addr.getLastRow(), addr.getLastColumn());
                }
            }
            if (addr.getLastColumn() > 255) {
                if (addr.getColumn() == 0 && addr.getLastColumn() == 16383) {
                    addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 255);
                } else if (addr.isLastColumnAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                } else if (addr.getLastColumn() - this.context.column > 127) {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), addr.getLastRow(), 255 - ((16383 - addr.getLastColumn()) % 255));
                } else {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), addr.getLastRow(), addr.getLastColumn() % 255);
                }
            }
        } else {
            // The wide format expands whole compact spans, then wraps relative corners for kind 2,
            // as onRelativeArea does.
            if (addr.getRow() == 0 && addr.getLastRow() == 65535) {
                addr = addr.withArea(0, addr.getColumn(), 1048575, addr.getLastColumn());
            }
            if (addr.getColumn() == 0 && addr.getLastColumn() == 255) {
                addr = addr.withArea(addr.getRow(), 0, addr.getLastRow(), 16383);
            }
            if (this.context.kind == 2) {
                if (!addr.isRowAbsolute() && addr.getRow() - this.context.line > 32767) {
                    addr = addr.withArea(1048575 - (65535 - addr.getRow()), addr.getColumn(), addr.getLastRow(), addr.getLastColumn());
                }
                if (!addr.isLastRowAbsolute() && addr.getLastRow() - this.context.line > 32767) {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), 1048575 - (65535 - addr.getLastRow()), addr.getLastColumn());
                }
                if (!addr.isColumnAbsolute() && addr.getColumn() - this.context.column > 127) {
                    addr = addr.withArea(addr.getRow(), 16383 - (255 - addr.getColumn()), addr.getLastRow(), addr.getLastColumn());
                }
                if (!addr.isLastColumnAbsolute() && addr.getLastColumn() - this.context.column > 127) {
                    addr = addr.withArea(addr.getRow(), addr.getColumn(), addr.getLastRow(), 16383 - (255 - addr.getLastColumn()));
                }
            }
        }
        // In array mode the adjusted range is combined with the header bytes from the second
        // stream.
        if (this.context.arrayMode) {
            this.stack.push(buildAreaRef(addr));
        } else {
            this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        }
        return false;
    }


    /**
     * Skips the token byte and reads the string from the cursor as a literal, which forces
     * re-encoding.
     */
    @Override
    public boolean onStringToken() {
        this.clamped = true;
        this.cursor.skip(1);
        this.stack.push(StringFactory.create(this.cursor.readString(false)));
        return false;
    }


    /**
     * Single-cell form of onRangeRef, with the same fallback to an extern error reference and the
     * same modular wrapping, applied to one row and one column.
     */
    @Override
    public boolean onRelativeRange() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        Reference addr = this.cursor.readRef(this.context);
        if (this.context.compactFormat) {
            if (addr.getRow() > 65535) {
                if (addr.isRowAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                } else if (addr.getRow() - this.context.line > 32767) {
                    addr = addr.withCoords(65535 - ((1048575 - addr.getRow()) % 65535), addr.getColumn());
                } else {
                    addr = addr.withCoords(addr.getRow() % 65535, addr.getColumn());
                }
            }
            if (addr.getColumn() > 255) {
                if (addr.isColumnAbsolute() || !this.context.complete) {
                    if (this.context.arrayMode) {
                        this.stack.push(buildRefFromStream());
                    } else {
                        this.stack.push(PtgRefCodec.newExternErrRefPtg(ResolvedReference.ofIndex((short) addr.getExternIndex())));
                    }
                    return false;
                } else if (addr.getColumn() - this.context.column > 127) {
                    addr = addr.withCoords(addr.getRow(), 255 - ((16383 - addr.getColumn()) % 255));
                } else {
                    addr = addr.withCoords(addr.getRow(), addr.getColumn() % 255);
                }
            }
        } else if (this.context.kind == 2) {
            if (!addr.isRowAbsolute() && addr.getRow() - this.context.line > 32767) {
                addr = addr.withCoords(1048575 - (65535 - addr.getRow()), addr.getColumn());
            }
            if (!addr.isColumnAbsolute() && addr.getColumn() - this.context.column > 127) {
                addr = addr.withCoords(addr.getRow(), 16383 - (255 - addr.getColumn()));
            }
        }
        if (this.context.arrayMode) {
            this.stack.push(buildAreaRef(addr));
        } else {
            this.stack.push(new FlaggedToken(tok, PtgRefCodec.fromRangeRef(addr)));
        }
        return false;
    }


    /**
     * Reads an inline array constant after its header. Each item is converted by its operand kind
     * into a number, string, boolean, error or null value.
     */
    @Override
    public boolean onArrayToken() {
        this.clamped = true;
        byte tok = this.cursor.readToken();
        this.cursor.readArrayHeader();
        // High 32 bits hold the row count, low 32 bits the column count
        long rowsCols = this.cursor.readArrayDims();
        // Row and column counts come from one 64-bit value: the high half holds rows and the low
        // half holds columns.
        int rows = (int) ((rowsCols >> 32) & 0xFFFFFFFFL);
        int cols = (int) (rowsCols & 0xFFFFFFFFL);
        // Rejects negative counts and sizes above the wide grid, 1048576 rows by 16384 columns,
        // before allocating.
        if (rows < 0 || cols < 0 || rows > 1048576 || cols > 16384) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid size of array[");
            sb.append(rows);
            sb.append(',');
            sb.append(cols);
            sb.append(']');
            this.context.reportError(sb);
            this.clamped = true;
            return true;
        }
        FormulaToken[][] items = new FormulaToken[rows][];
        // The array token is pushed before its rows are filled. The rows are filled in place, so
        // an invalid item leaves a partly filled array on the stack.
        this.stack.push(new FlaggedToken(tok, new ArrayToken(items)));
        for (int i = 0; i < rows; i++) {
            FormulaToken[] its = new FormulaToken[cols];
            items[i] = its;
            for (int j = 0; j < cols; j++) {
                Operand o = this.cursor.readOperand();
                // size() serves as a kind code here: 1 is a number, 2 a string, 3 a boolean, 4 an
                // error and 5 null. Any other code is reported and makes the handler return true.
                switch (o.size()) {
                    case 1:
                        its[j] = NumberValue.ofDouble(((NumberValue2) o).getValue());
                        continue;
                    case 2:
                        its[j] = StringFactory.create(((EmptyValue) o).getValue());
                        continue;
                    case 3:
                        its[j] = ((BooleanValue) o).booleanValue() ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
                        continue;
                    case 4:
                        its[j] = (ErrorValue) o;
                        continue;
                    case 5:
                        its[j] = NullValue.INSTANCE;
                        continue;
                    default:
                        StringBuilder sb = new StringBuilder();
                        sb.append("Invalid item of array[");
                        sb.append(o.size());
                        sb.append(']');
                        this.context.reportError(sb);
                        this.clamped = true;
                        return true;
                }
            }
        }
        return false;
    }
}
