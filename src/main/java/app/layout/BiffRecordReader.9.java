package app.layout;

import app.layout.support.common.BuilderResults;
import app.layout.support.common.ByteEncoder;
import app.layout.support.common.collect.ListUtil2;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 逐条读取并解析记录。
 */
class BiffRecordReader extends BaseRecordReader {
    int maxLevel;
    private String bookName;
    private String partKey;
    protected int recordType;
    protected int recordLength;
    protected byte[] rand;
    HashMap nameMap;
    private ArrayList chunkBuf;
    private ArrayList groupList;
    private int rowCursor;
    private int colCursor;
    /** 2 字节记录头缓冲 */
    private final byte[] lenBuf = new byte[2];
    /** 传引用用的单元素数组 */
    int[] refSlot;
    private int subCount;
    private PivotSet pivotSet;
    private int fontSkipBytes;
    private HashMap visited;
    int bookFlags;

    /**
     * 读取主值与次值及其类型，返回读取之后的偏移。
     */
    private int readCellValue(int dataOff, ColorRef ref) {
        int off = dataOff + 24;
        boolean isD9 = false;
        boolean isNull = false;
        ValueCell vp = null;

        try {
            vp = new ValueCell(ByteEncoder.readUShort(rand, dataOff + 0) & 0xffff);
            vp.flags = ByteEncoder.readUShort(rand, dataOff + 2);
            int ro = dataOff + 4;
            switch (rand[ro]) {
                case 0:
                    // 不填充值
                    isD9 = true;
                    break;
                case 2:
                    vp.primary = NumberCodec.decode(rand, ro + 2);
                    break;
                case 4:
                    vp.primary = ByteEncoder.readDouble(rand, ro+2);
                    break;
                case 6: // STRING
                    int rl = rand[ro+6] & 0xff;
                    refSlot[0] = off;
                    String rs = readStringWithOffset(rand, refSlot, rl);
                    off = refSlot[0];
                    vp.primary = rs;
                    break;
                case 8: // BOOLEAN / 错误值
                    if (rand[ro+3] == 1) {
                        switch(rand[ro+2]) {
                            case 0:vp.primary = "#NULL!"; break;
                            case 7:vp.primary = "#DIV/0!"; break;
                            case 15:vp.primary = "#VALUE!"; break;
                            case 36:vp.primary = "#NUM!"; break;
                            case 29:vp.primary = "#NAME?"; break;
                            case 23:vp.primary = "#REF!"; break;
                            case 42:vp.primary = "#N/A"; break;
                        }
                    } else {
                        vp.primary = rand[ro+2] == 1;
                    }
                    break;
                case 12:
                    vp.kind = 2;
                    isNull = true;
                    break;
                case 13:
                    vp.kind = 4;
                    isNull = true;
                    break;
                default:
                    break;
            }

            if (!isD9 && !isNull)
                switch (rand[ro+1]) {
                    case 0:
                        vp.kind = (byte) 6;
                        break;
                    case 1:
                        vp.kind = (byte) 1;
                        break;
                    case 2:
                        vp.kind = (byte) 2;
                        break;
                    case 3:
                        vp.kind = (byte) 0;
                        break;
                    case 4:
                        vp.kind = (byte) 3;
                        break;
                    case 5:
                        vp.kind = (byte) 4;
                        break;
                    case 6:
                        vp.kind = (byte) 5;
                        break;
                }

            isD9 = false;
            isNull = false;
            ro += 10;

            switch (rand[ro]) {
                case 0:
                    // 不填充值
                    isD9 = true;
                    break;
                case 2:
                    vp.secondary = NumberCodec.decode(rand, ro + 2);
                    break;
                case 4:
                    vp.secondary = ByteEncoder.readDouble(rand, ro+2);
                    break;
                case 6: // STRING
                    int rl = rand[ro+6] & 0xff;
                    refSlot[0] = off;
                    String rs = readStringWithOffset(rand, refSlot, rl);
                    off = refSlot[0];
                    vp.secondary = rs;
                    break;
                case 8: // BOOLEAN / 错误值
                    if (rand[ro+3] == 1) {
                        switch(rand[ro+2]) {
                            case 0:vp.secondary = "#NULL!"; break;
                            case 7:vp.secondary = "#DIV/0!"; break;
                            case 15:vp.secondary = "#VALUE!"; break;
                            case 36:vp.secondary = "#NUM!"; break;
                            case 29:vp.secondary = "#NAME?"; break;
                            case 23:vp.secondary = "#REF!"; break;
                            case 42:vp.secondary = "#N/A"; break;
                        }
                    } else {
                        vp.secondary = rand[ro+2] == 1;
                    }
                    break;
                case 12:
                    vp.secondaryKind = 2;
                    isNull = true;
                    break;
                case 13:
                    vp.secondaryKind = 4;
                    isNull = true;
                    break;
                default:
                    break;
            }

            if (!isD9 && !isNull)
                switch (rand[ro+1]) {
                    case 0:
                        vp.secondaryKind = (byte) 6;
                        break;
                    case 1:
                        vp.secondaryKind = (byte) 1;
                        break;
                    case 2:
                        vp.secondaryKind = (byte) 2;
                        break;
                    case 3:
                        vp.secondaryKind = (byte) 0;
                        break;
                    case 4:
                        vp.secondaryKind = (byte) 3;
                        break;
                    case 5:
                        vp.secondaryKind = (byte) 4;
                        break;
                    case 6:
                        vp.secondaryKind = (byte) 5;
                        break;
                }
        } finally {
            applyRecordCell(ref, vp);
        }

        return off;
    }
    private void readStyleRow(RecordStream qn, boolean includeAll, SeriesList2 srb) {
        int cur;
        if ((bookFlags & 0x180fffff) == 0) {
            skipToRecordEnd(qn);
        } else {
            readRecord(qn, 7);
            SeriesEntry pgp = new SeriesEntry(rand[0] & 0xff);
            pgp.setKind(rand[0]);
            pgp.setIndex(ByteEncoder.readUShort(rand, 1));
            pgp.setCount(ByteEncoder.readShort(rand, 3));
            pgp.setFlags(ByteEncoder.readUShort(rand, 5));
            cur = 9;

            // 每项 6 字节
            while (cur + 6 <= rand.length) {
                SlotEntry cg = new SlotEntry();
                cg.first = ByteEncoder.readUShort(rand, cur) & 65535;
                cg.second = ByteEncoder.readUShort(rand, cur + 2) & 65535;
                cg.level = rand[cur + 4] & 255;
                cg.kind = rand[cur + 5] & 255;
                ListUtil2.add(pgp.getSlots(), cg);
                cur += 6;
            }

            if ((includeAll || pgp.getKind() == 3)) {
                srb.addItem(pgp);
            }
        }
    }

    private int readPtgToken(int par, PtgSink cst) {
        int bo = par;
        switch (rand[par]) {
            case 1:
                cst.setKind(3);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 2:
                cst.setKind(2);
                bo = par + 3;
                break;
            case 3:
                cst.setKind(1);
                bo = par + 3;
                break;
            case 7:
                cst.setKind(0);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 4:
                cst.setKind(4);
                bo = readPropertyBlock(par + 1, cst);
                break;
            case 5:
                cst.setKind(5);
                bo = readPropertyBlock(par + 1, cst);
        }

        return bo;
    }

    private void loadRecordBytes(RecordStream qn, AbstractPart part) {
        readRecord(qn, 0);
        byte[] tb = new byte[rand.length - 4];
        System.arraycopy(rand, 4, tb, 0, rand.length - 4);
        part.settings.setBytes(tb);
    }

    static String readStringRecord(byte[] brr, int[] par) {
        int off = par[0];
        short len = ByteEncoder.readShort(brr, off);
        par[0] = off + 2;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; ++i) {
            appendRichText(sb, brr, par);
        }

        return BuilderResults.toText(sb);
    }
    private int readFormulaRecord(int bo, CellStyle2 tp) {
        int foc = ByteEncoder.readUShort(rand, bo) & 65535;
        int nro = bo + 2 + 2;

        if (foc == 0) {
            nro += 2;
            return nro;
        } else {
            int start = nro;
            nro = readCellAttributes(rand, nro, tp, recordLength & 65535);
            int fo = foc - (nro - start);
            if (fo == 0) {
                return nro;
            } else {
                nro += 6;
                int tl = 65535 & ByteEncoder.readUShort(rand, nro);
                FormulaCache cc = new FormulaCache();
                nro = readRecords(cc, rand, nro + 2, tl);
                cc.load(tp, bookName, partKey);
                if (start + foc == nro) {
                    return nro;
                } else {
                    return bo + 6 + foc;
                }
            }
        }
    }
    private int findRecordEnd(int dataOff, CellStyle2 cellStyle, int recordLen) {
        if (dataOff >= rand.length) return dataOff;
        int bo = dataOff;
        int nro = readCellAttributes(rand, dataOff, cellStyle, recordLength & 0xffff);
        int fo = recordLen - (nro - bo);
        if (fo == 0) return nro;
        nro += 6;
        int tl = ByteEncoder.readUShort(rand, nro) & 0xffff;
        FormulaCache cc = new FormulaCache();
        nro = readRecords(cc, rand, nro + 2, tl);
        cc.load(cellStyle, bookName, partKey);
        return nro;
    }

    private int copyRecordBytes(RecordStream qn, int nextOff, int offset, byte[] dst, int sf, int len, boolean fg) {
        int offEnd = offset + len;
        if (offEnd > (recordLength & 0xffff)) {
            int sfEnd = sf + len;
            // 跨越记录边界时逐段复制，并读入后续记录
            while (sfEnd - sf > (recordLength & 0xffff) - offset) {
                int sl = (recordLength & 0xffff) - offset;
                if (!fg) System.arraycopy(rand, offset, dst, sf, sl);
                sf += sl;
                boolean r = readBof(qn, nextOff != 0, fg);
                if (r) return -1;
                offset = nextOff;
            }
            int alen = sfEnd - sf;
            if (!fg) System.arraycopy(rand, offset, dst, sf, alen);
            offset += alen;
        } else {
            if (!fg) System.arraycopy(rand, offset, dst, sf, len);
            offset = offEnd;
        }
        return offset;
    }

    private void readSheetBlock(RecordStream qn, ExternalBookBlock bz) {
        String[] csa = null;
        int fi = 0;
        int cv = 0;
        int si = 0;
        int ci = 0;

        while(advanceRecord(qn, true)) {
            switch (recordType) {
                case 205:
                    this.readRecord(qn, 2);
                    csa[cv++] = StringUtil2.readString(rand, 0);
                    break;
                case 208:
                    this.readRecord(qn, 0);
                    bz.filters = new Filter[(int) ByteEncoder.readShort(rand, 0)];
                    bz.multiSheet = ((rand[5] & 255) & 128) != 0;
                    if (!bz.multiSheet) {
                        bz.sheetNames = new String[ByteEncoder.readShort(rand, 4)][];
                    } else {
                        bz.sheetNames = new String[1][];
                    }

                    for(int i = 0; i < bz.filters.length; ++i) {
                        bz.filters[i] = new Filter(bz, ByteEncoder.readShort(rand, 2));
                    }
                    break;
                case 210:
                    this.readRecord(qn, 0);
                    int[] fsi = new int[rand.length / 2];

                    for(int i = 0; i < fsi.length; ++i) {
                        fsi[i] = ByteEncoder.readUShort(rand, i * 2) & '\uffff';
                    }

                    bz.filters[ci].indices = fsi;
                    ++ci;
                    break;
                case 209:
                    this.readRecord(qn, 2);
                    csa = new String[ByteEncoder.readUShort(rand, 0)];
                    bz.sheetNames[si] = csa;
                    ++si;
                    cv = 0;
                    break;
                case 437:
                    this.readLabelCell(qn, bz.filters[fi].comment);
                    ++fi;
                    break;
                case 2148:
                    this.loadRecordBytes(qn, bz.part);
                    break;
                case 81:
                    this.readLabelRecord(qn, bz.filters[fi].comment);
                    ++fi;
                    break;
                case 82:
                    this.readFormulaText(qn, bz.filters[fi].comment);
                    ++fi;
            }
        }

    }

    /**
     * 读取颜色描述：色调及按类型给出的颜色值。
     */
    private ColorSpec readNumberValue(byte[] ba, int off) {
        ColorSpec nc = new ColorSpec(false);
        double tint = ByteEncoder.readShort(ba, off + 2) * 1.0D / 32767.0D;
        nc.setAmount(tint);
        int ro;
        switch (ba[off]) {
            case 0:
                nc.setDirectFlag(true);
                break;
            case 1:
                ro = ByteEncoder.readInt(ba, off + 4);
                if (ro >= 64) {
                    nc.setMode(1, ro);
                } else {
                    nc.setMode(3, ro);
                }
                break;
            case 2:
                int rgb = ((ba[off + 4] & 255) << 16) + ((ba[off + 5] & 255) << 8) + (ba[off + 6] & 255);
                nc.setMode(2, rgb);
                break;
            case 3:
                ro = ByteEncoder.readInt(ba, off + 4);
                nc.setMode(4, ro);
        }
        return nc;
    }
    private void readCellFlags(RecordStream qn, int[] wval) {
        readRecord(qn, 2);
        int lms;
        if (!seekRow(ByteEncoder.readUShort(rand, 0) & 65535)) {
            return;
        }
        int lm = rand[2] & 255;
        if (SelectionState.isActive()) {
            lms = SelectionState.index;
        } else {
            lms = -1;
        }

        for (int i = 4; i < rand.length - 2; i += 2) {
            if (isTracked(lm)) {
                int c = ByteEncoder.readUShort(rand, i) & 65535;
                int b = c > maxLevel ? 15 : c;

                boolean f2;
                if (lms < 0) {
                    f2 = b == (wval[lm] & '\uffff');
                } else {
                    f2 = lms == b;
                }

                setLevel(b);
                if (this.done) {
                    this.onMatch();
                } else if (f2) {
                    this.onMismatch();
                }
            }

            ++lm;
        }

        if (!this.done) {
            finishAt(lm - 1);
        }

    }

    private static void appendRichText(StringBuilder s, byte[] b, int[] p) {
        int off = p[0];
        int sl = ByteEncoder.readInt(b, off);
        p[0] = off + 4;

        while (sl > 0) {
            String part = StringUtil2.readStringBounded(b, p);
            sl -= part.length();
            s.append(part);
        }
    }
    
    private boolean readColumnRange(RecordStream qn, FieldInfo fi) {
        readRecord(qn, 9);
        fi.setFirst(ByteEncoder.readUShort(rand, 2));
        fi.setLast(ByteEncoder.readUShort(rand, 0));
        fi.setWidth(ByteEncoder.readUShort(rand, 4));
        fi.setHeight(ByteEncoder.readUShort(rand, 6));
        fi.setFlag(rand[8]);
        return fi.getSize() > 16383;
    }

    private void readLabelCell(RecordStream qn, CommentNode nr) {
        this.readRecord(qn, 2);
        String rs = CharsetTable.nameOf(rand[0]);
        nr.text = qualifyName(readStringAt(rand, 2), rs);
    }

    // 读取下一条记录的类型；遇到下列记录类型时回退记录头并返回 false
    private boolean advanceRecord(RecordStream qn, boolean core) {
        this.recordType = qn.readHeader(lenBuf);
        switch (recordType) {
            case 133:
            case 140:
            case 352:
            case 425:
            case 2198:
                break;
            case 213:
                if (!core) return true;
                break;
            default:
                return true;
        }

        qn.unread(-2);
        return false;
    }
    private class StringRecordReader extends ForwardingListener {
        private String value;

        StringRecordReader() {
            super(new ByteDecoder());
        }

        String decode(byte[] buf) {
            if (buf == null) {
                return null;
            } else {
                source.load(buf, 0, -1);
                source.drain(this);
                return value;
            }
        }

        @Override
        public boolean readChunk() {
            boolean hadValue = true;
            if (value != null) {
                value = null;
            } else {
                source.skip(1);
                hadValue = false;
                value = source.readText(false);
            }

            return hadValue;
        }
    }
}
