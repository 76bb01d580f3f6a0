package app.layout;

import app.layout.common.util.ByteEncoder;
import app.layout.common.util.collection.ListUtil;
import app.layout.common.util.stream.ByteBuffer2;
import app.text.codec.ByteCodec;
import app.text.codec.Geometry;
import app.font.cff.ImageSize;
import java.io.IOException;

/**
 * Reads records from a record stream.
 *
 * <p>The record currently read is held in {@link #recordData}, with its type in
 * {@link #recordType} and its length in {@link #recordLength}.</p>
 */
class BiffRecordReader extends BaseRecordReader {
    int flags;

    private final Context2 context;

    boolean hasDefault;
    final boolean continueAllowed;
    final SheetModel2 workbook;

    private final byte[] shortBuf = new byte[2];

    /** Buffer for the record currently being processed. */
    protected byte[] recordData;

    /** Type of the current record. */
    protected int recordType;
    /** Declared length of the current record payload. */
    protected int recordLength;

    CompoundFile compoundFile;

    private int position;
    Sheet sheet;
    int maxLevel;

    /** Row count still to be stored for the current sheet. */
    private int pendingRows;

    /**
     * Parses the drawing records of a part.
     *
     * <p>Picture store entries become {@link PictureRecord} objects with their image
     * payloads when the flags ask to keep them, the drawing group record fills the
     * drawing group data, and any other record is copied as raw bytes into the chunk list.</p>
     */
    private void parseEscherChildren(RecordStream stream, PartBuilder part) throws IOException {
        int continued, recVer, recInst, recType, recLen;
        readRecord(stream, 0);
        boolean isBSE = part.getKind() == 1;
        int base = isBSE ? 14 : 0;
        int len = ByteEncoder.getInt(recordData, base + 4);
        int start = base + 8;
        boolean keep = (this.flags & 0x18000000) != 0;

        int pos = start;

        while (len > 0) {
            if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                // the record header is split over two records
                byte[] tmp = new byte[8];
                int l = (recordLength&0xFFFF) - pos;
                System.arraycopy(recordData, pos, tmp, 0, l);
                if (advanceRecord(stream, isBSE, false)) {
                    return;
                }
                System.arraycopy(recordData, base, tmp, l, 8-l);
                recVer = (short) ((ByteEncoder.getShort(tmp, 0) & 0xffff) >> 4);
                recInst = (byte) (tmp[0] & 0xff & 0xf);
                recType = ByteEncoder.getShort(tmp, 2);
                recLen = ByteEncoder.getInt(tmp, 4);

                pos = start - l;
            } else {
                if (pos == (recordLength&0xFFFF)) {
                    if (advanceRecord(stream, isBSE, false)) {
                        return;
                    }
                    pos = base;
                }

                recVer = (short) ((ByteEncoder.getShort(recordData, pos) & 0xffff) >> 4);
                recInst = (byte) (recordData[pos] & 0xff & 0xf);
                recType = ByteEncoder.getShort(recordData, pos+2);
                recLen = ByteEncoder.getInt(recordData, pos+4);
                pos += 8;
            }
            len -= 8+recLen;
            switch (recType) {
                case 61446: {
                    // drawing group record followed by its id clusters
                    DrawingGroupData group = part.getDrawingGroup();
                    DrawingGroupHeader header = group.getHeader();
                    header.maxShapeId = ByteEncoder.getInt(recordData, pos);
                    int clusterCount = ByteEncoder.getInt(recordData, pos+4) - 1;
                    header.savedShapeCount = ByteEncoder.getInt(recordData, pos+8);
                    header.savedDrawingCount = ByteEncoder.getInt(recordData, pos+12);
                    pos += 16;
                    for (int i = 0; i < clusterCount; i++) {
                        IdCluster cluster = new IdCluster();
                        ListUtil.add(group.getClusters(), cluster);
                        if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                            byte[] tmp = new byte[8];
                            int l = (recordLength&0xFFFF) - pos;
                            System.arraycopy(recordData, pos, tmp, 0, l);
                            if (advanceRecord(stream, isBSE, false)) {
                                return;
                            }
                            System.arraycopy(recordData, base, tmp, l, 8-l);
                            cluster.drawingId = ByteEncoder.getInt(tmp, 0);
                            cluster.shapeCount = ByteEncoder.getInt(tmp, 4);
                            pos = base + 8-l;
                        } else {
                            if (pos == (recordLength&0xFFFF)) {
                                if (advanceRecord(stream, isBSE, false)) {
                                    return;
                                }
                                pos = base;
                            }
                            cluster.drawingId = ByteEncoder.getInt(recordData, pos);
                            cluster.shapeCount = ByteEncoder.getInt(recordData, pos+4);
                            pos += 8;
                        }
                        if (cluster.drawingId > (group.getMaxDrawingId() & 0xffff)) {
                            group.setMaxDrawingId(cluster.drawingId);
                        }
                    }
                    break;
                }
                case 61441: {
                    // picture store: its entries (61447) each describe one picture
                    continued = 1;
                    int remaining = recLen;
                    int count = recVer;
                    while (remaining != 0) {
                        int childType;
                        if (continued != 0) {

                            if (pos < (recordLength&0xFFFF) && pos+8 > (recordLength&0xFFFF)) {
                                byte[] tmp = new byte[8];
                                int l = (recordLength&0xFFFF) - pos;
                                System.arraycopy(recordData, pos, tmp, 0, l);
                                if (advanceRecord(stream, isBSE, false)) {
                                    return;
                                }
                                System.arraycopy(recordData, base, tmp, l, 8-l);

                                recVer = (short) ((ByteEncoder.getShort(tmp, 0) & 0xffff) >> 4);
                                childType = ByteEncoder.getShort(tmp, 2);
                                recLen = ByteEncoder.getInt(tmp, 4);
                                pos = base + 8-l;
                            }
                            else {
                                if (pos == (recordLength&0xFFFF)) {
                                    if (advanceRecord(stream, isBSE, false)) {
                                        return;
                                    }
                                    pos = base;
                                }

                                recVer = (short) ((ByteEncoder.getShort(recordData, pos) & 0xffff) >> 4);
                                recType = ByteEncoder.getShort(recordData, pos+2);
                                recLen = ByteEncoder.getInt(recordData, pos+4);
                                pos += 8;
                                childType = recType;
                            }
                        } else {
                            childType = recType;
                        }

                        if ((childType & 0xffff) != 61447) {
                            if (count > 0) {
                                throw new IOException("File is corrupted");
                            }
                            remaining -= recLen + 8;
                            if (recLen != 0) {
                                pos = copyRecordBytes(stream, base, pos, null, 0, recLen, true);
                                if (pos == -1) {
                                    return;
                                }
                            }
                            recType = childType;
                            continue;
                        }

                        count--;
                        if (recLen <= 38) {
                            recLen = 0x24;
                        }
                        remaining -= recLen + 8;

                        PictureRecord pictRec = null;
                        if (keep) {
                            pictRec = new PictureRecord();
                            part.getPictures().add(pictRec);
                            pictRec.formatType = (byte) recVer;
                        }

                        byte[] data = new byte[recLen];
                        pos = copyRecordBytes(stream, base, pos, data, 0, recLen, false);
                        if (pos == -1) {
                            return;
                        }

                        long picSize = ByteEncoder.getUnsignedInt(data, 20);

                        byte ext = data[33];

                        boolean imgSizeZero = true;
                        for (int i = 0; i < 16; i++) {
                            if (data[i+2] != 0) {
                                imgSizeZero = false;
                                break;
                            }
                        }

                        if (keep) {
                            KeyState header2 = pictRec.getHeader2();

                            header2.versionMajor = data[0];
                            header2.versionMinor = data[1];

                            header2.flags = ByteEncoder.getUnsignedShort(data, 18);
                            header2.sequence = ByteEncoder.getInt(data, 24);
                            header2.reserved1 = data[32];
                            header2.reserved2 = data[34];
                            header2.reserved3 = data[35];
                        }

                        int off = 0+36;
                        if (ext != 0) {
                            off += (ext & 0xFF);
                        }

                        if (recLen == 0x24) {
                            // the entry holds no picture of its own, its data follows as a separate record
                            if (imgSizeZero || (picSize & 0xFFFFFFFFL) <= 8) {
                                if (keep) {
                                    pictRec.getHeader2().uid = new byte[16];
                                }
                                recType = childType;
                                continue;
                            }

                            data = new byte[8];

                            pos = copyRecordBytes(stream, base, pos, data, 0, 8, false);
                            if (pos == -1) {
                                return;
                            }
                            recType = ByteEncoder.getShort(data, 2);
                            if ((recType & 0xffff) == 61447) {
                                recVer = (short) ((ByteEncoder.getShort(data, 0) & 0xffff) >> 4);
                                recLen = ByteEncoder.getInt(data, 4);
                                if (keep) {
                                    pictRec.getHeader2().uid = new byte[16];
                                }
                                continued = 0;
                                continue;
                            }

                            remaining -= ByteEncoder.getInt(data, 4) + 8;
                            off = 0;
                        }

                        if (off + 8 > data.length) {
                            throw new IOException("File is corrupted");
                        }

                        ImageSegment imgRec = null;
                        if (keep) {
                            imgRec = pictRec.getExtendedInfo();

                            imgRec.setSize((short) ((ByteEncoder.getShort(data, off) & 0xffff) >> 4));
                            imgRec.setMarker(ByteEncoder.getShort(data, off+2));
                        }

                        recLen = ByteEncoder.getInt(data, off+4);
                        if (recLen < 0) {
                            throw new IOException("File is corrupted");
                        }

                        int off2 = off+8;
                        if (data.length == 8) {
                            data = new byte[recLen];
                            pos = copyRecordBytes(stream, base, pos, data, 0, recLen, false);
                            if (pos == -1) {
                                return;
                            }
                            off2 = 0;
                        }

                        recLen -= data.length - off2; // bytes of the picture still to be read
                        remaining -= recLen;

                        if (keep == false) {
                            if (recLen != 0) {
                                pos = copyRecordBytes(stream, base, pos, null, 0, recLen, true);
                                if (pos == -1) {
                                    return;
                                }
                            }
                            recType = childType;
                            continued = 1;
                            continue;
                        }

                        boolean isUsePrinterCache = false;
                        boolean isOLE = false;

                        switch (recVer) {
                            case 2:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x3D4) == 1;
                                break;
                            case 3:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x216) == 1;
                                break;
                            case 4:
                                isOLE = true;
                                isUsePrinterCache = (imgRec.getSize() ^ 0x542) == 1;
                                break;
                            case 6:
                                isUsePrinterCache = (imgRec.getSize() ^ 0x6E0) == 1;
                                break;
                            case 7:
                                isUsePrinterCache = (imgRec.getSize() ^ 0x7A8) == 1;
                                break;
                        }

                        if (isOLE) {
                            off2 += 16;

                            if (isUsePrinterCache) {
                                imgRec.setExtraData(new byte[16]);
                                System.arraycopy(data, off2, imgRec.getExtraData(), 0, 16);
                                off2 += 16;
                            }

                            imgRec.length = ByteEncoder.getInt(data, off2);
                            int boundsOff = off2 + 4;
                            int frameWidth = ByteEncoder.getInt(data, boundsOff+8) - ByteEncoder.getInt(data, boundsOff);
                            int sizeOff = boundsOff + 16;
                            pictRec.width = (int) (ByteEncoder.getInt(data, sizeOff)*UnitConverter2.getDpi()/914400 + .5);
                            pictRec.height = (int) (ByteEncoder.getInt(data, sizeOff+4)*UnitConverter2.getDpi()/914400 + .5);

                            if (pictRec.formatType == 3) {
                                int width = pictRec.width;
                                if (width != 0) {
                                    pictRec.resolution = frameWidth*96/width;
                                }
                            }
                            sizeOff += 8;
                            int tagOff = sizeOff + 4;
                            imgRec.tag = data[tagOff];
                            imgRec.flag = data[tagOff+1];
                            off2 = tagOff + 2;
                        } else {
                            if (isUsePrinterCache) {
                                imgRec.setExtraData(new byte[16]);
                                System.arraycopy(data, off2, imgRec.getExtraData(), 0, 16);
                                off2 += 16;
                            }
                            imgRec.kind = data[off2+16];
                            off2 += 17;
                        }
                        if (recLen < 0 || off2 > data.length) {
                            throw new IOException("File is corrupted");
                        }
                        int tail = data.length - off2;
                        imgRec.setPayload(new byte[tail + recLen]);
                        System.arraycopy(data, off2, imgRec.getPayload(), 0, tail);

                        if (recLen != 0) {
                            pos = copyRecordBytes(stream, base, pos, imgRec.getPayload(), tail, recLen, false);
                            if (pos == -1) {
                                return;
                            }
                        }
                        byte[] uid = ByteCodec.hash(imgRec.getPayload());
                        pictRec.getHeader2().uid = uid;

                        if (isOLE == false) {
                            if (recVer != 7) {
                                try {
                                    continued = 1;
                                    int imgType = ImageUtils.detectFormat(imgRec.getPayload());
                                    ImageSize video = ImageUtils.readBounds(imgRec.getPayload(), imgType);
                                    if (imgType == 0) {
                                        int[] size = Geometry.measure(pictRec.formatType == 64, imgRec.getPayload(), UnitConverter2.getDpi());
                                        pictRec.width = size[0];
                                        pictRec.height = size[1];
                                    } else {
                                        double d = (imgType == 2 ? 0.9d : 0.5d);
                                        pictRec.width = (int) (Math.abs(video.getWidth())*UnitConverter2.getDpi()/72.0 + .5);
                                        pictRec.height = (int) (Math.abs(video.getHeight())*UnitConverter2.getDpi()/72.0 + d);
                                    }
                                } catch (Exception ex) {
                                    recType = childType;
                                    continue;
                                }
                            } else {
                                pictRec.width = ByteEncoder.getInt(imgRec.getPayload(), 4);
                                pictRec.height = ByteEncoder.getInt(imgRec.getPayload(), 8);
                                continued = 1;
                            }
                        } else {
                            continued = 1;
                        }
                        recType = childType;
                    }
                    break;
                }
                default:
                    if (recLen < 0) {
                        ErrorInfo error = new ErrorInfo(6, "The file is corrupted.");
                        context.application.getErrorLog().report(error);
                    } else {
                        byte[] bytes = new byte[8+recLen];

                        System.arraycopy(ByteEncoder.shortToBytes((short) (recVer<<4 | recInst&0xff)), 0, bytes, 0, 2);
                        System.arraycopy(ByteEncoder.intToBytes(recType), 0, bytes, 2, 2);
                        System.arraycopy(ByteEncoder.intToBytes(recLen), 0, bytes, 4, 4);
                        pos = copyRecordBytes(stream, base, pos, bytes, 8, recLen, false);
                        if (pos == -1) {
                            return;
                        }
                        ListUtil.add(part.getChunks(), bytes);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the zoom and view flags of a sheet view.
     */
    private void readShapeFlags(RecordStream stream, SheetView3 shapeFlags) {
        readRecord(stream, 15);

        if (shapeFlags.zoomLevels != null) {
            int zoom = ByteEncoder.getShort(recordData, 12) & 0xffff;
            if (zoom >= 10 && zoom <= 400) {
                shapeFlags.zoomLevels[2] = zoom;
            }
        }

        if ((recordData[14]&0xff&0x01) != 0) {
            shapeFlags.viewMode = 2;
        }

        shapeFlags.visible = (recordData[14]&0xff&0x02) != 0;

    }

    /**
     * Reads a row of entries, each with a level and a value, starting at a given id.
     */
    private void readFlagsTable(RecordStream stream) {
        readRecord(stream, 4);

        if (!seekRow(ByteEncoder.getShort(recordData, 0) & 0xffff)) {
            return;
        }
        int id = ByteEncoder.getUnsignedShort(recordData, 2);
        for (int i = 3*2; i < (recordLength&0xFFFF); i += 6) {
            if (isSelected(id)) {
                if (i+6 > (recordLength&0xFFFF)) {     //sanity
                    break;
                }
                int level = ByteEncoder.getShort(recordData, i-2) & 0xffff;
                applyEntry(level > maxLevel ? 15 : level, 6, ByteEncoder.getInt(recordData, i));
            }
            id++;
        }
    }

    /**
     * Reads the cached cell values (records 90, continued by records 60) of an external sheet.
     */
    private void readColorRecords(RecordStream stream, ExternalLink2 externalData) {
        readRecord(stream, 0x4);
        int count = ByteEncoder.getShort(recordData, 0) & 0xffff;
        SortedEntries data2 = externalData.getOrCreateCachedSheet(
                (recordLength&0xFFFF) >= 4 ? ByteEncoder.getShort(recordData, 2) & 0xffff : 0);

        if (count == 0) {
            return;
        }

        for (int k = 0; k < count; k++) {
            if (((recordType = stream.readRecordType(shortBuf)) & 0xffff) != 90
                    && (recordType & 0xffff) != 60) {
                stream.skip(-2);
                return;
            }
            readRecord(stream, 0);

            int column = recordData[1]&0xFF;
            int lastColumn = recordData[0]&0xFF;

            RecordBlock extData = data2.getRow(ByteEncoder.getShort(recordData, 2) & 0xffff);

            int basePtr = 4;
            int prevColumn = -1;

            while (column <= lastColumn) {
                if (basePtr >= recordData.length) {
                    if (((recordType = stream.readRecordType(shortBuf)) & 0xffff) != 60) {
                        stream.skip(-2);
                        break;
                    }
                    readRecord(stream, 0);
                    basePtr = 0;
                }

                byte[] prev = recordData;
                if (prev[basePtr] != 2 && basePtr+9 > prev.length) {
                    // the value continues in the next record: join both parts
                    if (((recordType = stream.readRecordType(shortBuf)) & 0xffff) != 60) {
                        stream.skip(-2);
                        break;
                    }
                    readRecord(stream, 0);
                    byte[] next = recordData;
                    recordData = new byte[next.length + prev.length - basePtr];
                    System.arraycopy(prev, basePtr, recordData, 0, prev.length - basePtr);
                    System.arraycopy(next, 0, recordData, prev.length - basePtr, next.length);
                    basePtr = 0;
                }

                byte[] cur = recordData;
                switch (cur[basePtr]) {
                    case 0:
                        basePtr += 9;
                        break;
                    case 1:
                        extData.setCell(prevColumn, column, 1, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    case 2: {
                        int valuePtr = basePtr+1;
                        extData.setCell(prevColumn, column, 2, cur, valuePtr);
                        int strLen = ByteEncoder.getShort(recordData, valuePtr) & 0xffff;
                        if (recordData[basePtr+3] != 0) {
                            basePtr += strLen*2 + 4;
                        } else {
                            basePtr += strLen + 4;
                        }
                        break;
                    }
                    case 4:
                        extData.setCell(prevColumn, column, 4, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    case 16:
                        extData.setCell(prevColumn, column, 3, cur, basePtr+1);
                        basePtr += 9;
                        break;
                    default:
                        return;
                }
                prevColumn = column;
                column++;
            }
        }
    }

    /**
     * Reads a range of cell styles and stores their values in the given map.
     */
    private void readColorMap(RecordStream stream, int[] colorMap) {
        DefaultCellStyle ncs;
        int start, end;
        if (!continueAllowed) {
            skipToRecordEnd(stream);
            return;
        }
        readRecord(stream, 4);
        start = ByteEncoder.getShort(recordData, 0);
        end = ByteEncoder.getShort(recordData, 2) & 0xffff;

        if (end < 256) {
            for (int i = start&0xffff; i <= end && i <= 255; i++) {
                ncs = Workbook.getStyles().get(i);
                ncs.parse(recordData);
                if ((ncs.getLevel()&0xff) > (Workbook.getMaxLevel()&0xff)) {
                    Workbook.setMaxLevel(ncs.getLevel());
                }
                colorMap[i] = ncs.getValue();
            }
        } else {
            Workbook.getStyles().getDefault().parse(recordData);
            ncs = Workbook.getStyles().getDefault();
            int i = start&0xffff;
            ncs.setIndex(i);
            for (; i <= 255; i++) {
                colorMap[i] = Workbook.getStyles().getDefault().getValue();
            }
        }
    }

    /**
     * Reads a single entry with a level and a value for a row and id.
     */
    private void readGeometryRecord(RecordStream stream) {
        final int GEOMETRY_SIZE = 8;
        int rnum,type,id,sz;
        readRecord(stream, GEOMETRY_SIZE);
        rnum = ByteEncoder.getShort(recordData, 0) & 0xffff;
        if (!seekRow(rnum)) {
            return;
        }
        id = recordData[2] & 0xff;
        if (!isSelected(id)) {
            return;
        }
        type = ByteEncoder.getShort(recordData, 4) & 0xffff;

        if (type > maxLevel) {
            type = 15;
        }

        sz = (int) ((recordLength&0xFFFF) >= 10 ? ByteEncoder.getInt(recordData, 6) : 0xffff & ByteEncoder.getShort(recordData, 6));
        applyValue(type, sz);
    }

    /**
     * Finishes the current sheet: stores the pending row count, scales its shapes,
     * sets the default scale and links its objects to their counterparts.
     */
    private void flushPending(boolean pagebreak) {
        if ((this.sheet.getShapeGroup() == null || this.sheet.getShapeList().getCount() != 0)
                && this.pendingRows != 0) {
            int smallestRow = this.sheet.rowData.getFirst().getPosition().getRow()&0xffff;
            workbook.getLayout().getRowTable().setRowCount(smallestRow, this.pendingRows);
        }
        this.pendingRows = 0;
        scaleShapes(this.sheet.getShapeGroup());
        if (!pagebreak) {
            int page = this.sheet.getScale();
            if (page == 0 || page == 1) {
                this.sheet.setScale(100);
            }
        }
        AbstractItemList objList = this.sheet.objects;
        if (objList != null && objList.getCount() > 0 && this.sheet.objectMap != null) {
            for (MethodInfo obj : (Iterable<MethodInfo>) this.sheet.objects) {
                ByteUtils video = sheet.objectMap.find(obj.key);
                if (video != null) {
                    obj.subset = video;
                    video.owner = obj;
                }
            }
        }
    }

    /**
     * Collects the following continuation records into the data of the text object.
     */
    private void readAllChunks(RecordStream stream, TagNode textObj) {
        ByteBuffer2 tmp = new ByteBuffer2();
        while (nextContinueRecord(stream, true)) {
            prependRecordHeader(stream, recordType&0xffff);
            tmp.write(recordData, 0, recordData.length);

            if (textObj.getKind() == 2) {
                readStringRecord(textObj);
            }

        }
        tmp.flush();
        textObj.data = tmp.toByteArray();
    }

}
