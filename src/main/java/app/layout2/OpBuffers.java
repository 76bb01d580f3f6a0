/*
 * Groups twenty-eight IntPair fields that are all created together in the constructor. flushTo
 * writes every pair to a PrimitiveWriter and writeTo fills every pair back from a DataReader, and
 * both go through the fields in the same fixed order, so data written by one lines up field for
 * field with the other. The has* predicates look only at the second value of selected pairs and
 * report true as soon as any one of those values is above zero.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * Holds a fixed set of {@link IntPair} counters that are written and read
 * together in declaration order.
 */
final class OpBuffers {

    /**
     * counterA and counterO are private, so only this class reaches them; counterO is still read
     * by hasFontOps and takes part in both write and read.
     */
    private IntPair counterA;
    /** The HTML division table (fcPlcfPgp/lcbPlcfPgp) that ShapeStyleWriter2 writes. */
    IntPair OpB;
    IntPair counterC;
    IntPair counterD;
    /** The extra comment records (date and parent of each comment), 18 bytes each. */
    IntPair commentAuthorsExtra;
    IntPair counterF;
    /** Smart tag (factoid) bookmark names with their type ids. */
    IntPair factoidInfos;
    /** Where the smart tag ranges start. */
    IntPair smartTagLinks;
    IntPair counterI;
    /** Where the smart tag ranges end. */
    IntPair factoidLinks;
    /** The smart tag types, property strings and properties. */
    IntPair factoidTables;
    IntPair counterL;
    IntPair counterM;
    IntPair counterN;
    private IntPair counterO;
    IntPair counterP;
    IntPair counterQ;
    IntPair counterR;
    IntPair counterS;
    IntPair counterT;
    IntPair OpU;
    IntPair OpV;
    IntPair OpW;
    IntPair OpX;
    IntPair counterY;
    IntPair OpZ;
    IntPair OpCapA;
    IntPair OpCapB;

    /**
     * Checks three pairs; with counterM.second 0, counterN.second 3 and counterO.second 0 the
     * result is true, and it is false only when all three are zero or negative.
     */
    final boolean hasFontOps() {
        return counterM.second > 0 || counterN.second > 0 || counterO.second > 0;
    }

    final boolean hasPathOps() {
        return counterP.second > 0 || counterQ.second > 0 || counterR.second > 0;
    }

    final boolean hasImageOps() {
        return counterY.second > 0;
    }

    final boolean hasTextOps() {
        return counterD.second > 0 || counterC.second > 0;
    }

    final boolean hasClipOps() {
        return counterI.second > 0;
    }

    /**
     * Every pair is created here because the predicates, flushTo and writeTo dereference the
     * fields without null checks; a field added to the class must also be created here.
     */
    OpBuffers() {
        counterA = new IntPair();
        OpB = new IntPair();
        counterC = new IntPair();
        counterD = new IntPair();
        commentAuthorsExtra = new IntPair();
        counterF = new IntPair();
        factoidInfos = new IntPair();
        smartTagLinks = new IntPair();
        counterI = new IntPair();
        factoidLinks = new IntPair();
        factoidTables = new IntPair();
        counterL = new IntPair();
        counterM = new IntPair();
        counterN = new IntPair();
        counterO = new IntPair();
        counterP = new IntPair();
        counterQ = new IntPair();
        counterR = new IntPair();
        counterS = new IntPair();
        counterT = new IntPair();
        OpU = new IntPair();
        OpV = new IntPair();
        OpW = new IntPair();
        OpX = new IntPair();
        counterY = new IntPair();
        OpZ = new IntPair();
        OpCapA = new IntPair();
        OpCapB = new IntPair();
    }

    /**
     * Writes every counter to the writer in declaration order.
     */
    final void flushTo(PrimitiveWriter writer) {
        // This order is the layout of the written data; any field inserted, removed or moved here
        // must be changed in the same place in writeTo, or every later pair is read into the wrong
        // field.
        counterA.writeTo(writer);
        OpB.writeTo(writer);
        counterC.writeTo(writer);
        counterD.writeTo(writer);
        commentAuthorsExtra.writeTo(writer);
        counterF.writeTo(writer);
        factoidInfos.writeTo(writer);
        smartTagLinks.writeTo(writer);
        counterI.writeTo(writer);
        factoidLinks.writeTo(writer);
        factoidTables.writeTo(writer);
        counterL.writeTo(writer);
        counterM.writeTo(writer);
        counterN.writeTo(writer);
        counterO.writeTo(writer);
        counterP.writeTo(writer);
        counterQ.writeTo(writer);
        counterR.writeTo(writer);
        counterS.writeTo(writer);
        counterT.writeTo(writer);
        OpU.writeTo(writer);
        OpV.writeTo(writer);
        OpW.writeTo(writer);
        OpX.writeTo(writer);
        counterY.writeTo(writer);
        OpZ.writeTo(writer);
        OpCapA.writeTo(writer);
        OpCapB.writeTo(writer);
    }

    /**
     * Reads every counter back from the reader in declaration order.
     */
    final void writeTo(DataReader reader) {
        // Reads the pairs in exactly the order flushTo writes them, so a round trip restores each
        // field.
        counterA.readFrom(reader);
        OpB.readFrom(reader);
        counterC.readFrom(reader);
        counterD.readFrom(reader);
        commentAuthorsExtra.readFrom(reader);
        counterF.readFrom(reader);
        factoidInfos.readFrom(reader);
        smartTagLinks.readFrom(reader);
        counterI.readFrom(reader);
        factoidLinks.readFrom(reader);
        factoidTables.readFrom(reader);
        counterL.readFrom(reader);
        counterM.readFrom(reader);
        counterN.readFrom(reader);
        counterO.readFrom(reader);
        counterP.readFrom(reader);
        counterQ.readFrom(reader);
        counterR.readFrom(reader);
        counterS.readFrom(reader);
        counterT.readFrom(reader);
        OpU.readFrom(reader);
        OpV.readFrom(reader);
        OpW.readFrom(reader);
        OpX.readFrom(reader);
        counterY.readFrom(reader);
        OpZ.readFrom(reader);
        OpCapA.readFrom(reader);
        OpCapB.readFrom(reader);
    }
}
