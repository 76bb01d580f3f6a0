package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The fc/lcb pairs of the Word file header (the FibRgFcLcb97 block of MS-DOC): for each table of
 * the table stream its offset (first) and its length in bytes (second), in the order the file
 * stores them. A zero length means the table is not there.
 */
final class SheetSettings
{
    /** fcStshfOrig/lcbStshfOrig. */
    IntPair styleSheetBackup = new IntPair();
    /** fcStshf/lcbStshf. */
    IntPair styleSheet = new IntPair();
    /** fcPlcffndRef/lcbPlcffndRef. */
    IntPair footnoteRefs = new IntPair();
    /** fcPlcffndTxt/lcbPlcffndTxt. */
    IntPair footnoteTexts = new IntPair();
    /** fcPlcfandRef/lcbPlcfandRef. */
    IntPair commentRefs = new IntPair();
    /** fcPlcfandTxt/lcbPlcfandTxt. */
    IntPair commentTexts = new IntPair();
    /** fcPlcfSed/lcbPlcfSed. */
    IntPair sectionTable = new IntPair();
    /** fcPlcPad/lcbPlcPad. */
    IntPair outlineTable = new IntPair();
    /** fcPlcfPhe/lcbPlcfPhe. */
    IntPair paragraphHeights = new IntPair();
    /** fcSttbfGlsy/lcbSttbfGlsy. */
    IntPair glossaryNames = new IntPair();
    /** fcPlcfGlsy/lcbPlcfGlsy. */
    IntPair glossaryTable = new IntPair();
    /** fcPlcfHdd/lcbPlcfHdd. */
    IntPair headerTable = new IntPair();
    /** fcPlcfBteChpx/lcbPlcfBteChpx. */
    IntPair chpxBteOffset = new IntPair();
    /** fcPlcfBtePapx/lcbPlcfBtePapx. */
    IntPair papxBteOffset = new IntPair();
    /** fcPlcfSea/lcbPlcfSea. */
    IntPair unusedSea = new IntPair();
    /** fcSttbfFfn/lcbSttbfFfn. */
    IntPair fontRange = new IntPair();
    /** fcPlcfFldMom/lcbPlcfFldMom. */
    IntPair plcfFldMom = new IntPair();
    /** fcPlcfFldHdr/lcbPlcfFldHdr. */
    IntPair plcfFldHdr = new IntPair();
    /** fcPlcfFldFtn/lcbPlcfFldFtn. */
    IntPair plcfFldFtn = new IntPair();
    /** fcPlcfFldAtn/lcbPlcfFldAtn. */
    IntPair plcfFldAtn = new IntPair();
    /** fcPlcfFldMcr/lcbPlcfFldMcr. */
    IntPair plcfFldMcr = new IntPair();
    /** fcSttbfBkmk/lcbSttbfBkmk. */
    IntPair bookmarkNames = new IntPair();
    /** fcPlcfBkf/lcbPlcfBkf. */
    IntPair bookmarkStarts = new IntPair();
    /** fcPlcfBkl/lcbPlcfBkl. */
    IntPair bookmarkEnds = new IntPair();
    /** fcCmds/lcbCmds. */
    IntPair commands = new IntPair();
    /** fcUnused1/lcbUnused1. */
    IntPair unused1 = new IntPair();
    /** fcSttbfMcr/lcbSttbfMcr. */
    IntPair macroNames = new IntPair();
    /** fcPrDrvr/lcbPrDrvr. */
    IntPair printerDriver = new IntPair();
    /** fcPrEnvPort/lcbPrEnvPort. */
    IntPair printerPortrait = new IntPair();
    /** fcPrEnvLand/lcbPrEnvLand. */
    IntPair printerLandscape = new IntPair();
    /** fcWss/lcbWss. */
    IntPair lastSelection = new IntPair();
    /** fcDop/lcbDop. */
    IntPair documentProperties = new IntPair();
    /** fcSttbfAssoc/lcbSttbfAssoc. */
    IntPair associatedStrings = new IntPair();
    /** fcClx/lcbClx. */
    IntPair pieceTableRange = new IntPair();
    /** fcPlcfPgdFtn/lcbPlcfPgdFtn. */
    IntPair footnotePageBreaks = new IntPair();
    /** fcAutosaveSource/lcbAutosaveSource. */
    IntPair autosaveSource = new IntPair();
    /** fcGrpXstAtnOwners/lcbGrpXstAtnOwners. */
    IntPair commentAuthors = new IntPair();
    /** fcSttbfAtnBkmk/lcbSttbfAtnBkmk. */
    IntPair commentBookmarkNames = new IntPair();
    /** fcUnused2/lcbUnused2. */
    IntPair unused2 = new IntPair();
    /** fcUnused3/lcbUnused3. */
    IntPair unused3 = new IntPair();
    /** fcPlcSpaMom/lcbPlcSpaMom. */
    IntPair blockRangeMain = new IntPair();
    /** fcPlcSpaHdr/lcbPlcSpaHdr. */
    IntPair blockRangeOther = new IntPair();
    /** fcPlcfAtnBkf/lcbPlcfAtnBkf. */
    IntPair commentBookmarkStarts = new IntPair();
    /** fcPlcfAtnBkl/lcbPlcfAtnBkl. */
    IntPair commentBookmarkEnds = new IntPair();
    /** fcPms/lcbPms. */
    IntPair printMergeState = new IntPair();
    /** fcFormFldSttbs/lcbFormFldSttbs. */
    IntPair formFieldStrings = new IntPair();
    /** fcPlcfendRef/lcbPlcfendRef. */
    IntPair endnoteRefs = new IntPair();
    /** fcPlcfendTxt/lcbPlcfendTxt. */
    IntPair endnoteTexts = new IntPair();
    /** fcPlcfFldEdn/lcbPlcfFldEdn. */
    IntPair plcfFldEdn = new IntPair();
    /** fcUnused4/lcbUnused4. */
    IntPair unused4 = new IntPair();
    /** fcDggInfo/lcbDggInfo. */
    IntPair drawingData = new IntPair();
    /** fcSttbfRMark/lcbSttbfRMark. */
    IntPair revisionAuthors = new IntPair();
    /** fcSttbCaption/lcbSttbCaption. */
    IntPair captions = new IntPair();
    /** fcSttbAutoCaption/lcbSttbAutoCaption. */
    IntPair autoCaptions = new IntPair();
    /** fcPlcfWkb/lcbPlcfWkb. */
    IntPair subdocuments = new IntPair();
    /** fcPlcfSpl/lcbPlcfSpl. */
    IntPair spellingState = new IntPair();
    /** fcPlcftxbxTxt/lcbPlcftxbxTxt. */
    IntPair pairRangeMain = new IntPair();
    /** fcPlcfFldTxbx/lcbPlcfFldTxbx. */
    IntPair plcfFldTxbx = new IntPair();
    /** fcPlcfHdrtxbxTxt/lcbPlcfHdrtxbxTxt. */
    IntPair pairRangeOther = new IntPair();
    /** fcPlcffldHdrTxbx/lcbPlcffldHdrTxbx. */
    IntPair plcfFldHdrTxbx = new IntPair();
    /** fcStwUser/lcbStwUser. */
    IntPair variablesEntry = new IntPair();
    /** fcSttbTtmbd/lcbSttbTtmbd. */
    IntPair embeddedFonts = new IntPair();
    /** fcCookieData/lcbCookieData. */
    IntPair cookieData = new IntPair();
    /** fcPgdMotherOldOld/lcbPgdMotherOldOld. */
    IntPair pgdMotherOld = new IntPair();
    /** fcBkdMotherOldOld/lcbBkdMotherOldOld. */
    IntPair bkdMotherOld = new IntPair();
    /** fcPgdFtnOldOld/lcbPgdFtnOldOld. */
    IntPair pgdFtnOld = new IntPair();
    /** fcBkdFtnOldOld/lcbBkdFtnOldOld. */
    IntPair bkdFtnOld = new IntPair();
    /** fcPgdEdnOldOld/lcbPgdEdnOldOld. */
    IntPair pgdEdnOld = new IntPair();
    /** fcBkdEdnOldOld/lcbBkdEdnOldOld. */
    IntPair bkdEdnOld = new IntPair();
    /** fcSttbfIntlFld/lcbSttbfIntlFld. */
    IntPair intlFieldNames = new IntPair();
    /** fcRouteSlip/lcbRouteSlip. */
    IntPair routeSlip = new IntPair();
    /** fcSttbSavedBy/lcbSttbSavedBy. */
    IntPair savedBy = new IntPair();
    /** fcSttbFnm/lcbSttbFnm. */
    IntPair fileNames = new IntPair();
    /** fcPlfLst/lcbPlfLst. */
    IntPair listDefinitions = new IntPair();
    /** fcPlfLfo/lcbPlfLfo. */
    IntPair listOverrides = new IntPair();
    /** fcPlcfTxbxBkd/lcbPlcfTxbxBkd. */
    IntPair extraRangeMain = new IntPair();
    /** fcPlcfTxbxHdrBkd/lcbPlcfTxbxHdrBkd. */
    IntPair extraRangeOther = new IntPair();
    /** fcDocUndoWord9/lcbDocUndoWord9. */
    IntPair undoData = new IntPair();
    /** fcRgbUse/lcbRgbUse. */
    IntPair rgbUse = new IntPair();
    /** fcUsp/lcbUsp. */
    IntPair usp = new IntPair();
    /** fcUskf/lcbUskf. */
    IntPair uskf = new IntPair();
    /** fcPlcupcRgbUse/lcbPlcupcRgbUse. */
    IntPair rgbUseRanges = new IntPair();
    /** fcPlcupcUsp/lcbPlcupcUsp. */
    IntPair uspRanges = new IntPair();
    /** fcSttbGlsyStyle/lcbSttbGlsyStyle. */
    IntPair glossaryStyles = new IntPair();
    /** fcPlgosl/lcbPlgosl. */
    IntPair grammarOptions = new IntPair();
    /** fcPlcocx/lcbPlcocx. */
    IntPair activeXInfo = new IntPair();
    /** fcPlcfBteLvc/lcbPlcfBteLvc. */
    IntPair lvcBte = new IntPair();
    /** The time of the last save (dwLowDateTime, dwHighDateTime). */
    IntPair modifiedTime = new IntPair();
    /** fcPlcfLvcPre10/lcbPlcfLvcPre10. */
    IntPair lvcPre10 = new IntPair();
    /**
     * Where ListLabels keeps its table of link labels in the data stream (offset, length). It has
     * no slot of its own in the FIB's pair list, so it is neither read from nor written to the
     * FIB: a loaded file starts with an empty range.
     */
    IntPair specialRange = new IntPair();
    /** fcPlcfAsumy/lcbPlcfAsumy. */
    IntPair autoSummary = new IntPair();
    /** fcPlcfGram/lcbPlcfGram. */
    IntPair grammarState = new IntPair();
    /** fcSttbListNames/lcbSttbListNames. */
    IntPair listNames = new IntPair();
    /** fcSttbfUssr/lcbSttbfUssr. */
    IntPair undoUsers = new IntPair();

    /**
     * All pairs in file order.
     */
    private IntPair[] pairs()
    {
        return new IntPair[] {
            styleSheetBackup, styleSheet, footnoteRefs, footnoteTexts,
            commentRefs, commentTexts, sectionTable, outlineTable,
            paragraphHeights, glossaryNames, glossaryTable, headerTable,
            chpxBteOffset, papxBteOffset, unusedSea, fontRange,
            plcfFldMom, plcfFldHdr, plcfFldFtn, plcfFldAtn,
            plcfFldMcr, bookmarkNames, bookmarkStarts, bookmarkEnds,
            commands, unused1, macroNames, printerDriver,
            printerPortrait, printerLandscape, lastSelection, documentProperties,
            associatedStrings, pieceTableRange, footnotePageBreaks, autosaveSource,
            commentAuthors, commentBookmarkNames, unused2, unused3,
            blockRangeMain, blockRangeOther, commentBookmarkStarts, commentBookmarkEnds,
            printMergeState, formFieldStrings, endnoteRefs, endnoteTexts,
            plcfFldEdn, unused4, drawingData, revisionAuthors,
            captions, autoCaptions, subdocuments, spellingState,
            pairRangeMain, plcfFldTxbx, pairRangeOther, plcfFldHdrTxbx,
            variablesEntry, embeddedFonts, cookieData, pgdMotherOld,
            bkdMotherOld, pgdFtnOld, bkdFtnOld, pgdEdnOld,
            bkdEdnOld, intlFieldNames, routeSlip, savedBy,
            fileNames, listDefinitions, listOverrides, extraRangeMain,
            extraRangeOther, undoData, rgbUse, usp,
            uskf, rgbUseRanges, uspRanges, glossaryStyles,
            grammarOptions, activeXInfo, lvcBte, modifiedTime,
            lvcPre10, autoSummary, grammarState, listNames,
            undoUsers
        };
    }

    /**
     * Reads the 93 pairs of the Word 97 and later layout.
     */
    void read(DataReader reader)
    {
        for (IntPair pair : pairs())
        {
            pair.readFrom(reader);
        }
    }

    /**
     * Writes the 93 pairs in the order read expects.
     */
    void write(PrimitiveWriter writer)
    {
        for (IntPair pair : pairs())
        {
            pair.writeTo(writer);
        }
    }

    /**
     * Word 95 layout: the pairs from the original style sheet up to the font table
     * (StshfOrig .. SttbfFfn), which come first in both layouts.
     */
    void readHead(DataReader reader)
    {
        IntPair[] all = pairs();
        for (int i = 0; i <= 15; i++)
        {
            all[i].readFrom(reader);
        }
    }

    /**
     * Word 95 layout: the pairs after the field tables, from the bookmark names up to the piece
     * table (SttbfBkmk .. Clx), in the same order as the later layout.
     */
    void readTail(DataReader reader)
    {
        IntPair[] all = pairs();
        for (int i = 21; i <= 33; i++)
        {
            all[i].readFrom(reader);
        }
    }

    /**
     * Sets the offset of the empty tables Word stores between the section table and the header
     * table (PlcPad, PlcfPhe, SttbfGlsy, PlcfGlsy) to the given table stream position; their
     * lengths stay 0.
     */
    void setFileOffset(int position)
    {
        outlineTable.first = position;
        paragraphHeights.first = position;
        glossaryNames.first = position;
        glossaryTable.first = position;
    }

    boolean hasPrinterDriver()
    {
        return printerDriver.second != 0;
    }

    boolean hasLastSelection()
    {
        return lastSelection.second != 0;
    }

    boolean hasCaptions()
    {
        return captions.second != 0 || autoCaptions.second != 0;
    }

    boolean hasSpellChecker()
    {
        return spellingState.second != 0;
    }

    boolean hasGrammarChecker()
    {
        return grammarState.second != 0;
    }

    boolean hasRouteSlip()
    {
        return routeSlip.second != 0;
    }

    boolean hasSaveHistory()
    {
        return savedBy.second != 0;
    }

    /**
     * Taken from the Word 2000 undo data (DocUndoWord9), where versions leave their trace.
     */
    boolean hasVersioning()
    {
        return undoData.second != 0;
    }

    boolean hasActiveXInfo()
    {
        return activeXInfo.second != 0;
    }

    boolean hasAutoSummary()
    {
        return autoSummary.second != 0;
    }
}
