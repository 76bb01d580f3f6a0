package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The Word 2003 additions to the FIB offset/length pairs (28 {@link IntPair}s, read when the
 * declared pair count reaches 164). Read and written together in declaration order.
 */
final class CounterSet {

    /**
     * initialize and accumulate must visit these fields in the same order. Adding or moving a
     * field in one but not the other shifts every later pair when read back.
     */
    IntPair hplxsdr = new IntPair();
    IntPair sttbfBkmkSdt = new IntPair();
    IntPair plcfBkfSdt = new IntPair();
    IntPair plcfBklSdt = new IntPair();
    IntPair customXForm = new IntPair();
    IntPair sttbfBkmkProt = new IntPair();
    IntPair plcfBkfProt = new IntPair();
    IntPair plcfBklProt = new IntPair();
    IntPair sttbProtUser = new IntPair();
    /** The unused slot of the block; the writer stores the saved revision author selection here. */
    IntPair revisionRange = new IntPair();
    IntPair plcfpmiOld = new IntPair();
    IntPair plcfpmiOldInline = new IntPair();
    IntPair plcfpmiNew = new IntPair();
    IntPair plcfpmiNewInline = new IntPair();
    IntPair plcflvcOld = new IntPair();
    IntPair plcflvcOldInline = new IntPair();
    IntPair plcflvcNew = new IntPair();
    IntPair plcflvcNewInline = new IntPair();
    IntPair pgdMother = new IntPair();
    IntPair bkdMother = new IntPair();
    IntPair afdMother = new IntPair();
    IntPair pgdFtnMother = new IntPair();
    IntPair bkdFtnMother = new IntPair();
    IntPair afdFtnMother = new IntPair();
    IntPair pgdEdnMother = new IntPair();
    IntPair bkdEdnMother = new IntPair();
    IntPair afdEdnMother = new IntPair();
    IntPair afd = new IntPair();

    private IntPair[] all() {
        return new IntPair[] {
            hplxsdr, sttbfBkmkSdt, plcfBkfSdt, plcfBklSdt, customXForm, sttbfBkmkProt, plcfBkfProt,
            plcfBklProt, sttbProtUser, revisionRange, plcfpmiOld, plcfpmiOldInline, plcfpmiNew,
            plcfpmiNewInline, plcflvcOld, plcflvcOldInline, plcflvcNew, plcflvcNewInline, pgdMother,
            bkdMother, afdMother, pgdFtnMother, bkdFtnMother, afdFtnMother, pgdEdnMother, bkdEdnMother,
            afdEdnMother, afd };
    }

    /**
     * True when a revision author selection was saved (its length is positive).
     */
    final boolean isFlagged() {
        return revisionRange.second > 0;
    }

    /**
     * Writes every pair in declaration order. headerValue is the 97 block's header value; the
     * 2003 block does not depend on it.
     */
    final void initialize(PrimitiveWriter writer, int headerValue) {
        for (IntPair pair : all()) {
            pair.writeTo(writer);
        }
    }

    /**
     * Reads every pair back in the order initialize wrote them.
     */
    final void accumulate(DataReader reader) {
        for (IntPair pair : all()) {
            pair.readFrom(reader);
        }
    }
}
