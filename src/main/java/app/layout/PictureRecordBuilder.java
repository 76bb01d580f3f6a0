/*
 * Encodes a ParentEntry into a variable-length record with id 463. encodeRecord sizes the buffer
 * and writes a pair of type bytes at offsets 0 and 4, chosen by the entry's kind. It then writes
 * the format index and priority at 8 and 12, a flag byte at 28, and the first four bytes of each
 * formula at 30 and 34. From offset 42 it writes the optional text, followed by both formulas in
 * full. The constructor sets only the id, so data exists only after encodeRecord runs, and each
 * call replaces it.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PictureRecordBuilder extends BaseRecord {
    PictureRecordBuilder() {
        this.sid = 463;
    }

    void encodeRecord(ParentEntry format) {
        int type = format.getKind();
        byte[] leadingBytes = format.getFormula1();
        byte[] trailingBytes = format.getFormula2();
        String name = format.getText();
        // The size is 42 fixed bytes, plus both formulas, plus room for the text: two bytes per
        // character and four more, or four alone when the text is null. A 10-byte first formula,
        // no second formula and the text "ab" give 42 + 10 + 4 + 4 = 60.
        int size = 42;
        if(leadingBytes != null) {
            size = leadingBytes.length + 42;
        }

        if(trailingBytes != null) {
            size += trailingBytes.length;
        }

        if(name != null) {
            size += name.length() * 2 + 4;
        }
        else {
            size += 4;
        }

        this.data = new byte[size];
        // Each kind sets byte 0 and byte 4, and a few also set byte 16. A kind outside 0 to 17
        // matches no case and leaves those bytes zero.
        switch(type) {
            case 0: {
                this.data[0] = 1;
                this.data[4] = 0;
                // Only kind 0 stores the operator, converted by Bytes.toCode and cut to one byte.
                this.data[16] = ((byte)Bytes.toCode(format.getOp()));
                break;
            }
            case 1: {
                this.data[0] = 2;
                this.data[4] = 0;
                break;
            }
            case 2: {
                this.data[0] = 3;
                this.data[4] = 2;
                break;
            }
            case 3: {
                this.data[0] = 4;
                this.data[4] = 3;
                break;
            }
            case 4: {
                this.data[0] = 6;
                this.data[4] = 4;
                break;
            }
            case 5: {
                this.data[0] = 5;
                this.data[4] = 5;
                // The zoom value is cut to its low byte.
                this.data[16] = ((byte)format.getViewSettings().getZoom());
                break;
            }
            case 6: {
                this.data[0] = 2;
                this.data[4] = 7;
                break;
            }
            case 7: {
                this.data[0] = 2;
                this.data[4] = 27;
                break;
            }
            // Kinds 8 to 11 all set byte 4 to 8 and differ only in byte 16, which holds 0 to 3.
            case 8: {
                this.data[0] = 2;
                this.data[4] = 8;
                this.data[16] = 0;
                break;
            }
            case 9: {
                this.data[0] = 2;
                this.data[4] = 8;
                this.data[16] = 1;
                break;
            }
            case 10: {
                this.data[0] = 2;
                this.data[4] = 8;
                this.data[16] = 2;
                break;
            }
            case 11: {
                this.data[0] = 2;
                this.data[4] = 8;
                this.data[16] = 3;
                break;
            }
            case 12: {
                this.data[0] = 2;
                this.data[4] = 9;
                break;
            }
            case 13: {
                this.data[0] = 2;
                this.data[4] = 10;
                break;
            }
            case 14: {
                this.data[0] = 2;
                this.data[4] = 11;
                break;
            }
            case 15: {
                this.data[0] = 2;
                this.data[4] = 12;
                break;
            }
            case 16: {
                // The sub type picks byte 4. A sub type outside 0 to 9 is written the same as sub
                // type 0.
                switch(format.getSubType()) {
                    case 0: {
                        this.data[0] = 2;
                        this.data[4] = 15;
                        break;
                    }
                    case 1: {
                        this.data[0] = 2;
                        this.data[4] = 17;
                        break;
                    }
                    case 2: {
                        this.data[0] = 2;
                        this.data[4] = 16;
                        break;
                    }
                    case 3: {
                        this.data[0] = 2;
                        this.data[4] = 18;
                        break;
                    }
                    case 4: {
                        this.data[0] = 2;
                        this.data[4] = 24;
                        break;
                    }
                    case 5: {
                        this.data[0] = 2;
                        this.data[4] = 19;
                        break;
                    }
                    case 6: {
                        this.data[0] = 2;
                        this.data[4] = 20;
                        break;
                    }
                    case 7: {
                        this.data[0] = 2;
                        this.data[4] = 21;
                        break;
                    }
                    case 8: {
                        this.data[0] = 2;
                        this.data[4] = 23;
                        break;
                    }
                    case 9: {
                        this.data[0] = 2;
                        this.data[4] = 22;
                        break;
                    }
                    default: {
                        this.data[0] = 2;
                        this.data[4] = 15;
                        break;
                    }
                }

                break;
            }
            case 17: {
                ParentEntry.Top10 tabContext = format.getTop10();
                // The Top10 value fills bytes 16 to 19. Its two booleans choose byte 4: top alone
                // gives 25, neither gives 26, top with percent gives 29 and percent alone gives
                // 30.
                System.arraycopy(ByteEncoder.toBytes(tabContext.value), 0, this.data, 16, 4);
                boolean primary = tabContext.top;
                boolean secondary = tabContext.percent;
                if(!primary) {
                    if(secondary) {
                        this.data[0] = 2;
                        this.data[4] = 30;
                    }
                    else {
                        this.data[0] = 2;
                        this.data[4] = 26;
                    }
                }
                else if(secondary) {
                    this.data[0] = 2;
                    this.data[4] = 29;
                }
                else {
                    this.data[0] = 2;
                    this.data[4] = 25;
                }

                break;
            }
        }

        // These writes come after the switch and run for every kind, so bytes 8 to 15 never depend
        // on which case was taken.
        System.arraycopy(ByteEncoder.toBytes(format.formatIndex), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(format.priority), 0, this.data, 12, 4);
        // Stop-if-true sets bit 2, auto zoom sets bit 8 and percent mode sets bit 16. Null view
        // settings add no bits.
        byte flags = format.isStopIfTrue() ? ((byte)2) : 0;
        if((format.getViewSettings() != null) && (format.getViewSettings().isAutoZoom())) {
            flags = ((byte)(flags | 8));
        }

        if((format.getViewSettings() != null) && (format.getViewSettings().isPercentMode())) {
            flags = ((byte)(flags | 16));
        }

        this.data[28] = flags;
        // Each formula present must be at least four bytes long. Exactly four bytes are copied
        // here, and System.arraycopy throws an IndexOutOfBoundsException for a shorter source.
        if(leadingBytes != null) {
            System.arraycopy(leadingBytes, 0, this.data, 30, 4);
        }

        if(trailingBytes != null) {
            System.arraycopy(trailingBytes, 0, this.data, 34, 4);
        }

        // The text starts at 42 and the returned offset marks where it ends. The first formula is
        // appended right after the text, then the second.
        int offset = ByteWriter.writeOptionalString(this.data, 42, name);
        if(leadingBytes != null) {
            System.arraycopy(leadingBytes, 0, this.data, offset, leadingBytes.length);
            offset += leadingBytes.length;
        }

        if(trailingBytes != null) {
            System.arraycopy(trailingBytes, 0, this.data, offset, trailingBytes.length);
            int end = offset + trailingBytes.length;
        }
    }
}
