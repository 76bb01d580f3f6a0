/*
 * Applies a grpprl, a byte sequence of opcode-and-operand entries, by handing each opcode to a
 * LayoutFilter. For each entry, readOperandLength works out the operand size from the opcode, a
 * version-specific table or a length prefix. The filter reads the operand from a shared buffer,
 * and the reader then moves to the operand's end. Two opcodes instead hold a four-byte document
 * offset whose record a nested reader applies recursively, sharing the set of offsets in progress.
 * wordVersion selects between one-byte and two-byte opcodes.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.StreamUtil;
import app.core.StringUtils2;
import java.util.HashSet;
import java.util.Set;

final class SprmReader {
    static boolean debug = false;
    /**
     * Indexed by bits 13 to 15 of a two-byte opcode; a 0 entry means the operand length is read
     * from the data.
     */
    private static byte[] sprmTypeTable = {1, 1, 2, 4, 2, 2, 0, 3};
    /**
     * Scratch buffer reused by every applyGrpprl call, each call overwriting it from position 0.
     */
    private DataReader buffer;
    private LayoutFilter handler;
    /**
     * Decides whether opcode 25707 is followed as a nested reference; copied to the nested reader.
     */
    private boolean inherit = true;
    /**
     * Created on the first nested reference and reused. It owns a separate buffer, so applying a
     * nested record leaves this reader's position intact.
     */
    private SprmReader nestedReader;
    /**
     * Offsets of nested records being applied along the current recursion chain. The nested reader
     * shares this set, so a record that refers back to one in progress is skipped instead of
     * recursing without end.
     */
    private Set<Integer> activeOffsets = new HashSet<Integer>();
    private DataReader document;
    private int wordVersion;

    SprmReader(LayoutFilter handler, DataReader document, int wordVersion) {
        Buffer2 sink = new Buffer2();
        sink.setCapacity(1024L);
        this.buffer = new DataReader(sink);
        this.handler = handler;
        this.document = document;
        this.wordVersion = wordVersion;
    }

    /**
     * Opcode 0 has a fixed length of 0 or 1 depending on format. A computed length of 0 means
     * variable: the prefix is read from buffer here, so the caller's operand start lies after it.
     * Most opcodes use one prefix byte; 54790 and 54792 use a 16-bit value minus one, so 5 gives
     * 4; 50709 uses one byte but rejects 255.
     */
    private int readOperandLength(DataReader buffer, int sprm) {
        int length;
        if (sprm == 0) {
            return FileInformationBlock.isWord95(this.wordVersion) ? 0 : 1;
        }
        if (FileInformationBlock.isWord95(this.wordVersion) && CharClassTable.isBelowLimit(sprm)) {
            length = word60OperandSize(sprm);
        } else {
            length = sprmSizeCode(sprm);
        }
        if (length == 0) {
            if (sprm != 50709) {
                if (sprm != 54790 && sprm != 54792) {
                    length = buffer.readByte() & 255;
                } else {
                    length = (buffer.readShort() & 65535) - 1;
                }
            } else {
                length = buffer.readByte() & 255;
                if (length == 255) {
                    throw new IllegalStateException("Complex custom tab stops with tolerance encountered.");
                }
            }
        }
        return length;
    }

    /**
     * The second argument receives the entry's index from applyGrpprl, so 26182 counts only as the
     * first entry, while 25707 counts anywhere when inherit is set.
     */
    private boolean isNestedSprm(int sprm, int prm) {
        return (sprm == 26182 && prm == 0) || (sprm == 25707 && this.inherit);
    }

    /**
     * Fixed operand sizes for one-byte opcodes below CharClassTable's limit. A result of 0 selects
     * a length prefix, and an opcode not listed throws, which applyGrpprl does not catch.
     */
    private static int word60OperandSize(int sprm) {
        switch (sprm) {
            case 73:
                return 3;
            case 74:
                return 0;
            case 110:
                return 2;
            case 111:
                return 1;
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 93:
                return 2;
            case 64:
            case 68:
            case 79:
            case 113:
            case 116:
            case 133:
            case 179:
            case 191:
                return 0;
            case 193:
                return 5;
            case 197:
                return 12;
            default:
                throw new IllegalStateException(StringUtils2.format("Unexpected Word60 sprm {0}.", Integer.valueOf(sprm)));
        }
    }

    /**
     * (sprm & 0xE000) >> 13 keeps the top three bits, so opcode 26182 (0x6646) selects entry 3.
     */
    private static int sprmSizeCode(int sprm) {
        return sprmTypeTable[(sprm & 57344) >> 13] & 255;
    }

    final void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    /**
     * Returns true for null or empty input. It returns false when an entry is cut short or the
     * filter rejects any opcode, though entries after a rejection are still applied.
     */
    final boolean applyGrpprl(byte[] grpprl) {
        if (grpprl == null || grpprl.length == 0) {
            return true;
        }
        if (debug) {
            StringUtils2.format("{{GRPPRL: {0}}}", ArrayOps.toHexString(grpprl));
        }
        ByteSink2 sink = this.buffer.getStream();
        sink.seek(0L);
        sink.writeBytes(grpprl, 0, grpprl.length);
        sink.seek(0L);
        boolean valid = true;
        int index = 0;
        // The loop is bounded by grpprl.length, the amount just written into the reused buffer.
        while (sink.position() < grpprl.length) {
            int minimalSprmSize = FileInformationBlock.isWord95(this.wordVersion) ? 1 : 2;
            // Fewer bytes left than an opcode needs ends the call at once with false.
            if (!StreamUtil.hasBytes(this.buffer, minimalSprmSize)) {
                return false;
            }
            long start = sink.position();
            int prm = 0;
            int operandSize = 0;
            int sprm = 0;
            if (FileInformationBlock.isWord95(this.wordVersion)) {
                prm = this.buffer.readByte() & 255;
                operandSize = CharClassTable.classify(prm);
                sprm = CharClassTable.lookup(prm);
            } else {
                sprm = this.buffer.readShort() & 65535;
                // Bits 10 to 12 give operandSize, so 0x6646 yields 1.
                operandSize = (sprm & 7168) >> 10;
            }
            int operandLength = readOperandLength(this.buffer, sprm);
            if (debug) {
                byte[] sprmBytes = new byte[operandLength];
                long seek = sink.position();
                sink.read(sprmBytes, 0, sprmBytes.length);
                sink.seek(seek);
                StringUtils2.format("{0} (0x{1:X}:{2})", Integer.valueOf(sprm), Integer.valueOf(FileInformationBlock.isWord95(this.wordVersion) ? prm : sprm), Integer.valueOf(operandLength));
                ArrayOps.toHexString(sprmBytes);
            }
            // A nested entry's operand is a four-byte offset into document. Negative offsets and
            // offsets already in progress are skipped once those four bytes are read.
            if (isNestedSprm(sprm, index)) {
                int offset = this.buffer.readInt();
                if (offset >= 0 && this.activeOffsets.add(Integer.valueOf(offset))) {
                    try {
                        RecordPayload nestedData = ValueRecord.readRecord(this.document, offset);
                        if (this.nestedReader == null) {
                            this.nestedReader = new SprmReader(this.handler, this.document, this.wordVersion);
                        }
                        this.nestedReader.activeOffsets = this.activeOffsets;
                        this.nestedReader.inherit = this.inherit;
                        // If the nested record is non-empty and fully accepted, the outer buffer
                        // jumps to its end, so entries after the reference are not applied;
                        // otherwise the outer loop continues.
                        if (nestedData.getData().length != 0 && this.nestedReader.applyGrpprl(nestedData.getData())) {
                            sink.seek(grpprl.length);
                        }
                    } finally {
                        // Removing the offset afterwards lets the same record be applied again
                        // from a separate branch; only re-entry into a record already in progress
                        // is blocked.
                        this.activeOffsets.remove(Integer.valueOf(offset));
                    }
                }
            } else {
                long operandStart = sink.position();
                long operandEnd = sink.position() + operandLength;
                // The filter may read all, none or part of the operand from buffer.
                if (!this.handler.accepts(sprm, operandSize, operandLength, this.buffer)) {
                    if (debug) {
                        int sprmLegnth = (int) Math.min(operandEnd - start, grpprl.length - start);
                        StringUtils2.format("Found undocumented SPRM:{0:X} parameter length:{1}, sprm: {2}.", Integer.valueOf(sprm), Integer.valueOf(operandLength), ArrayOps.toHexRange(grpprl, (int) start, sprmLegnth));
                    }
                    valid = false;
                }
                // After the filter reads exactly the operand or none of it, the buffer moves to
                // operandEnd. A partial read throws, except for four opcodes, where the buffer
                // stays where the filter stopped.
                if (sink.position() != operandEnd && sink.position() != operandStart) {
                    if (sprm != 51825 && sprm != 50701 && sprm != 54896 && sprm != 54802) {
                        throw new IllegalStateException(StringUtils2.format("Incorrectly read SPRM:{0:X}. Expected {1}, but read {2} bytes.", Integer.valueOf(sprm), Integer.valueOf(operandLength), Long.valueOf(sink.position() - operandStart)));
                    }
                } else {
                    sink.seek(operandEnd);
                }
            }
            // index counts entries only for isNestedSprm's first-entry test.
            index++;
        }
        return valid;
    }
}
