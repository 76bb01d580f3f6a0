/*
 * Reads a formula record's token stream and builds one chart block from it. load opens the record
 * through the tab context, keeps the first and last indexes, and hands each id 5 header to
 * readBlock. readBlock gathers an index, count, version and primary or alternate byte arrays until
 * an id 0 header. createBlock picks the block kind once and caches it, so every later block in the
 * stream loads into that same object. At both levels, headers with unknown ids are skipped by
 * their declared length.
 */
package app.layout;


class RecordLoader2 {
    /**
     * Created on the first createBlock call and reused afterwards.
     */
    private ChartBlock block;
    /**
     * Added to each block's own index to give its load position.
     */
    private int baseIndex;
    private ParserConfig config;
    int firstIndex;
    int lastIndex;

    RecordLoader2(Sheet sheet, ParserConfig config, int baseIndex) {
        // The sheet is refreshed before anything is read; it is not kept.
        sheet.refresh();
        this.config = config;
        this.baseIndex = baseIndex;
    }

    private void readBlock(TokenReader argTokenReader) {
        argTokenReader.begin();
        int index = 0;
        int count = 0;
        int version = -1;
        boolean useAlternate = false;
        byte[] data = null;
        byte[] extra = null;
        byte[] alternateData = null;
        byte[] alternateExtra = null;

        while(true) {
            while(true) {
                RecordHeader2 tr = argTokenReader.nextHeader();
                switch (tr.id) {
                    case 0:
                        // With the alternate flag set, the alternate arrays replace the primary
                        // ones even when they were never read and are still null.
                        if (useAlternate) {
                            data = alternateData;
                            extra = alternateExtra;
                        }

                        ChartBlock chartBlock = this.createBlock(version, data, useAlternate);
                        if (chartBlock != null) {
                            // Example: a block index of 3 with a baseIndex of 10 loads at 13.
                            int blockIndex = index + this.baseIndex;
                            chartBlock.load(blockIndex, count, data, extra);
                        }

                        return;
                    case 1:
                        index = argTokenReader.readInt();
                        break;
                    case 2:
                        count = argTokenReader.readInt();
                        break;
                    case 3:
                        data = argTokenReader.readBytes();
                        break;
                    case 4:
                        extra = argTokenReader.readBytes();
                        break;
                    case 5:
                        version = argTokenReader.readInt();
                        break;
                    case 6:
                        alternateData = argTokenReader.readBytes();
                        break;
                    case 7:
                        alternateExtra = argTokenReader.readBytes();
                        break;
                    case 8:
                        useAlternate = argTokenReader.readBool();
                        break;
                    default:
                        argTokenReader.skip(tr.length);
                }
            }
        }
    }

    ChartBlock createBlock(int argByte, byte[] data, boolean useAlternate) {
        // Once a block exists, the arguments are ignored and the cached block is returned.
        if (this.block != null) {
            return this.block;
        } else {
            // the first data byte overrides the given version
            int version = argByte;
            if (data != null) {
                version = data[0] & 255;
            }

            // Versions 4 and above choose ArrayBlock or PlainBlock by the alternate flag. Anything
            // lower, including the default -1, gets an EmptyBlock.
            if (version >= 4) {
                if (useAlternate) {
                    this.block = new ArrayBlock(this.config);
                } else {
                    this.block = new PlainBlock(this.config);
                }
            } else if (this.block == null) {
                this.block = new EmptyBlock(this.config);
            }

            return this.block;
        }
    }

    void load(CharsetMapping charsetMapping, FormulaRecord argFormulaRecord, boolean flag) {
        if (argFormulaRecord != null) {
            // A null reader ends the load without reading anything.
            TokenReader tr = this.config.tabContext.openRecord(argFormulaRecord.id, 6002, charsetMapping, true);
            if (tr != null) {
                while(true) {
                    RecordHeader2 header = tr.nextHeader();
                    // Loops until an id 0 header. firstIndex and lastIndex keep their previous
                    // values when their headers are absent.
                    switch (header.id) {
                        case 0:
                            return;
                        case 2:
                            this.firstIndex = tr.readInt();
                            break;
                        case 4:
                            this.lastIndex = tr.readInt();
                            break;
                        case 5:
                            this.readBlock(tr);
                            break;
                        default:
                            tr.skip(header.length);
                    }
                }
            }

        }
    }
}
