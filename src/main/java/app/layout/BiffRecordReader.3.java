package app.layout;

import app.layout.clip.PackageReader;
import app.layout.TableSource;
import app.layout.util.BuilderResults;
import app.layout.util.ByteEncoder;
import app.layout.util.Guid;
import app.layout.util.StringUtil;
import app.layout.util.collection.ListUtil;
import app.layout.util.io.ByteBuffer2;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads sheet records from a record stream into document objects.
 */
class BiffRecordReader extends FontMapBase {
    final SheetModel2 sheetModel;
    /**
     * Flags selecting which optional records are read.
     */
    int flags;
    private final Context2 context;
    /**
     * A byte buffer to be used with the record input stream.
     */
    private final byte[] shortBuf = new byte[2];
    private final RecordSource recordSource;
    private ArrayList chunkList;
    Document document;
    /**
     * Maps table style ids to their index in the document's list.
     */
    private HashMap indexMap;
    /**
     * Holds the record type for the most recently read record.
     */
    protected int recordType;
    /**
     * Holds the size of the most recently read record.
     */
    protected int recordLength;
    /**
     * Holds the data for the most recently read record.
     */
    protected byte[] recordData;
    private int callCount;
    /**
     * The name of the major font specified by the theme.
     */
    private String majorFont;
    /**
     * The name of the minor font specified by the theme.
     */
    private String minorFont;

    /**
     * Reads the sheet information record and the sheet records following it.
     *
     * @param stream the input stream
     */
    private void readFileInfo(RecordStream stream) {
        this.readRecord(stream, 60);
        CellData cellData = new CellData(document);
        this.document.s4().K2(cellData);
        byte[] bytes = new byte[16];
        System.arraycopy(this.recordData, 0, bytes, 0, 16);
        cellData.l = new Guid(bytes);
        cellData.s = ByteEncoder.h(this.recordData, 16);
        cellData.p(ByteEncoder.h(this.recordData, 20));
        cellData.y(ByteEncoder.h(this.recordData, 24));
        cellData.o().b(this.recordData[28]);
        int intVal = ByteEncoder.a(this.recordData, 32);
        cellData.t((intVal & 1) != 0);
        cellData.L((intVal & 2) != 0);
        cellData.N((intVal & 4) != 0);
        cellData.P((intVal & 8) != 0);
        cellData.X((intVal & 16) != 0);
        cellData.V((intVal & 32) != 0);
        cellData.u().V0((intVal & 64) != 0);
        cellData.u().W0((intVal & 128) != 0);
        cellData.u().C1((intVal & 256) != 0);
        cellData.u().B1((intVal & 512) != 0);
        cellData.u().v1((intVal & 1024) != 0);
        cellData.E((intVal & 2048) != 0);
        cellData.G((intVal & 4096) != 0);
        cellData.q((intVal & 8192) != 0);
        cellData.w((intVal & 16384) != 0);
        cellData.R((intVal & 32768) != 0);
        cellData.T((intVal & 65536) == 0);
        cellData.J((intVal & 131072) != 0);
        cellData.I((intVal & 262144) != 0);
        cellData.k((intVal & 524288) != 0);
        cellData.n((intVal & 2097152) != 0);
        cellData.C((intVal & 33554432) != 0);
        cellData.s((intVal & 67108864) == 0 ? 0 : 1);
        if ((intVal & 134217728) != 0) cellData.s(2);
        cellData.Z((intVal & 536870912) != 0);
        cellData.p.Q0 = ByteEncoder.k(this.recordData, 36) & 0xffff;
        cellData.p.R0 = ByteEncoder.k(this.recordData, 38) & 0xffff;
        cellData.p.S0 = ByteEncoder.h(this.recordData, 40);
        cellData.p.T0 = ByteEncoder.h(this.recordData, 42);
        cellData.d_4 = ByteEncoder.m(this.recordData, 44);
        cellData.e = ByteEncoder.m(this.recordData, 52);
        if (60 < this.recordData.length) {
            cellData.f = true;
            cellData.o().w(ByteEncoder.k(this.recordData, 60));
            cellData.o().x(ByteEncoder.k(this.recordData, 62));
        }

        // \\// Read the sheet records until the closing record.
        records:
        while (true) {
            this.recordType = stream.d(this.shortBuf);
            switch (this.recordType) {
                // \\// 0x0081 - sheet option flags
                case 0x81:
                    this.readRecord(stream, 2);
                    short stateFlag = ByteEncoder.h(this.recordData, 0);
                    if ((stateFlag & 0x100) == 0) cellData.u().v1(true);
                    else cellData.u().v1(false);

                    if ((stateFlag & 0x40) == 0) cellData.D().a = false;

                    if ((stateFlag & 0x80) == 0) cellData.D().b = false;
                    break;

                // \\// 0x0083 - print setting flag
                case 0x83:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.u().V0(false);
                    } else {
                        cellData.u().V0(true);
                    }
                    break;

                // \\// 0x0084 - print setting flag
                case 0x84:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.u().W0(false);
                    } else {
                        cellData.u().W0(true);
                    }
                    break;

                // \\// 0x002A - print setting flag
                case 0x2A:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.u().C1(false);
                    } else {
                        cellData.u().C1(true);
                    }
                    break;

                // \\// 0x002B - print setting flag
                case 0x2B:
                    this.readRecord(stream, 2);
                    if (this.recordData[0] == 0 && this.recordData[1] == 0) {
                        cellData.u().B1(false);
                    } else {
                        cellData.u().B1(true);
                    }
                    break;

                // \\// 0x0026 - 0x0029 - margins; values outside 0..49 become 0.
                case 0x26:
                    this.readRecord(stream, 8);
                    double margin = ByteEncoder.m(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.u().r1(margin);
                    break;

                case 0x27:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.m(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.u().G1(margin);
                    break;

                case 0x28:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.m(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.u().I1(margin);
                    break;

                case 0x29:
                    this.readRecord(stream, 8);
                    margin = ByteEncoder.m(this.recordData, 0);
                    if (margin < 0 || margin > 49) margin = 0;
                    cellData.u().U0(margin);
                    break;

                // \\// 0x0014 - Header string
                case 0x14:
                    this.readHeaderFooter(stream, cellData.u(), true);
                    break;

                // \\// 0x0015 - Footer string
                case 0x15:
                    this.readHeaderFooter(stream, cellData.u(), false);
                    break;

                // \\// 0x001A, 0x001B - page breaks
                case 0x1A:
                    this.readPageBreaks(stream, null, cellData.A());
                    break;

                case 0x1B:
                    this.readPageBreaks(stream, cellData.x(), null);
                    break;

                // \\// 0x001D - selection
                case 0x1D:
                    this.readSelection(stream, cellData.g.d_4 != null, cellData.r());
                    break;

                // \\// 0x0041 - pane
                case 0x41:
                    if (this.readPane(stream, cellData.o())) cellData.g.d_4 = null;
                    break;

                // \\// 0x004D - printer data, possibly continued in further records
                case 0x4D:
                    this.recordLength = stream.d(this.shortBuf);
                    if ((stream.d(this.shortBuf) & 0xffff) == 0) {
                        int total = Math.max(0, (this.recordLength & 0xffff) - 2);
                        byte[] first = new byte[total];
                        stream.a(first);
                        ArrayList chunks = new ArrayList<>();
                        ListUtil.a(chunks, first);
                        while (true) {
                            int next = stream.d(this.shortBuf);
                            this.recordType = next;
                            int chunkLength;
                            if ((next & 0xffff) == 0x4D) {
                                this.recordLength = stream.d(this.shortBuf);
                                stream.d(this.shortBuf);
                                chunkLength = Math.max(0, (this.recordLength & 0xffff) - 2);
                                byte[] chunk = new byte[chunkLength];
                                stream.a(chunk);
                                ListUtil.a(chunks, chunk);
                            } else {
                                if ((next & 0xffff) != 0x3C) {
                                    // \\// Join the collected parts.
                                    stream.c(-2);
                                    int joinedLength = 0;
                                    for (int i = 0; i < chunks.size(); i++) {
                                        joinedLength += ((byte[]) chunks.get(i)).length;
                                    }
                                    byte[] printerData = new byte[joinedLength];
                                    int pos = 0;
                                    for (int i = 0; i < chunks.size(); i++) {
                                        byte[] chunk = (byte[]) chunks.get(i);
                                        System.arraycopy(chunk, 0, printerData, pos, chunk.length);
                                        pos += chunk.length;
                                    }
                                    cellData.u().E1(printerData);
                                    continue records;
                                }
                                this.readRecord(stream, 0);
                                ListUtil.a(chunks, this.recordData);
                                chunkLength = this.recordLength & 0xffff;
                            }
                            total += chunkLength;
                        }
                    }
                    stream.c((this.recordLength & 0xffff) - 2);
                    break;

                // \\// 0x009D - Filter data
                case 0x9D:
                    this.readRecord(stream, 0);
                    String filterName = "Z_" + StringUtil.k(BuilderResults.a(cellData.l), "-", "_") + "_.wvu.FilterData";
                    ColumnRange table = this.sheetModel.V3().O2(filterName, this.document.T2());
                    if (table != null) cellData.l().g(table.B());
                    break;

                // \\// 0x009E - filter
                case 0x9E:
                    this.readRecord(stream, 0);
                    this.readCellRecord(0, cellData.l());
                    break;

                // \\// 0x00A0 - ratio of two values, set in percent
                case 0xA0:
                    this.readRecord(stream, 4);
                    cellData.p((ByteEncoder.k(this.recordData, 0) & 0xffff) * 100
                            / (ByteEncoder.k(this.recordData, 2) & 0xffff));
                    break;

                // \\// 0x00A1 - Print Setup
                case 0xA1:
                    if ((this.flags & 0x10000) == 0) {
                        this.skipToRecordEnd(stream);
                        break;
                    }

                    this.readRecord(stream, 2);
                    cellData.u().k(this.recordData);
                    if (((this.recordType = stream.d(this.shortBuf)) & 0xffff) == 0x089C) {
                        this.readHeaderFooterExt(cellData.u(), stream, cellData.l.R());
                    } else stream.c(-2);
                    break;

                // \\// 0x01AB - last record of the sheet
                case 0x1AB:
                    stream.c((this.recordLength = stream.d(this.shortBuf)) & 0xffff);
                    return;

                case 0x862:
                    this.readSheetExtension(stream, cellData);
                    break;

                case 0x866:
                    this.readPageSetupExtension(stream, cellData.u());
                    break;

                case 0x88B:
                    this.readLayoutView(stream, cellData.g);
                    break;

                default:
                    // \\// Skip unknown records.
                    stream.c((this.recordLength = stream.d(this.shortBuf)) & 0xffff);
            }
        }
    }

    private void applyTheme(RecordStream stream) {
        if ((this.flags & 0x100000) == 0) {
            this.skipToRecordEnd(stream);
            return;
        }

        boolean decompress = false;
        this.readRecord(stream, 0x00);
        int implicitTheme = 0;
        if ((this.recordLength & 0xFFFF) >= 16) {
            implicitTheme = ByteEncoder.a(this.recordData, 12);
            this.context.t1().d_4 = implicitTheme;
        }

        // \\// Load the theme records and join the contents.
        ByteBuffer2 buf = new ByteBuffer2();
        buf.write(this.recordData, 16, (this.recordLength & 0xffff) - 16);
        while (((this.recordType = stream.d(this.shortBuf)) & 0xFFFF) == 0x087F) {
            this.readRecord(stream, 0x00);
            buf.write(this.recordData, 12, (this.recordLength & 0xffff) - 12);
        }
        stream.c(-2);

        // \\// Attempt to parse the theme.
        byte[] xml = null;
        try {
            if (buf.m() != 0L) {
                buf.s0(0L);
                xml = PackageReader.g(TableSource.y0(buf), "theme/theme/theme1.xml", false);

                if (xml != null) decompress = true;
            } else if (implicitTheme == 0x1E542) {
                xml = TextDecoder.B().i(BufferedSource.R());
                this.context.t1().e = true;
                decompress = true;
            }
            if (xml == null) return;

            // \\// Parse the theme.
            ThemeApplier themeParser = new ThemeApplier(this.context.t1());
            themeParser.c(xml, decompress);

            // \\// Apply the theme font names to the fonts of the cell styles.
            if (this.chunkList == null) {
                initCodePage();
                if (this.majorFont != null || this.minorFont != null) {
                    for (Object aList : (Registry) this.sheetModel.L2()) {
                        if (aList == null) continue;
                        Brush font = ((CellStyle2) aList).J0();
                        if (font == null) continue;

                        if (font.S() == 1) {
                            if (this.majorFont == null) continue;
                            font.y(this.majorFont);
                        } else if (font.S() == 2) {
                            if (this.minorFont == null) continue;
                            font.y(this.minorFont);
                        }
                    }

                    this.sheetModel.e3();
                }
            }
        } catch (Exception e) {
        }
    }

    static void addCellRange(SheetList sheetList, byte[] b) {
        int start = ByteEncoder.k(b, 0) & 0xffff;
        int end = ByteEncoder.k(b, 2) & 0xffff;
        int r1 = b[4] & 0xff;
        int r2 = b[6] & 0xff;
        int row1, row2;
        if (r2 < r1) {
            row1 = r2;
            row2 = r1;
        } else {
            row1 = r1;
            row2 = r2;
        }
        int col1, col2;
        if (end < start) {
            col1 = end;
            col2 = start;
        } else {
            col1 = start;
            col2 = end;
        }
        int offset;
        int numBytes;
        int size;
        String caption = null;
        String image = "";
        byte[] flags = new byte[4];
        System.arraycopy(b, 28, flags, 0, 4);
        offset = 32;

        if ((flags[0] & 0xff & 0x10) != 0) {
            size = ByteEncoder.a(b, offset);
            numBytes = size + size - 2;
            caption = TextDecoder.D().g(b, offset + 4, numBytes);
            offset += 4 + numBytes + 2;
        }

        if ((flags[0] & 0xff & 0x80) != 0) {
            size = ByteEncoder.a(b, offset);
            offset += 4 + size + size;
        }

        if ((flags[0] & 0xff & 0x01) == 0) {
            if (offset < b.length) {
                size = ByteEncoder.a(b, offset);
                if (size > 0) {
                    numBytes = size + size - 2;
                    if (numBytes + offset + 4 > b.length) return;
                    image = TextDecoder.D().g(b, offset + 4, numBytes);
                }
            }
        } else {
            boolean ansi = (flags[1] & 0xff & 1) != 0;
            boolean unicode = false;
            if (!ansi) {
                if (b[offset] == 3 && b[offset + 1] == 3) {
                    int[] io = {offset};
                    image = readFilePath(b, io);
                    offset = io[0];
                    unicode = true;
                } else offset += 16;
            }
            if (!unicode) {
                size = ByteEncoder.a(b, offset);
                offset += 4;
                numBytes = size - 2;
                if (ansi) numBytes += size;
                if (numBytes + offset > b.length) numBytes = b.length - offset;
                image = TextDecoder.D().g(b, offset, numBytes);
                int sep = image.indexOf(0);
                if (sep != -1) image = image.substring(0, sep + 0);
                offset += numBytes + 2;
            }

            // \\// Append the location after a '#'.
            if ((flags[0] & 0xff & 0x08) != 0) {
                numBytes = ByteEncoder.a(b, offset);
                if (offset + 4 + (numBytes * 2) <= b.length) {
                    image += "#" + TextDecoder.D().g(b, offset + 4, (numBytes - 1) * 2);
                }
            }
        }
        int i = sheetList.K2(col1, row1, (col2 - col1 + 1), (row2 - row1 + 1), image, false, 0);

        if (!StringUtil.r(caption)) sheetList.get(i).f(caption);
    }

    private void readTableStyle(RecordStream stream) {
        if ((this.flags & 0x800) == 0) {
            this.skipToRecordEnd(stream);
            return;
        }

        int pos = 26;
        this.readRecord(stream, 0x1a);

        ItemList list = this.document.K2();
        int index = list.S2();
        CellRow item = list.get(index);

        int styleElements = ByteEncoder.k(this.recordData, pos - 14) & 0xffff;
        item.e = (this.recordData[pos - 12] & 0xff & 0x01) != 0;
        int fx = (ByteEncoder.k(this.recordData, pos - 12) & 0xffff) >> 1;
        this.indexMap.put(fx, index);

        // \\// Set the ranges
        int count = ByteEncoder.k(this.recordData, pos - 2) & 0xffff;
        int records = ((this.recordLength & 0xffff) - (pos - 2) - 2) / 8;
        count = Math.min(count, records);
        for (int i = 0; i < count; i++) {
            Bounds bounds = new Bounds();
            bounds.Q0 = ByteEncoder.k(this.recordData, pos) & 0xffff;
            bounds.R0 = ByteEncoder.k(this.recordData, pos + 2) & 0xffff;
            bounds.S0 = ByteEncoder.k(this.recordData, pos + 4) & 0xffff;
            bounds.T0 = ByteEncoder.k(this.recordData, pos + 6) & 0xffff;
            item.d_4.d(bounds);
            pos += 8;
        }

        // \\// Read the table style elements.
        for (int k = 0; k < styleElements; k++) {
            if (((this.recordType = stream.d(this.shortBuf)) & 0xffff) != 0x087A) {
                stream.c(-2);
                return;
            }
            ParentEntry element = new ParentEntry(item);
            item.p(element);
            readCellFormat(stream, element);
        }
    }

    private void readShapeList(RecordStream stream) {
        stream.c(-2);

        if ((this.flags & 0x2000) == 0) {
            while (advanceRecord(stream, false))
                this.skipToRecordEnd(stream);
            return;
        }

        ItemRef object = null;
        int shapeCount = 1;
        while (advanceRecord(stream, false)) {
            switch (this.recordType) {

                case 0xD5:
                    this.readRecord(stream, 0);
                    ItemRef lastShape = new ArrayUtil2(
                            this.sheetModel.f3());
                    object = lastShape;
                    this.sheetModel.f3().S2(lastShape);
                    lastShape.S0 = (ByteEncoder.k(this.recordData, 0) & 0xffff);
                    if (lastShape.S0 > this.sheetModel.f3().S0) this.sheetModel.f3().S0 = lastShape.S0;
                    break;
                case 0xe3:

                    this.readRecord(stream, 0);

                    byte type = BorderStyle.p(ByteEncoder.k(this.recordData, 0) & 0xFFFF);
                    Codec codec = Codec.a(object, type);
                    object.W0 = codec;

                    switch (type) {
                        case 0x01:

                            readRecordLoop(stream, (CommentNode) codec);
                            break;

                        case 0x02:

                            ((TagNode) codec).a = shapeCount;
                            this.readAllChunks(stream, (TagNode) codec);
                            shapeCount++;
                            break;

                        case 0x04:

                            this.readSheetBlock(stream, (ExternalBookBlock) codec);
                            break;

                        case 0x08:

                            this.readAllChunks(stream, (TagNode) codec);
                            break;
                    }
            }
        }
    }

}
