/*
 * Wraps a RunStyle as a hash key whose equality is delegated to isSameLayout once
 * Preconditions.sameHashAndClass agrees.
 */
package app.layout2;

import app.core.Preconditions;

final class NodeKey {

    private RunStyle node;

    public NodeKey(RunStyle node) {
        this.node = node;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(Preconditions.sameHashAndClass(this, obj))) {
            return false;
        }

        NodeKey key2;
        NodeKey key1;

        key1 = this;
        key2 = (NodeKey) obj;

        return key1.node.isSameLayout(key2.node);
    }

    @Override
    public final int hashCode() {
        // XORs the font override hash, the render layout's font key hash and the raw bits of the
        // render size.
        return ((node.getFontOverride().hashCode() ^
                node.getLayoutForRender().
                        getFont().getKey().hashCode()) ^
                Float.floatToIntBits(node.getLayoutForRender().getSize()));
    }
}
