/*
 * Builds a tree of TreeNodes from entries arriving one at a time, each with a level index. head is
 * a root at index 0, and tail is the last node appended. Each new node goes under the nearest
 * ancestor of tail with a smaller index, and padding nodes fill skipped levels when config asks
 * for it. insertNamed takes its level from config's named entries, and insertLeveled takes it from
 * the token's index plus one.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

final class NodeChain {
    private StringKeyedMap<Integer> namedValues = new StringKeyedMap<>(false);
    private Metadata config;
    private TreeNode head;
    private TreeNode tail;

    public NodeChain(Metadata config) {
        this.config = config;
        this.head = new TreeNode();
        this.head.setIndex(0);
        this.head.resetDepth(0);
        this.tail = this.head;
        this.loadEntries();
    }

    private void append(TreeNode node) {
        // A node whose index is not above the root's is detached instead of added.
        if (node.getIndex() <= this.head.getIndex()) {
            node.clearParent(null);
        } else {
            node.setLeaf(node.getIndex() <= this.config.getLeafDepth());

            // Climbs to the nearest ancestor with a smaller index. For example, with tail at 3
            // under 2 under 1, a level-2 node climbs past 3 and 2 and becomes a child of 1.
            while (node.getIndex() <= this.tail.getIndex()) {
                this.tail = this.tail.getParent();
            }

            if (this.config.isPadded()) {
                // Fill skipped levels with empty intermediate nodes
                while (node.getIndex() > this.tail.getDepth() + 1) {
                    TreeNode padding = new TreeNode();
                    this.tail.addChild(padding);
                    padding.setIndex(padding.getDepth());
                    padding.setLeaf(padding.getDepth() <= this.config.getLeafDepth());
                    this.tail = padding;
                }
            }

            this.tail.addChild(node);
            this.tail = node;
        }
    }

    private void loadEntries() {
        Iterator iterator = this.config.getEntries().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
            // Names are stored with whitespace replaced, so lookups by safe name can match them.
            String key = FontNameKey.replaceWhitespace((String) entry.getKey());
            ((SortedArrayMap<String, Integer>) this.namedValues).put(key, entry.getValue());
        }
    }

    public final boolean insertNamed(FontNameKey key, Object value) {
        // Unknown names take config's default level. Level 0, or a key with an underscore, adds
        // nothing and returns false.
        int target = MapUtils.getOrDefaultByName(this.namedValues, key.getSafeName(), this.config.getDefaultValue());
        if (target != 0 && !key.hasUnderscore()) {
            TreeNode node = new TreeNode();
            node.setIndex(target);
            node.setPayload(value);
            this.append(node);
            return true;
        } else {
            return false;
        }
    }

    public final boolean insertLeveled(TaggedValue token, Object value) {
        // Levels at or above the configured maximum are rejected. Accepted ones sit one deeper
        // than the token, since the root holds level 0.
        if (token.getIndex() >= this.config.getMaxLevel()) {
            return false;
        } else {
            TreeNode node = new TreeNode();
            node.setIndex(token.getIndex() + 1);
            node.setPayload(value);
            this.append(node);
            return true;
        }
    }

    public final TreeNode getHead() {
        return this.head;
    }
}
