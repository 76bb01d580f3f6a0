package app.layout;

import java.io.IOException;
import java.util.ArrayList;
import app.office.spreadsheet.core.util.ByteEncoder;
import app.office.spreadsheet.core.util.Guid;
import app.office.spreadsheet.core.util.StringUtil;
import app.office.spreadsheet.core.util.list.CollectionUtils;
import app.office.spreadsheet.core.util.stream.ByteBuffer2;
import app.office.spreadsheet.core.util.stream.ByteStream;
import app.office.spreadsheet.core.text.font.AttributeIndex;
import app.text.codec.DateTimeFormatter;

class BiffRecordReader extends BaseRecordReader
{

    private class StringRecordReader extends ForwardingListener
    {

        String decode(byte[] bytes)
        {
            if (bytes == null)
            {
                return null;
            }
            target.setInput(bytes, 0, -1);
            target.parse(this);
            return text;
        }

        @Override
        public boolean readChunk()
        {
            String current = text;
            boolean finished = true;
            String next;
            if (current != null)
            {
                next = null;
            } else
            {
                target.skip(1);
                TextParser parser = target;
                finished = false;
                next = parser.readString(false);
            }
            text = next;
            return finished;
        }

        private String text;

        StringRecordReader()
        {
            super(new ByteDecoder());
        }
    }

    private void readEntry(RecordStream stream)
    {
        while (true)
        {
            int type = stream.readShort(shortBuf);
            recordType = type;
            // 2162 and 2168 are the two record types handled by readEntryRecord
            if ((type & 0xffff) != 2162 && (type & 0xffff) != 2168)
            {
                stream.skip(-2);
                return;
            }
            readEntryRecord(stream);
        }
    }

    private void addFontRecord(byte[] bytes)
    {
        FontInfo font = new FontInfo(workbook, null, false);
        readFont(font, bytes);
        // font index 4 is never used, so indexes above 3 are shifted by one
        font.setIndex(workbook.getFonts().getCount() > 3 ? workbook.getFonts().getCount() + 1 : workbook.getFonts().getCount());
        workbook.getFonts().add(font);
    }

    private byte[] readJoinedRecord(RecordStream stream)
    {
        readRecord(stream, 0);
        byte[] joined = data;
        while (true)
        {
            int type = stream.readShort(shortBuf);
            recordType = type;
            byte[] merged;
            if ((type & 0xffff) == 2165)
            {
                // continuation with a 12 byte header
                readRecord(stream, 0);
                merged = new byte[joined.length + (recordLength & 0xffff) - 12];
                System.arraycopy(joined, 0, merged, 0, joined.length);
                System.arraycopy(data, 12, merged, joined.length, (0xffff & recordLength) - 12);
            } else
            {
                if ((type & 0xffff) != 2066)
                {
                    stream.skip(-2);
                    return joined;
                }
                // continuation with a 4 byte header
                readRecord(stream, 0);
                merged = new byte[joined.length + (recordLength & 0xffff) - 4];
                System.arraycopy(joined, 0, merged, 0, joined.length);
                System.arraycopy(data, 4, merged, joined.length, (0xffff & recordLength) - 4);
            }
            joined = merged;
        }
    }

    @Override
    protected Object readColorValue(byte[] bytes)
    {
        int high = (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff) << 16;
        return bytes[5] & 0xff | high;
    }

    void readBorder(BorderLine border, byte[] bytes, int offset)
    {
        boolean[] autoFlags = {false};
        border.color = readColor(bytes, offset, autoFlags);
        boolean isAutomatic = autoFlags[0];
        border.applyStyle(LineStyleMapper.fromCode(data[offset + 8] & 0xff));
    }

    void handleFilePass(RecordStream stream)
    {
        readRecord(stream, 5);
        int failed = 1;
        isEncrypted = true;
        byte[] bytes = data;
        if (bytes[0] == 0 && bytes[1] == 0)
        {
            verifyPassword(stream, 2);
            return;
        }
        byte version = bytes[4];
        String missingPasswordMessage = "Please provide password for the Workbook file.";
        if (version == 1)
        {
            context.getSettings().setEncryptionType(1);
            byte[] rc4Key = new byte[16];
            byte[] saltData1 = new byte[16];
            byte[] verifierHash = new byte[16];
            System.arraycopy(data, 6, rc4Key, 0, 16);
            System.arraycopy(data, 22, saltData1, 0, 16);
            System.arraycopy(data, 38, verifierHash, 0, 16);
            ColorSet rc4 = new ColorSet();
            String pwd = context.getSettings().getPassword();
            if (StringUtil.isNullOrEmpty(pwd))
            {
                pwd = "VelvetSweatshop";
            }
            if (!rc4.verify(pwd, rc4Key, saltData1, verifierHash))
            {
                if (!"VelvetSweatshop".equals(pwd))
                {
                    rc4 = new ColorSet();
                    if (rc4.verify("VelvetSweatshop", rc4Key, saltData1, verifierHash))
                    {
                        failed = 0;
                    }
                }
                if (failed != 0)
                {
                    throw new FormatException(8, !StringUtil.isNullOrEmpty(context.getSettings().getPassword()) ? "Invalid password." : missingPasswordMessage);
                }
            }
            copyPreviewStreams(stream.source, oleStorage, rc4);
        } else
        {
            int dataLen = ByteEncoder.readInt(bytes, 10);
            if (dataLen < 34 || !fitsInRecord(data, 46, dataLen - 34) || !fitsInRecord(data, dataLen + 14, 4))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            long providerType = ByteEncoder.readUnsignedInt(data, 22);
            long algIdHash = ByteEncoder.readUnsignedInt(data, 26);
            long algIdKey = ByteEncoder.readUnsignedInt(data, 30);
            long keyLength = ByteEncoder.readUnsignedInt(data, 34);
            String algIdHashValue = Codec.utf16().decode(data, 46, dataLen - 34);
            context.getSettings().setEncryptionType(3);
            LoadSettings settings = context.getSettings();
            int keySize = (int) (algIdKey & 0xffffffffL);
            settings.setKeySize(keySize);
            int providerOffset = dataLen + 14;
            int saltLength = ByteEncoder.readInt(data, providerOffset);
            int saltOffset = providerOffset + 4;
            if (!fitsInRecord(data, saltOffset, saltLength) || !fitsInRecord(data, saltOffset + saltLength, saltLength)
                    || !fitsInRecord(data, saltOffset + saltLength + saltLength, 4))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            byte[] saltData = new byte[saltLength];
            byte[] encryptedVerifier = new byte[saltLength];
            System.arraycopy(data, saltOffset, saltData, 0, saltLength);
            int verifierOffset = saltOffset + saltLength;
            System.arraycopy(data, verifierOffset, encryptedVerifier, 0, saltLength);
            int hashOffset = verifierOffset + saltLength;
            int hashDataLen = ByteEncoder.readInt(data, hashOffset);
            if (!fitsInRecord(data, hashOffset + 4, hashDataLen))
            {
                throw new FormatException(18, "The file is corrupted.");
            }
            byte[] verifierHash = new byte[hashDataLen];
            System.arraycopy(data, hashOffset + 4, verifierHash, 0, hashDataLen);
            try
            {
                String pwd;
                if (StringUtil.isNullOrEmpty(context.getSettings().getPassword()))
                {
                    pwd = "VelvetSweatshop";
                } else
                {
                    pwd = context.getSettings().getPassword();
                }
                ArrayFormula arrayFormula = new ArrayFormula(pwd, saltData, algIdHashValue, keyLength, 0L, algIdHash, providerType, algIdKey);
                if (!arrayFormula.verify(encryptedVerifier, verifierHash))
                {
                    if (!"VelvetSweatshop".equals(pwd))
                    {
                        new ArrayFormula("VelvetSweatshop", saltData, algIdHashValue, keyLength, 0L, algIdHash, providerType, algIdKey).verify(encryptedVerifier, verifierHash);
                    }
                    throw new FormatException(8, "Invalid password.");
                }
                copyEncryptionStreams(stream.source, oleStorage, arrayFormula);
                context.getSettings().setEncryptionType(3);
                context.getSettings().setKeySize(keySize);
            }
            catch (Exception exception)
            {
                throw new FormatException(8, !StringUtil.isNullOrEmpty(context.getSettings().getPassword()) ? "Invalid password." : missingPasswordMessage);
            }
        }
    }

    private static boolean fitsInRecord(byte[] bytes, int offset, int length)
    {
        return offset >= 0 && length >= 0 && offset <= bytes.length && length <= bytes.length - offset;
    }

    void ignoreRecord(RecordStream stream)
    {
    }

    void readRowRanges(RecordStream stream)
    {
        if (!forceRead && (flags & 0x180fffff) == 0)
        {
            skipToRecordEnd(stream);
            return;
        }
        findEmptySlot();
        readRecord(stream, 2);
        byte[] bytes = data;
        int index = 0;
        int count = ByteEncoder.readShortAsInt(bytes, 0);
        workbook.getSheetRanges().clear();
        int rangeCount = count & 0xffff;
        byte[] current = data;
        if (rangeCount * 6 + 2 > current.length)
        {
            // the ranges go on in CONTINUE records
            int fitting = (current.length - 2) / 6;
            for (int i = 0; i < fitting; i++)
            {
                byte[] record = data;
                int offset = i * 6;
                int first = ByteEncoder.readShortAsInt(record, offset + 2);
                int second = ByteEncoder.readShortAsInt(data, offset + 4);
                int third = ByteEncoder.readShortAsInt(data, offset + 6);
                workbook.getSheetRanges().add(first & 0xffff, second & 0xffff, third & 0xffff);
            }
            while (((recordType = stream.readShort(shortBuf)) & 0xffff) == 60)
            {
                readRecord(stream, 0);
                int continued = data.length / 6;
                for (int j = 0; j < continued; j++)
                {
                    byte[] record = data;
                    int offset = j * 6;
                    int first = ByteEncoder.readShortAsInt(record, offset);
                    int second = ByteEncoder.readShortAsInt(data, offset + 2);
                    int third = ByteEncoder.readShortAsInt(data, offset + 4);
                    workbook.getSheetRanges().add(first & 0xffff, second & 0xffff, third & 0xffff);
                }
            }
            stream.skip(-2);
            return;
        }
        for (; index < rangeCount; index++)
        {
            byte[] record = data;
            int offset = index * 6;
            int first = ByteEncoder.readShortAsInt(record, offset + 2);
            int second = ByteEncoder.readShortAsInt(data, offset + 4);
            int third = ByteEncoder.readShortAsInt(data, offset + 6);
            workbook.getSheetRanges().add(first & 0xffff, second & 0xffff, third & 0xffff);
        }
    }

    void readFont(FontInfo font, byte[] bytes)
    {
        int height = ByteEncoder.readShortAsInt(bytes, 0);
        if ((height & 0xffff) > 0)
        {
            font.height = height;
        }
        font.setHeightUnit(1);
        if ((bytes[2] & 0xff & 1) == 1)
        {
            font.weight = 700;
        } else
        {
            font.weight = 400;
        }
        font.setItalic((bytes[2] & 0xff & 2) != 0);
        font.setStrikeout((bytes[2] & 0xff & 8) != 0);
        int colorIndex = 0xffff & ByteEncoder.readShortAsInt(bytes, 4);
        CellColor color = font.getColor();
        if (colorIndex < 64 && colorIndex >= 0)
        {
            color.set(3, colorIndex);
        } else
        {
            color.setAutomatic(true);
        }
        font.setColor(color);
        font.setBoldWeight(ByteEncoder.readShortAsInt(bytes, 6));
        byte script = bytes[8];
        if (script != 1)
        {
            if (script == 2)
            {
                font.setSubscript(true);
            }
        } else
        {
            font.setSuperscript(true);
        }
        byte underline = bytes[10];
        if (underline != 1)
        {
            if (underline != 2)
            {
                if (underline != 33)
                {
                    if (underline != 34)
                    {
                        font.setUnderline(0);
                    } else
                    {
                        font.setUnderline(4);
                    }
                } else
                {
                    font.setUnderline(3);
                }
            } else
            {
                font.setUnderline(2);
            }
        } else
        {
            font.setUnderline(1);
        }
        int[] offsetHolder = this.cursor;
        offsetHolder[0] = 14;
        font.setName(readUnicodeString(bytes, offsetHolder));
        font.setFamily(bytes[11]);
        font.setCharset(bytes[12]);
        registerCharset(font.getCharset(), true);
        // some font names imply a bold or italic face
        int nameIndex = FONT_NAMES.indexOf(font.name);
        if (nameIndex != 0 && nameIndex != 1)
        {
            if (nameIndex == 2)
            {
                font.setItalic(true);
            }
        } else
        {
            font.weight = 700;
        }
    }

    String getSubject()
    {
        return subject;
    }

    void readConditionalFormat(FormatCondition condition)
    {
        byte kind = data[0];
        int operator = 1;
        if (kind != 1)
        {
            if (kind == 2)
            {
                condition.setConditionType(1);
            }
        } else
        {
            condition.setConditionType(0);
        }
        byte[] bytes = data;
        switch (bytes[1])
        {
            case 0:
                condition.operator = 6;
                break;
            case 1:
                condition.operator = 0;
                break;
            case 2:
                condition.operator = 7;
                break;
            case 3:
                condition.operator = operator;
                break;
            case 4:
                operator = 8;
                condition.operator = operator;
                break;
            case 5:
                condition.operator = 2;
                break;
            case 6:
                condition.operator = 4;
                break;
            case 7:
                operator = 3;
                condition.operator = operator;
                break;
            case 8:
                operator = 5;
                condition.operator = operator;
                break;
            default:
                break;
        }
        short firstLength = ByteEncoder.readShort(bytes, 2);
        int formulaOffset = readCellAttributes(data, 6, condition.getStyle(), recordLength & 0xffff);
        byte[] firstFormula = new byte[firstLength + 2];
        System.arraycopy(ByteEncoder.toBytes(firstLength), 0, firstFormula, 0, 2);
        System.arraycopy(data, formulaOffset, firstFormula, 2, firstLength);
        condition.setFirstFormula(firstFormula);
        int conditionOperator = condition.operator;
        // only these two operators take a second formula
        if (conditionOperator == 0 || conditionOperator == 7)
        {
            int secondOffset = formulaOffset + firstLength;
            short secondLength = ByteEncoder.readShort(data, 4);
            byte[] secondFormula = new byte[secondLength + 2];
            System.arraycopy(ByteEncoder.toBytes(secondLength), 0, secondFormula, 0, 2);
            System.arraycopy(data, secondOffset, secondFormula, 2, secondLength);
            condition.setSecondFormula(secondFormula);
        }
    }

    void readSheetRecords(RecordStream stream)
    {
        applyPendingRecords();
        do
        {
            readRecord(stream, 6);
            readBoundSheetRecord(stream);
        } while (((recordType = stream.readShort(shortBuf)) & 0xffff) == 133);
        stream.skip(-2);
    }

    String getTitle()
    {
        return currentKey;
    }

    void skipBlock(RecordStream stream)
        throws IOException
    {
        stream.skip((recordLength = stream.readShort(shortBuf)) & 0xffff);
    }

    int findEmptySlot()
    {
        ColumnList list = workbook.getColumnList();
        for (int i = 0; i < list.getCount(); i++)
        {
            if (list.get(i).isEmpty())
            {
                workbook.setSelfIndex(i);
                return i;
            }
        }
        Column column = new Column(1);
        workbook.setSelfIndex(list.getCount());
        list.add(column);
        return workbook.getSelfIndex();
    }

    void readBof(RecordStream stream)
    {
        if (((recordType = stream.readShort(shortBuf)) & 0xffff) != 2057)
        {
            oleStorage.isDamaged = true;
            throw new FormatException(18, "The file is corrupted.");
        }
        stream.readFully(data = new byte[recordLength = stream.readShort(shortBuf)]);
        byte[] bytes = data;
        if (bytes[1] == 6)
        {
            if ((bytes[0] & 0xff) == 128)
            {
                throw new FormatException(20, "This Excel files contains Microsoft Graph Charts.");
            }
            return;
        }
        if (bytes[1] == 5)
        {
            throw new FormatException(20, "This Excel files contains (Excel95 or earlier file format) records.");
        }
        throw new FormatException(20, "Bad Workbook file format.");
    }

    void applyBorderStyle(CellStyle style, int lineStyle, int borderIndex)
    {
        BorderLine border;
        int value;
        switch (lineStyle)
        {
            case 1:
                border = style.getBorders().get(borderIndex);
                value = 1;
                break;
            case 2:
                border = style.getBorders().get(borderIndex);
                value = 2;
                break;
            case 3:
                border = style.getBorders().get(borderIndex);
                value = 3;
                break;
            case 4:
                border = style.getBorders().get(borderIndex);
                value = 4;
                break;
            case 5:
                border = style.getBorders().get(borderIndex);
                value = 5;
                break;
            case 6:
                border = style.getBorders().get(borderIndex);
                value = 6;
                break;
            case 7:
                border = style.getBorders().get(borderIndex);
                value = 7;
                break;
            case 8:
                border = style.getBorders().get(borderIndex);
                value = 8;
                break;
            case 9:
                border = style.getBorders().get(borderIndex);
                value = 9;
                break;
            case 10:
                border = style.getBorders().get(borderIndex);
                value = 10;
                break;
            case 11:
                border = style.getBorders().get(borderIndex);
                value = 11;
                break;
            case 12:
                border = style.getBorders().get(borderIndex);
                value = 12;
                break;
            case 13:
                border = style.getBorders().get(borderIndex);
                value = 13;
                break;
            default:
                {
                    style.clearBorders();
                    return;
                }
        }
        border.setLineStyle(value);
    }

    void loadEmbeddedObjects()
    {
        for (int i = 0; i < workbook.getCount(); i++)
        {
            if (workbook.get(i).getDrawing() != null && workbook.get(i).getObjects().getCount() != 0)
            {
                for (ImageObject imageObject : (Iterable<ImageObject>) workbook.get(i).getObjects())
                {
                    int objectId = imageObject.getObjectId();
                    Workbook2 book = workbook;
                    if (objectId > book.maxObjectId)
                    {
                        book.maxObjectId = imageObject.getObjectId();
                    }
                    if (!imageObject.isEmbedded() || imageObject.isLoaded())
                    {
                        continue;
                    }
                    String storageName = "MBD" + DateTimeFormatter.toHexString(imageObject.getObjectId());
                    DirectoryStorage directoryStorage = oleStorage.getRoot().getStorage(storageName);
                    if (directoryStorage == null)
                    {
                        imageObject.setNeedsLoad(false);
                        continue;
                    }
                    imageObject.setClassId(directoryStorage.getClassId());
                    ByteBuffer2 buffer;
                    if (StructTreeRoot.isOle10Native(directoryStorage))
                    {
                        buffer = directoryStorage.getStream("\u0001Ole10Native");
                        imageObject.setOle10Native(true);
                    } else if (StructTreeRoot.isOleObject(directoryStorage))
                    {
                        buffer = null;
                        PdfObject pdfObject = StructTreeRoot.detect(null, null, directoryStorage, null);
                        imageObject.setFileType(pdfObject.getType());
                        boolean isPackage;
                        if (imageObject.getFileType() == 33)
                        {
                            if (directoryStorage.getStorage("MAPIMessage") != null)
                            {
                                Guid guid = directoryStorage.getClassId();
                                directoryStorage = directoryStorage.getStorage("MAPIMessage");
                                directoryStorage.setClassId(guid);
                            }
                            isPackage = false;
                        } else if (directoryStorage.getStream("Package") != null)
                        {
                            buffer = directoryStorage.getStream("Package");
                            if (imageObject.getFileType() == 255)
                            {
                                imageObject.setFileType(StructTreeRoot.detectPackage(buffer).getType());
                            }
                            isPackage = StructTreeRoot.isPackageType(imageObject.getFileType());
                        } else
                        {
                            if (pdfObject.getType() == 31)
                            {
                                imageObject.label = pdfObject.label;
                            }
                            isPackage = false;
                        }
                        if (!isPackage)
                        {
                            // keep the whole storage as a compound file
                            CompoundFile compoundFile = new CompoundFile(directoryStorage);
                            buffer = new ByteBuffer2();
                            compoundFile.save(buffer);
                        }
                    } else
                    {
                        buffer = directoryStorage.getStream("CONTENTS");
                        directoryStorage.remove("CONTENTS");
                    }
                    if (buffer == null)
                    {
                        continue;
                    }
                    oleStorage.getRoot().remove(storageName);
                    imageObject.setNeedsLoad(false);
                    if (imageObject.isLinked())
                    {
                        imageObject.setOleData(buffer, directoryStorage, true);
                        continue;
                    }
                    imageObject.data = buffer.toByteArray();
                }
            }
        }
    }

    void readObjectLabel(RecordStream stream)
    {
        if ((flags & 0x18000300) == 0)
        {
            skipToRecordEnd(stream);
            return;
        }
        readRecord(stream, 8);
        int objectId = ByteEncoder.readShortAsInt(data, 6) & 0xffff;
        Shape found = null;
        for (Shape shape : (Iterable<Shape>) workbook2.getShapes())
        {
            if (shape.getId() == objectId)
            {
                found = shape;
                break;
            }
        }
        if (found != null && found instanceof CommentShape)
        {
            Comment comment = ((CommentShape) found).getComment();
            comment.setRow(ByteEncoder.readShortAsInt(data, 0) & 0xffff);
            comment.setColumn(data[2] & 0xff);
            workbook2.getComments().add(comment);
            comment.setVisible(true);
            int length = ByteEncoder.readShortAsInt(data, 8) & 0xffff;
            comment.author = data[10] == 0 ? Codec.singleByte().decode(data, 11, length) : Codec.utf16().decode(data, 11, length * 2);
        }
    }

    void readWorkbook(ByteStream source) throws IOException
    {
        RecordStream stream = new RecordStream(source);
        workbook.beginLoad();
        if (!continueAllowed)
        {
            ((IndexTable) workbook.getIndexTable()).clear();
        }
        boolean failed = true;
        try
        {
            readGlobals(stream);
            EntryList entries = context.entries;
            entryCount = entries == null ? 0 : entries.getCount();
            maxLevel = workbook.getIndexTable().size() - 1;
            int selfIndex = findEmptySlot();
            for (int i = 0; i < workbook.getCount(); i++)
            {
                workbook.getSheetRanges().put(selfIndex, i, i);
            }
            resetState();
            readRecordsInOrder(stream);
            failed = false;
        }
        catch (FormatException exception)
        {
            if (exception.getCode() != 18 && exception.getCode() != 6)
            {
                throw exception;
            }
            LoadWarning warning = new LoadWarning(6, "File is corrupted");
            context.getSettings().getWarnings().add(warning);
        }
        finishLoading(failed);
        resetState();
    }

    void storeRawRecord(RecordStream stream)
    {
        if ((flags & 0x100000) != 0)
        {
            prependRecordHeader(stream, recordType & 0xffff);
            if (workbook.getExtraData().getRecords() == null)
            {
                workbook.getExtraData().setRecords(new ArrayList<>());
            }
            CollectionUtils.add(workbook.getExtraData().getRecords(), data);
        } else
        {
            skipToRecordEnd(stream);
        }
    }

    byte[] getData()
    {
        return data;
    }

    int getLength()
    {
        return recordLength;
    }

    int readCellFormat(CellStyle style, byte[] bytes)
    {
        int xfIndex = resolveXfIndex(style, ByteEncoder.readShortAsInt(bytes, 0) & 0xffff);
        applyLinkUrl(style, 0xffff & ByteEncoder.readShortAsInt(bytes, 2));
        style.setLocked((bytes[4] & 0xff & 1) != 0);
        style.setHidden((2 & (bytes[4] & 0xff)) != 0);
        if ((bytes[4] & 0xff & 8) != 0)
        {
            style.setQuotePrefix(true);
        }
        style.setCellXf((bytes[4] & 0xff & 4) == 0);
        if (!style.isCellXf())
        {
            style.parentIndex = 4095;
        } else
        {
            int low;
            byte high;
            if ((bytes[5] & 0xff) == 255)
            {
                if ((bytes[4] & 0xff & 0xf0) == 240)
                {
                    style.parentIndex = 0;
                } else
                {
                    low = (bytes[4] & 0xff & 0xf0) >> 4;
                    high = bytes[5];
                    style.parentIndex = low + ((high & 0xff) << 4);
                }
            } else
            {
                low = (bytes[4] & 0xff & 0xf0) >> 4;
                high = bytes[5];
                style.parentIndex = low + ((high & 0xff) << 4);
            }
        }
        int horizontal = bytes[6] & 0xff & 7;
        hasDefault = false;
        style.alignment = 0;
        style.alignment = (byte) ((byte) horizontal | 0);
        if (style.getFormatFlags() != 1792)
        {
            style.setModified(32768);
            hasDefault = true;
        }
        if (style.getAlignmentFlags() != 528)
        {
            style.setModified(65536);
            hasDefault = true;
        }
        if ((bytes[6] & 0xff & 8) == 0)
        {
            style.setWrapText(false);
        } else
        {
            style.setWrapText(true);
            hasDefault = true;
        }
        style.alignment = (byte) ((byte) ((bytes[6] & 0xff & 0x70) >> 4 << 3) | style.alignment);
        return xfIndex;
    }

    private ArrayList pendingRecords;

    /**
     * Font names that imply a bold or italic face.
     */
    private static final AttributeIndex FONT_NAMES = new AttributeIndex("Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva",
            "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af");

    /**
     * Data of the current record.
     */
    protected byte[] data;

    /**
     * Type of the current record.
     */
    protected int recordType;

    /**
     * Length of the current record.
     */
    protected int recordLength;

    private String subject;

    private String currentKey;

    int maxLevel;

    Worksheet workbook2;

    /**
     * Buffer for reading two byte values.
     */
    private final byte[] shortBuf = new byte[2];

    /**
     * OLE Storage.
     */
    CompoundFile oleStorage;

    private final Context2 context;
    private int rowCount;
    private int entryCount;
    private int columnCount2;

    final Workbook2 workbook;

    private boolean firstPassDone;

    /**
     * Offset holder for string reading.
     */
    int[] cursor;

    final int biffVersion;

    /**
     * Load flags.
     */
    int flags;

    final boolean continueAllowed;

    boolean hasDefault;

    private RecordHandler recordHandler;

    boolean isEncrypted;

}
