/*
 * A cloneable value of type 9 that links a start and an end Color3 and carries a flag; equals and
 * hashCode both take in the inherited state, the two nodes and the flag.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class Connector extends CloneableValue {
    private Color3 startNode;
    private Color3 endNode;
    private boolean flagged;

    @Override
    final int typeId() {
        return 9;
    }

    final void setEndNode(Color3 node) {
        this.endNode = node;
    }

    final void setStartNode(Color3 node) {
        this.startNode = node;
    }

    /**
     * The cast relies on super.equals having returned true; nodes compare null-safely, so two null
     * ends count as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        } else {
            Connector connector = (Connector) other;
            return connector.flagged == this.flagged && ObjectUtils.equalsNullSafe(connector.startNode, this.startNode) && ObjectUtils.equalsNullSafe(connector.endNode, this.endNode);
        }
    }

    final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    final boolean isFlagged() {
        return this.flagged;
    }

    /**
     * A null node adds nothing to the hash, matching the null-safe equals; because the parts are
     * XORed, swapping start and end leaves the hash unchanged.
     */
    @Override
    public final int hashCode() {
        int hash = super.hashCode();
        if (this.startNode != null) {
            hash ^= this.startNode.hashCode();
        }

        if (this.endNode != null) {
            hash ^= this.endNode.hashCode();
        }

        return hash ^ NumberFormatter.booleanHash(this.flagged);
    }

    final Color3 getEndNode() {
        return this.endNode;
    }

    final Color3 getStartNode() {
        return this.startNode;
    }
}
