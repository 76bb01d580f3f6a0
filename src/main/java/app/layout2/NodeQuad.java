/*
 * Groups three nodes and an integer index, which the package-private constructor sets once and the
 * getters read back.
 */
package app.layout2;

public class NodeQuad {
   private Node2 first;
   private Node2 second;
   private Node2 third;
   private int index;

   public int getIndex() {
      return this.index;
   }

   public Node2 getThird() {
      return this.third;
   }

   public Node2 getFirst() {
      return this.first;
   }

   public Node2 getSecond() {
      return this.second;
   }

   NodeQuad(Node2 root, Node2 stripped, Node2 matched, int k) {
      this.first = root;
      this.second = stripped;
      this.third = matched;
      this.index = k;
   }
}
