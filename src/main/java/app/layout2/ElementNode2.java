/*
 * Field node whose character is (char) 20 and whose node type is 23, optionally carrying an
 * OleObjectWriter; accept reports it to the visitor's visitElementNode and turns the returned
 * action into a continue flag through Node2.isContinueAction.
 */
package app.layout2;

public class ElementNode2 extends FieldNode2 {

    /**
     * Stays null when the three-argument constructor is used.
     */
    private OleObjectWriter data = null;

    final OleObjectWriter getData() {
        return data;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        int action = visitor.visitElementNode(this);
        return Node2.isContinueAction(action);
    }

    @Override
    public int getNodeType() {
        return 23;
    }

    ElementNode2(DocumentNode2 document2, RunSource style, int characterPosition) {
        super(document2, (char) 20, style, characterPosition);
    }

    ElementNode2(DocumentNode2 document2, RunSource style, int characterPosition, OleObjectWriter obj) {
        super(document2, (char) 20, style, characterPosition);
        this.data = obj;
    }
}
