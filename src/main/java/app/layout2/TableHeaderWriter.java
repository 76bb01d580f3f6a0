package app.layout2;

/**
 * Writes a constant header, and no state of this object changes the output.
 */
final class TableHeaderWriter extends HeaderFinder {
  @Override
  final void execute() {

    // Three ints come first, then 36 single bytes. Their order and count make up the header, so
    // any change alters every header written.
    getOutput().writeInt(1413564248);

    getOutput().writeInt(48);

    getOutput().writeInt(1);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)2);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)2);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)3);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)4);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)4);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)8);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)21);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)16);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)22);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)32);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)23);


    getOutput().writeByte((byte)1);


    getOutput().writeByte((byte)64);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)6);


    getOutput().writeByte((byte)2);


    getOutput().writeByte((byte)-128);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)0);

    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)0);


    getOutput().writeByte((byte)1);
  }
}
