package app.layout;


class ElementParser {
   String text;

   /**
    * Type 0 ends the node. Type 2 sets text, and a later type 2 overwrites an earlier one. Type 3
    * is read and discarded, nested type 1 nodes are skipped whole, and other records are skipped
    * by id.
    */
   private void readTextNode(TokenReader reader) {
      reader.begin();

      while(true) {
         RecordHeader2 header = reader.nextHeader();
         int type = header.id;
         if (type == 0) {
            return;
         }

         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  reader.skip(header.length);
               } else {
                  reader.readString();
               }
            } else {
               this.text = reader.readString();
            }
         } else {
            reader.skip(header.length);
         }
      }
   }

   /**
    * Only type 1 children are read for text, so text keeps its previous value when no type 2
    * record appears.
    */
   void readElement(TokenReader reader) {
      reader.begin();

      while(true) {
         RecordHeader2 header = reader.nextHeader();
         int type = header.id;
         if (type == 0) {
            return;
         }

         if (type != 1) {
            reader.skip(header.length);
         } else {
            this.readTextNode(reader);
         }
      }
   }
}
