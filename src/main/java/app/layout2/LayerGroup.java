/*
 * Groups nineteen IntPair slots that are written to a PrimitiveWriter and read from a DataReader
 * in the same fixed order, A through S. The stream carries no field names, so applyVisitor and
 * applyStyle must keep that order matched. Adding or reordering a slot means changing both.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class LayerGroup {
    /**
     * These package-visible fields are all created in the constructor.
     */
    IntPair slotA,
            slotB,
            slotC,
            slotD,
            slotE,
            slotF,
            slotG,
            slotH,
            slotI,
            slotJ,
            slotK,
            slotL,
            slotM,
            slotN,
            slotO,
            slotP,
            slotQ,
            slotR,
            slotS;

    public LayerGroup() {
        slotA = new IntPair();
        slotB = new IntPair();
        slotC = new IntPair();
        slotD = new IntPair();
        slotE = new IntPair();
        slotF = new IntPair();
        slotG = new IntPair();
        slotH = new IntPair();
        slotI = new IntPair();
        slotJ = new IntPair();
        slotK = new IntPair();
        slotL = new IntPair();
        slotM = new IntPair();
        slotN = new IntPair();
        slotO = new IntPair();
        slotP = new IntPair();
        slotQ = new IntPair();
        slotR = new IntPair();
        slotS = new IntPair();
    }

    /**
     * Writes each slot in A-to-S order.
     */
    final void applyVisitor(PrimitiveWriter o) {
        slotA.writeTo(o);
        slotB.writeTo(o);
        slotC.writeTo(o);
        slotD.writeTo(o);
        slotE.writeTo(o);
        slotF.writeTo(o);
        slotG.writeTo(o);
        slotH.writeTo(o);
        slotI.writeTo(o);
        slotJ.writeTo(o);
        slotK.writeTo(o);
        slotL.writeTo(o);
        slotM.writeTo(o);
        slotN.writeTo(o);
        slotO.writeTo(o);
        slotP.writeTo(o);
        slotQ.writeTo(o);
        slotR.writeTo(o);
        slotS.writeTo(o);
    }

    /**
     * Fills the existing slot objects in place, in the same order, rather than replacing them.
     */
    final void applyStyle(DataReader buf) {
        slotA.readFrom(buf);
        slotB.readFrom(buf);
        slotC.readFrom(buf);
        slotD.readFrom(buf);
        slotE.readFrom(buf);
        slotF.readFrom(buf);
        slotG.readFrom(buf);
        slotH.readFrom(buf);
        slotI.readFrom(buf);
        slotJ.readFrom(buf);
        slotK.readFrom(buf);
        slotL.readFrom(buf);
        slotM.readFrom(buf);
        slotN.readFrom(buf);
        slotO.readFrom(buf);
        slotP.readFrom(buf);
        slotQ.readFrom(buf);
        slotR.readFrom(buf);
        slotS.readFrom(buf);
    }
}
