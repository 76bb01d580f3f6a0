/*
 * Keeps an adaptive code for symbols 0 to image-1 in a heap-ordered node array. update writes a
 * symbol's leaf-to-root path and then bumps the counts along it. decode walks down using bits from
 * the same coder and bumps the counts the same way, so both sides must apply the same increments
 * in the same order.
 */
package app.core;

final class AdaptiveHuffmanTree{

  private SegmentNode[] nodes;
  private SegmentNode root;
  private BitWriter2 coder;
  private IntKeyDictionary<SegmentNode> leaves =
          (new IntKeyDictionary<SegmentNode>());


  AdaptiveHuffmanTree(int image, BitWriter2 coder){
    this.coder = coder;
    // Slot 0 stays empty. Node i has parent i/2 and children 2i and 2i+1, and leaf i stores symbol
    // i-image in count.
    this.nodes = new SegmentNode[image * 2];
    for (int i = 1; i < nodes.length; i++){
      SegmentNode node = new SegmentNode();
      node.id = i;
      nodes[i] = node;
    }

    for (int i = 1; i < nodes.length; i++){
      SegmentNode node = nodes[i];
      if (i > 1){
        node.parent = nodes[i / 2];
      }

      if (i < image){
        node.left = nodes[2 * i];
        node.right = nodes[2 * i + 1];
      }

      if (i >= image)
      {
        node.count = i - image;
        node.total = 1;
        leaves.add(i - image, node);
      }
    }

    root = nodes[1];
    root.update();
  }


  // Writes the path from the leaf up to the root, one bit per level
  private void emitCode(int image){
    SegmentNode node = leaves.get(image);
    int response = 0;
    int bMask = 1;
    int size = 0;

    // Bit k says whether the node k levels up is a right child: a right leaf under the root's left
    // child gives response 1 with size 2.
    while (node != root){
      SegmentNode parent = node.parent;
      response = BitUtil.setFlag(response,
              bMask, parent.right == node);
      bMask <<= 1;
      size++;
      node = parent;
    }

    ((BitWriter)coder).WriteInt(response, size);
  }

  private int decodeSymbol(){
    SegmentNode decodedNode = root;
    BitReader reader = (BitReader) coder;
    while (!decodedNode.isLeaf()){
      if (reader.readBit()){
        decodedNode = decodedNode.right;
      }else{
        decodedNode = decodedNode.left;
      }
    }

    return decodedNode.count;
  }

  private void swapNodes(int first, int second){
    SegmentNode firstNode = nodes[first];
    SegmentNode secondNode =
            (nodes[first] =
                    nodes[second]);
    nodes[second] = firstNode;

    nodes[first].id = first;
    nodes[second].id = second;
    swapParents(firstNode, secondNode);
  }

  private static void swapParents(SegmentNode first, SegmentNode second){
    SegmentNode firstParent = first.parent;
    SegmentNode secondParent = second.parent;
    if (firstParent.left == first)
      firstParent.setLeft(second);
    else
      firstParent.setRight(second);

    if (secondParent.left == second)
      secondParent.setLeft(first);
    else{
      secondParent.setRight(first);
    }
  }

  final int getWeight(int image){
    SegmentNode node = leaves.get(image);
    int modifier = 0;
    while (node != root){

      modifier++;
      node = node.parent;
    }

    // Returns the leaf's depth shifted left 16 bits, so depth 3 gives 196608.
    return (modifier * 65536);
  }

  final void update(int image){
    emitCode(image);
    increment(image);
  }

  final int decode(){
    int temp = decodeSymbol();
    increment(temp);
    return temp;
  }

  final void increment(int image){
    SegmentNode node = leaves.get(image);
    long index; int size;
    while (true){
      index = ++node.total;
      if (node == root){
        return;
      }else{
        // Totals stay non-increasing by id, so a node whose predecessor held its old total is
        // swapped with the first node of that equal run; with totals 9,5,5,5 at ids 4 to 7,
        // bumping id 7 swaps it with id 5.
        if (this.nodes[node.id - 1].total == index - 1){
          size = node.id - 1;
          while (this.nodes[size - 1].total < node.total){
            --size;
          }

          swapNodes(node.id, size);
        }

        node = node.parent;
      }

    }

  }

}
