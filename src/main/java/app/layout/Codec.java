/*
 * Abstract base for the node kinds that a byte code selects; create maps kind 1 to CommentNode,
 * kind 4 to ExternalBookBlock and every other value, unknown ones included, to TagNode.
 */
package app.layout;

abstract class Codec {
   abstract ParseContext transform(ParseContext context, int value);

   abstract void reset();

   abstract String[] getNames(FormulaPrinter printer);

   abstract byte getKind();

   abstract void write(int first, int second, Sheet sheet);

   /**
    * False only for kinds 1 and 4.
    */
   boolean isStandard() {
      return this.getKind() != 1 && this.getKind() != 4;
   }

   static Codec create(ArrayUtil2 ref, byte kind) {
      switch(kind) {
      case 1:
         return new CommentNode(ref);
      case 2:
      case 3:
      default:
         return new TagNode(kind, ref);
      case 4:
         return new ExternalBookBlock(ref);
      }
   }
}
