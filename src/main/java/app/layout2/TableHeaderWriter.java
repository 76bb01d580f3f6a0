/*
 * Writes one fixed block through the renderer: three ints followed by 36 single bytes. It takes no
 * input and keeps no state, so every call emits the same output. The order of the calls is the
 * layout, so adding, dropping or reordering a write shifts every later value.
 */
package app.layout2;

final class TableHeaderWriter extends AbstractStep2 {
  @Override
  final void execute() {

    getRenderer().writeInt(1413564248);

    getRenderer().writeInt(48);

    getRenderer().writeInt(1);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)2);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)2);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)3);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)4);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)4);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)8);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)21);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)16);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)22);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)32);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)23);


    getRenderer().writeByte((byte)1);


    getRenderer().writeByte((byte)64);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)6);


    getRenderer().writeByte((byte)2);


    // Casting -128 writes the byte with only its high bit set, the one value here above 127 when
    // read unsigned.
    getRenderer().writeByte((byte)-128);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)0);

    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)0);


    getRenderer().writeByte((byte)1);
  }
}
