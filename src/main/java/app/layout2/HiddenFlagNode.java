/*
 * A property node of kind 23 that also matches math element nodes (node type 35) whose math
 * property kind is 7, with a setter that stores a boolean under key 15540.
 */
package app.layout2;

final class HiddenFlagNode extends PropertyDefaults
{
    @Override
    final int getKind() {
        return 23;
    }
    
    @Override
    final boolean matchesKind(final Node2 node) {
        return super.matchesKind(node) || (node.getNodeType() == 35 && ((MathElement)node).getMathProperties().getKind() == 7);
    }
    
    final void setFlagged(final boolean value) {
        this.setValue2(15540, value);
    }
}
