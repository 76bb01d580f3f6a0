/*
 * Writes a list of SingleXmlCell nodes as one block of records: an empty record 341 opens it, each
 * node contributes its node, info and link-string records among fixed marker records, and an empty
 * record 342 closes it.
 */
package app.layout;

class ElementListPainter extends BaseWriter {
   private java.util.ArrayList elements;

   ElementListPainter(java.util.ArrayList elements) {
      this.elements = elements;
   }

   @Override
   void write() {
      BaseRecord.writeEmpty(341, this.output);

      for (SingleXmlCell node : (Iterable<SingleXmlCell>) this.elements) {
         new NodeRecord(node).write(this.output);
         BaseRecord.writeValue(345, 1, 4, this.output);
         new NodeInfoRecord(node).write(this.output);
         new StringRecord9(node.current().getLink()).write(this.output);
         // Every node's group ends with the four empty records 350, 348, 346 and 344 in this
         // order.
         BaseRecord.writeEmpty(350, this.output);
         BaseRecord.writeEmpty(348, this.output);
         BaseRecord.writeEmpty(346, this.output);
         BaseRecord.writeEmpty(344, this.output);
      }

      BaseRecord.writeEmpty(342, this.output);
   }
}
