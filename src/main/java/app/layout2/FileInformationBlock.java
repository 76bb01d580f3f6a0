/*
 * Reads, holds and writes a file header block, which toString dumps as "FIB". Reading takes two
 * calls in order: the reading constructor runs readFib for the fixed fields and flag bits, and
 * readFibSections then reads the story lengths, the field-table positions and the optional
 * sections. Whether each optional section is present depends on the pair count cbRgFcLcb. The
 * other constructor fills in defaults for a version instead. write emits the fields in the
 * non-isWord95 order the readers use, and the story lengths back toStoryOffset and getSubdocStart.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class FileInformationBlock {
   private short pnFbpChpFirst;
   private short pnChpFirst;
   int fcMin;
   int fcMac;
   int lcbClx;
   /**
    * Story lengths in characters; toStoryOffset, getSubdocStart and the readFibSections total all
    * walk them in declaration order from ccpFtn to ccpReserved.
    */
   int ccpFtn;
   int ccpHdd;
   int ccpAtn;
   private int ccpEdn;
   int ccpTxbx;
   int ccpHdrTxbx;
   int ccpMcr;
   int ccpReserved;
   private int fcPlcfFldHdr;
   private int fcPlcfFldFtn;
   private int fcPlcfFldEdn;
   private int fcPlcfFldTxbx;
   private int fcPlcfBkmkf;
   short flagsExt;
   private int fcPlcfBkmkl;
   boolean fDot;
   private int fcPlcfPgdFtn;
   boolean fGlsy;
   private int fcPlcfSpare;
   boolean fHasPic;
   int cQuickSaves;
   boolean fEncrypted;
   boolean fWhichTblStm;
   boolean fReadOnlyRec;
   boolean fWriteReserve;
   private boolean fLoadOverride;
   private boolean fFarEast;
   boolean fObfuscated;
   int lKey;
   private byte envr;
   private boolean fMac;
   private boolean fEmptySpecial;
   private boolean fLoadOverridePage;
   private boolean fSpare;
   /**
    * Optional sections. readFibSections always reads wordSpecialInfo, and reads the other four
    * only when cbRgFcLcb reaches 108, 136, 164 and 183 in turn; write emits them in this order.
    */
   SheetSettings wordSpecialInfo = new SheetSettings();
   ListSettings listInfo = new ListSettings();
   OpBuffers bookmarkInfo = new OpBuffers();
   CounterSet revisionInfo = new CounterSet();
   LayerGroup extraInfo = new LayerGroup();
   private short wIdent;
   int nFib;
   /**
    * Count of fc/lcb pairs. It is compared unsigned against the section thresholds and multiplied
    * by 8 to find the block that follows the pairs.
    */
   private short cbRgFcLcb;
   private short lid;
   short lidFE;
   boolean fComplex;
   private boolean fExtChar;
   short nFibBack;
   private boolean fSpare2;
   private short cswNew;
   private short fcCswNew;
   private short lcbCswNew;
   private short fcClxSpare;
   private short cbClxSpare;
   private short lidExtra;
   private short nFibNew;
   private int fcPlcfFldHdrTxbx;
   private int fcPlcfFldAtn;
   private int fcPlcfFldMom;
   private int fcPlcfSed;
   private int lcbPlcfSed;
   /**
    * Set only by the reading constructor; warnIf logs through it.
    */
   private EventHandler errorHandler;

   /**
    * Version 274 gets nFib 274 and 183 pairs, so write also emits extraInfo; any other value gives
    * nFib 268 with 164 pairs. The remaining values are fixed defaults that write copies out as
    * they stand.
    */
   FileInformationBlock(int version) {
      this.wIdent = -23060;
      short fcLcbCount;
      if (version == 274) {
         this.nFib = 274;
         fcLcbCount = 183;
      } else {
         this.nFib = 268;
         fcLcbCount = 164;
      }

      this.cbRgFcLcb = fcLcbCount;
      this.lid = 24609;
      this.lidFE = 1033;
      this.fComplex = true;
      this.fExtChar = true;
      this.nFibBack = 191;
      this.fSpare2 = true;
      this.cswNew = 14;
      this.fcCswNew = 22337;
      this.lcbCswNew = 78;
      // the first four characters of "23.3.0", two per short
      this.fcClxSpare = (short)('2' | '3' << 8);
      this.cbClxSpare = (short)('.' | '3' << 8);
      this.lidExtra = 1033;
      this.nFibNew = 22;
      this.fcPlcfFldHdrTxbx = 1048575;
      this.fcPlcfFldAtn = 1048575;
      this.fcPlcfFldMom = 1048575;
      this.fcPlcfSed = 51006;
      this.lcbPlcfSed = 51006;
   }

   /**
    * Only readFib runs here; readFibSections is a separate call and needs the nFib this step
    * reads.
    */
   FileInformationBlock(DataReader reader, EventHandler errorHandler, int offset) {
      this.errorHandler = errorHandler;
      this.readFib(reader, offset);
   }

   private static boolean isWord6(int version) {
      return version < 101;
   }

   /**
    * nFib from 101 to 105 inclusive; such files take the shorter paths in readFib and
    * readFibSections.
    */
   static boolean isWord95(int version) {
      return 101 <= version && version < 106;
   }

   /**
    * Reads the fixed header fields starting at offset. The flag bytes are unpacked bit by bit: a
    * first byte of 53 (binary 00110101) sets fDot and fComplex and gives cQuickSaves 3 from the
    * high nibble.
    */
   private void readFib(DataReader reader, int offset) {
      reader.getStream().seek((long)offset);
      this.wIdent = reader.readShort();
      // Masked to unsigned so the version checks compare correctly; a raw short of -1 becomes
      // 65535.
      this.nFib = reader.readShort() & '\uffff';
      this.lid = reader.readShort();
      this.lidFE = (short) reader.readWord();
      this.flagsExt = (short) reader.readWord();
      int flagsLow = reader.readByte() & 255;
      this.fDot = (flagsLow & 1) != 0;
      this.fGlsy = (flagsLow & 2) != 0;
      this.fComplex = (flagsLow & 4) != 0;
      this.fHasPic = (flagsLow & 8) != 0;
      this.cQuickSaves = (flagsLow & 240) >> 4;
      int flagsHigh = reader.readByte() & 255;
      this.fEncrypted = (flagsHigh & 1) != 0;
      this.fWhichTblStm = (flagsHigh & 2) != 0;
      this.fReadOnlyRec = (flagsHigh & 4) != 0;
      this.fWriteReserve = (flagsHigh & 8) != 0;
      this.fExtChar = (flagsHigh & 16) != 0;
      this.fLoadOverride = (flagsHigh & 32) != 0;
      this.fFarEast = (flagsHigh & 64) != 0;
      this.fObfuscated = (flagsHigh & 128) != 0;
      this.nFibBack = reader.readShort();
      this.lKey = reader.readInt();
      this.envr = reader.readByte();
      int envFlags = reader.readByte() & 255;
      this.fMac = (envFlags & 1) != 0;
      this.fEmptySpecial = (envFlags & 2) != 0;
      this.fLoadOverridePage = (envFlags & 4) != 0;
      this.fSpare = (envFlags & 8) != 0;
      this.fSpare2 = (envFlags & 16) != 0;
      this.pnFbpChpFirst = reader.readShort();
      this.pnChpFirst = reader.readShort();
      this.fcMin = reader.readInt();
      this.fcMac = reader.readInt();
      // In the isWord95 layout lcbClx and the story lengths sit here, with unread ints skipped
      // between them; newer layouts leave the story lengths to readFibSections.
      if (isWord95(this.nFib)) {
         this.lcbClx = reader.readInt();
         reader.readInt();
         reader.readInt();
         reader.readInt();
         reader.readInt();
         this.ccpFtn = reader.readInt();
         this.ccpHdd = reader.readInt();
         this.ccpAtn = reader.readInt();
         this.ccpEdn = reader.readInt();
         this.ccpTxbx = reader.readInt();
         this.ccpHdrTxbx = reader.readInt();
         this.ccpMcr = reader.readInt();
         this.ccpReserved = reader.readInt();
         reader.readInt();
      } else {
         this.cswNew = reader.readShort();
         this.fcCswNew = reader.readShort();
         this.lcbCswNew = reader.readShort();
         this.fcClxSpare = reader.readShort();
         this.cbClxSpare = reader.readShort();
         reader.getStream().skip(18L, 1);
         this.lidExtra = (short) reader.readWord();
         this.nFibNew = reader.readShort();
         this.lcbClx = reader.readInt();
      }
   }

   /**
    * Logs message with code 10 to errorHandler only when condition holds.
    */
   private void warnIf(boolean condition, String message) {
      if (condition) {
         DiagnosticLog.logError(this.errorHandler, 10, message);
      }
   }

   /**
    * Must run after the section objects are filled, because most checks query them;
    * readFibSections calls it last in both branches. The captions check also requires fDot.
    */
   private void warnUnsupportedFeatures() {
      this.warnIf(this.fLoadOverride, "LoadOverride flag is not supported in DOC format by Aspose.Words.");
      this.warnIf(this.fFarEast, "Installation language is FarEast language.");
      this.warnIf(isWord95(this.nFib), "Document is a Word 6.0/95 document.");
      this.warnIf(this.wordSpecialInfo.hasPrinterDriver(), "Printer driver information is not supported by Aspose.Words.");
      this.warnIf(this.wordSpecialInfo.hasLastSelection(), "Last selection information is not supported by Aspose.Words.");
      this.warnIf(this.fDot && this.wordSpecialInfo.hasCaptions(), "Captions/AutoCaptions are not supported, ignored.");
      this.warnIf(this.wordSpecialInfo.hasSpellChecker(), "Spell checker information is not supported by Aspose.Words.");
      this.warnIf(this.wordSpecialInfo.hasGrammarChecker(), "Grammar checker information is not supported by Aspose.Words.");
      this.warnIf(
         this.wordSpecialInfo.hasRouteSlip(), "RouteSlip information is DOC format only feature and lost if saved to another format."
      );
      this.warnIf(this.wordSpecialInfo.hasSaveHistory(), "Word97/2000 save history is not supported by Aspose.Words.");
      this.warnIf(this.wordSpecialInfo.hasVersioning(), "Document versioning is not supported by Aspose.Words.");
      this.warnIf(this.wordSpecialInfo.hasActiveXInfo(), "Pre-Word2003 additional information for ActiveX is not supported by Aspose.Words.");
      this.warnIf(this.wordSpecialInfo.hasAutoSummary(), "Priority of a text ranges for AutoSummary is not supported, ignored.");
      this.warnIf(this.listInfo.hasThreading(), "Threading information is not supported by Aspose.Words.");
      this.warnIf(this.listInfo.hasHybridLists(), "Hybrid multilevel lists numbering formats is not supported by Aspose.Words.");
      this.warnIf(this.listInfo.hasEnvelope(), "MSO Envelope information is not supported by Aspose.Words.");
      this.warnIf(this.listInfo.hasLanguageDetect(), "Language auto-detect data is not supported by Aspose.Words.");
      this.warnIf(this.listInfo.hasGrammarOptions(), "Grammar checker options is not supported is not supported by Aspose.Words.");
      this.warnIf(this.bookmarkInfo.hasClipOps(), "Grammar checker cookies is not supported is not supported by Aspose.Words.");
      this.warnIf(this.bookmarkInfo.hasTextOps(), "Microsoft Text Framework data is not supported by Aspose.Words.");
      this.warnIf(this.bookmarkInfo.hasImageOps(), "Smart tag recognizer data is not supported by Aspose.Words.");
      this.warnIf(this.bookmarkInfo.hasPathOps(), "Repair bookmarks are not supported by Aspose.Words.");
      this.warnIf(this.bookmarkInfo.hasFontOps(), "Consistency checker bookmarks are not supported, ignored.");
      this.warnIf(this.revisionInfo.isFlagged(), "Saved revision author selection is not supported, ignored.");
   }

   /**
    * Writes readFib's fields first and then readFibSections' fields and sections, in the order
    * they are read. The nFib slot always gets 193; the stored nFib goes into the trailing block.
    */
   final void write(ByteSink2 sink) {
      PrimitiveWriter writer = new PrimitiveWriter(sink, TextEncoding.utf16Le());
      writer.writeShort(this.wIdent);
      writer.writeShort((short)193);
      writer.writeShort(this.lid);
      writer.writeLittleEndianShort(this.lidFE);
      writer.writeLittleEndianShort(this.flagsExt);
      // Packs both flag bytes into one short. Bits 0 to 3 hold the low-byte flags and bits 4 to 7
      // hold cQuickSaves masked to four bits, so 17 gives 272 & 240 = 16. Bits 8 to 12 hold the
      // first five high-byte flags in readFib's bit order.
      short flags = (short)(this.fDot ? 1 : 0);
      if (this.fGlsy) {
         flags = (short)(flags | 2);
      }

      if (this.fComplex) {
         flags = (short)(flags | 4);
      }

      if (this.fHasPic) {
         flags = (short)(flags | 8);
      }

      flags |= (short)(this.cQuickSaves << 4 & 240);
      if (this.fEncrypted) {
         flags |= 256;
      }

      if (this.fWhichTblStm) {
         flags |= 512;
      }

      if (this.fReadOnlyRec) {
         flags |= 1024;
      }

      if (this.fWriteReserve) {
         flags |= 2048;
      }

      if (this.fExtChar) {
         flags |= 4096;
      }

      writer.writeShort(flags);
      writer.writeShort(this.nFibBack);
      writer.writeLittleEndianInt(this.lKey);
      writer.writeByte(this.envr);
      // Environment flags use readFib's bit order, from fMac at bit 0 up to fSpare2 at bit 4.
      byte envFlags = (byte)(this.fMac ? 1 : 0);
      if (this.fEmptySpecial) {
         envFlags = (byte)(envFlags | 2);
      }

      if (this.fLoadOverridePage) {
         envFlags = (byte)(envFlags | 4);
      }

      if (this.fSpare) {
         envFlags = (byte)(envFlags | 8);
      }

      if (this.fSpare2) {
         envFlags = (byte)(envFlags | 16);
      }

      writer.writeByte(envFlags);
      writer.writeShort(this.pnFbpChpFirst);
      writer.writeShort(this.pnChpFirst);
      writer.writeLittleEndianInt(this.fcMin);
      writer.writeLittleEndianInt(this.fcMac);
      // Same order as readFib's non-isWord95 branch.
      writer.writeShort(this.cswNew);
      writer.writeShort(this.fcCswNew);
      writer.writeShort(this.lcbCswNew);
      writer.writeShort(this.fcClxSpare);
      writer.writeShort(this.cbClxSpare);
      // Sits in the position of the 18 bytes readFib skips between cbClxSpare and lidExtra.
      writer.computeChecksum(18, 1);
      writer.writeLittleEndianShort(this.lidExtra);
      writer.writeShort(this.nFibNew);
      writer.writeLittleEndianInt(this.lcbClx);
      // From here on, fields follow the order readFibSections reads them from offset + 68.
      writer.writeLittleEndianInt(this.fcPlcfSed);
      writer.writeLittleEndianInt(this.lcbPlcfSed);
      writer.writeLittleEndianInt(this.ccpFtn);
      writer.writeLittleEndianInt(this.ccpHdd);
      writer.writeLittleEndianInt(this.ccpAtn);
      writer.writeLittleEndianInt(this.ccpEdn);
      writer.writeLittleEndianInt(this.ccpTxbx);
      writer.writeLittleEndianInt(this.ccpHdrTxbx);
      writer.writeLittleEndianInt(this.ccpMcr);
      writer.writeLittleEndianInt(this.ccpReserved);
      writer.writeLittleEndianInt(this.fcPlcfFldMom);
      writer.writeLittleEndianInt(this.fcPlcfFldHdr);
      writer.writeLittleEndianInt(this.fcPlcfFldFtn);
      writer.writeLittleEndianInt(this.fcPlcfFldAtn);
      writer.writeLittleEndianInt(this.fcPlcfFldEdn);
      writer.writeLittleEndianInt(this.fcPlcfFldTxbx);
      writer.writeLittleEndianInt(this.fcPlcfFldHdrTxbx);
      writer.writeLittleEndianInt(this.fcPlcfBkmkf);
      writer.writeLittleEndianInt(this.fcPlcfBkmkl);
      writer.writeLittleEndianInt(this.fcPlcfPgdFtn);
      writer.writeLittleEndianInt(this.fcPlcfSpare);
      // The count is written as stored, while extraInfo below depends on nFib being 274. The
      // constructor pairs 274 with 183 pairs, the count at which readFibSections reads extraInfo.
      writer.writeShort(this.cbRgFcLcb);
      writer.getStream().flush();
      this.wordSpecialInfo.write(writer);
      this.listInfo.write(writer);
      writer.getStream().flush();
      this.bookmarkInfo.flushTo(writer);
      writer.getStream().flush();
      this.revisionInfo.initialize(writer, this.wordSpecialInfo.headerTable.first);
      writer.getStream().flush();
      if (this.nFib == 274) {
         this.extraInfo.applyVisitor(writer);
      }

      writer.getStream().flush();
      // Trailing block that readFibSections looks for after the pairs: the count 2, then nFib,
      // then 0 in the slot it reads back as cQuickSaves.
      writer.writeShort((short)2);
      writer.writeShort((short)this.nFib);
      writer.writeShort((short)0);
   }

   /**
    * The length of the main text. The story lengths are read one int later than the names say:
    * ccpFtn holds the main text length (ccpText), ccpHdd the footnotes and so on (toStoryOffset
    * counts them in that order).
    */
   final int getMainTextLength() {
      return this.ccpFtn;
   }

   /** The length of all stories after the main text (notes, headers, comments, text boxes). */
   final int getSubdocumentLength() {
      return this.ccpHdd + this.ccpAtn + this.ccpEdn + this.ccpTxbx + this.ccpHdrTxbx + this.ccpMcr + this.ccpReserved;
   }

   /**
    * Converts a document-wide character position into one inside its story by subtracting each
    * story length in turn until cp falls below the current length. For example, with ccpFtn 100
    * and ccpHdd 20, cp 110 gives 10. Zero-length stories are passed over, a negative cp comes back
    * unchanged, and a cp past all eight lengths throws, reporting the remaining count.
    */
   final int toStoryOffset(int cp) {
      if (cp < this.ccpFtn) {
         return cp;
      } else {
         cp -= this.ccpFtn;
         if (cp < this.ccpHdd) {
            return cp;
         } else {
            cp -= this.ccpHdd;
            if (cp < this.ccpAtn) {
               return cp;
            } else {
               cp -= this.ccpAtn;
               if (cp < this.ccpEdn) {
                  return cp;
               } else {
                  cp -= this.ccpEdn;
                  if (cp < this.ccpTxbx) {
                     return cp;
                  } else {
                     cp -= this.ccpTxbx;
                     if (cp < this.ccpHdrTxbx) {
                        return cp;
                     } else {
                        cp -= this.ccpHdrTxbx;
                        if (cp < this.ccpMcr) {
                           return cp;
                        } else {
                           cp -= this.ccpMcr;
                           if (cp < this.ccpReserved) {
                              return cp;
                           } else {
                              throw new IllegalStateException(
                                 StringUtils2.format("Attempted to aim {0} characters past the end of the text. ", cp)
                              );
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Second reading pass, which needs readFib first: nFib picks the layout, and fcMac and fExtChar
    * feed the length check below.
    */
   final void readFibSections(DataReader reader, int offset) {
      if (isWord95(this.nFib)) {
         // For isWord95 files the field-table positions are read with readWord after the head of
         // wordSpecialInfo; the first word read is discarded.
         reader.getStream().seek((long)(offset + 88));
         this.wordSpecialInfo.readHead(reader);
         reader.readWord();
         this.fcPlcfFldHdr = reader.readWord();
         this.fcPlcfFldEdn = reader.readWord();
         this.fcPlcfFldFtn = reader.readWord();
         this.fcPlcfFldTxbx = reader.readWord();
         this.wordSpecialInfo.readTail(reader);
         this.warnUnsupportedFeatures();
      } else {
         // Fields from offset + 68 onward are read in the order write emits them after lcbClx.
         reader.getStream().seek((long)(offset + 68));
         this.fcPlcfSed = reader.readInt();
         this.lcbPlcfSed = reader.readInt();
         this.ccpFtn = reader.readInt();
         this.ccpHdd = reader.readInt();
         this.ccpAtn = reader.readInt();
         this.ccpEdn = reader.readInt();
         this.ccpTxbx = reader.readInt();
         this.ccpHdrTxbx = reader.readInt();
         this.ccpMcr = reader.readInt();
         this.ccpReserved = reader.readInt();
         this.fcPlcfFldMom = reader.readInt();
         this.fcPlcfFldHdr = reader.readInt();
         this.fcPlcfFldFtn = reader.readInt();
         this.fcPlcfFldAtn = reader.readInt();
         this.fcPlcfFldEdn = reader.readInt();
         this.fcPlcfFldTxbx = reader.readInt();
         this.fcPlcfFldHdrTxbx = reader.readInt();
         this.fcPlcfBkmkf = reader.readInt();
         this.fcPlcfBkmkl = reader.readInt();
         this.fcPlcfPgdFtn = reader.readInt();
         this.fcPlcfSpare = reader.readInt();
         this.cbRgFcLcb = reader.readShort();
         // Kept so the seek below can step over all the pairs.
         int fcLcbStart = (int)reader.getStream().position();
         this.wordSpecialInfo.read(reader);
         reader.getStream().position();
         // Each later section is read only when the stored pair count covers it. A file with 108
         // pairs gets listInfo and leaves the other three sections at their defaults.
         if ((this.cbRgFcLcb & '\uffff') >= 108) {
            this.listInfo.read(reader);
         }

         if ((this.cbRgFcLcb & '\uffff') >= 136) {
            this.bookmarkInfo.writeTo(reader);
         }

         if ((this.cbRgFcLcb & '\uffff') >= 164) {
            this.revisionInfo.accumulate(reader);
         }

         if ((this.cbRgFcLcb & '\uffff') >= 183) {
            this.extraInfo.applyStyle(reader);
         }

         if ((this.cbRgFcLcb & '\uffff') >= 108) {
            // the block after the fc/lcb pairs may carry a newer nFib
            reader.getStream().seek((long)(fcLcbStart + (this.cbRgFcLcb & '\uffff') * 8));
            // A count of at least 2 means both nFib and cQuickSaves follow. nFib is raised to 217
            // if it is lower, so 200 becomes 217.
            if ((reader.readShort() & '\uffff') >= 2) {
               reader.getStream().position();
               this.nFib = reader.readShort() & '\uffff';
               if (this.nFib < 217) {
                  this.nFib = 217;
               }

               this.cQuickSaves = reader.readShort() & '\uffff';
            }
         }

         // Bytes the stories would span: their total plus one, doubled when fExtChar is set.
         // Lengths summing to 1000 give 2002.
         int totalChars = this.ccpFtn + this.ccpHdd + this.ccpAtn + this.ccpEdn + this.ccpTxbx + this.ccpHdrTxbx + this.ccpMcr + this.ccpReserved;
         ++totalChars;
         if (this.fExtChar) {
            totalChars *= 2;
         }

         // nFib 193 files whose story lengths fall short of the text size keep all text in the first story
         int textSize = this.fcMac - 2048;
         // nFib 193 remains only when the trailing block was not read, since otherwise nFib is
         // raised to at least 217. For example, fcMac 5000 gives textSize 2952; with totalChars
         // 2002, ccpFtn becomes 2952 and every other length becomes 0.
         if (this.nFib == 193 && totalChars < textSize) {
            this.ccpFtn = textSize;
            this.ccpHdd = 0;
            this.ccpAtn = 0;
            this.ccpEdn = 0;
            this.ccpTxbx = 0;
            this.ccpHdrTxbx = 0;
            this.ccpMcr = 0;
            this.ccpReserved = 0;
         }

         this.warnUnsupportedFeatures();
      }
   }

   /**
    * Adds the lengths of the stories before subdocType to cp, and type 3 skips ccpAtn and ccpEdn
    * together. With ccpFtn 100, ccpHdd 20, ccpAtn 5 and ccpEdn 7, type 2 gives cp + 120 and type 3
    * gives cp + 132. Any type outside 0 to 6 throws.
    */
   final int getSubdocStart(int subdocType, int cp) {
      if (subdocType == 0) {
         return cp;
      } else {
         cp += this.ccpFtn;
         if (subdocType == 1) {
            return cp;
         } else {
            cp += this.ccpHdd;
            if (subdocType == 2) {
               return cp;
            } else {
               cp += this.ccpAtn;
               cp += this.ccpEdn;
               if (subdocType == 3) {
                  return cp;
               } else {
                  cp += this.ccpTxbx;
                  if (subdocType == 4) {
                     return cp;
                  } else {
                     cp += this.ccpHdrTxbx;
                     if (subdocType == 5) {
                        return cp;
                     } else {
                        cp += this.ccpMcr;
                        if (subdocType == 6) {
                           return cp;
                        } else {
                           throw new IllegalStateException("Unknown subdocument type specified.");
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The language of the document (lid); its low byte is the primary language.
    */
   final int getLid() {
      return this.lid;
   }

   /**
    * True only for nFib below 101; values in isWord95's range, 101 to 105, give false.
    */
   final boolean isPreWord97() {
      return isWord6(this.nFib);
   }

   final String getTableStreamName() {
      return this.fWhichTblStm ? "1Table" : "0Table";
   }

   @Override
   public final String toString() {
      return StringUtils3.dump(this, "FIB");
   }
}
