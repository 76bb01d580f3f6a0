/*
 * Numbers notes in the order they are added, labels each with a name built from its number, and
 * writes the numbers and their references as a PDF dictionary holding a Names array.
 */
package app.core;

final class NameTree {

  private int count;

  private SparseArray<String> names = new SparseArray<>();

  private static String nameOf(int id) {
    return StringUtils2.format("Note{0}", IntFormat.intToString(id));
  }

  public final boolean isEmpty() {
    return names.size() == 0;
  }

  public final void writeTo(PdfWriter out) {
    out.write("<<");
    out.write("/Names [");
    for (int loop = 0; loop < names.size(); loop++) {
      int key = names.keyAt(loop);
      String value = names.valueAt(loop);

      out.writeName(nameOf(key));
      out.write(" ");
      out.writeString(value);
    }
    out.write("]");
    out.write(">>");

  }

  public final void add(ObjectRef note) {
    // The post-increment gives the first note the number 0.
    int pos = count++;
    names.add(pos, note.getReference());
    note.setLabel(nameOf(pos));
  }
}
