package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The fc/lcb pairs a binary document adds from Word 2000 on (the 15 pairs after the Word 97
 * ones): table character cache, reply threading, message id, list template codes, mail
 * envelope, language auto-detect, framesets, grammar options, grammar cookies and the page and
 * break descriptors of the old layout. read and write visit them in the same order.
 */
final class ListSettings {
    private IntPair tableCharacters = new IntPair();
    private IntPair threading = new IntPair();
    /** The bytes the document keeps as its header data (the message id). */
    IntPair headerBytesRange = new IntPair();
    /** The list template codes (the STTB the writer appends at the end of the table stream). */
    IntPair listRange = new IntPair();
    private IntPair envelope = new IntPair();
    private IntPair languageDetect = new IntPair();
    /** The frameset records (ChartRecordIo groups and formats). */
    IntPair range = new IntPair();
    private IntPair grammarOptions = new IntPair();
    private IntPair cookiesOld = new IntPair();
    private IntPair pageMotherOld = new IntPair();
    private IntPair breakMotherOld = new IntPair();
    private IntPair pageFootnoteOld = new IntPair();
    private IntPair breakFootnoteOld = new IntPair();
    private IntPair pageEndnoteOld = new IntPair();
    private IntPair breakEndnoteOld = new IntPair();

    private IntPair[] all() {
        return new IntPair[] { tableCharacters, threading, headerBytesRange, listRange, envelope,
            languageDetect, range, grammarOptions, cookiesOld, pageMotherOld, breakMotherOld,
            pageFootnoteOld, breakFootnoteOld, pageEndnoteOld, breakEndnoteOld };
    }

    final void read(DataReader reader) {
        for (IntPair pair : all()) {
            pair.readFrom(reader);
        }
    }

    final void write(PrimitiveWriter writer) {
        for (IntPair pair : all()) {
            pair.writeTo(writer);
        }
    }

    /** Empty structures point at the given table stream offset, as Word writes them. */
    final void setEndOffset(int offset) {
        for (IntPair pair : all()) {
            if (pair.second == 0) {
                pair.first = offset;
            }
        }
    }

    final boolean hasThreading() {
        return threading.second > 0;
    }

    final boolean hasHybridLists() {
        return listRange.second > 0;
    }

    final boolean hasEnvelope() {
        return envelope.second > 0;
    }

    final boolean hasLanguageDetect() {
        return languageDetect.second > 0;
    }

    final boolean hasGrammarOptions() {
        return grammarOptions.second > 0;
    }
}
