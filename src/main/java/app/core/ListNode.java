/*
 * Singly linked integer node whose value and successor are set at construction. The only later
 * change is clearNext, which cuts the chain after this node.
 */
package app.core;

/**
 * 一个简单的整数单链表节点
 */
final class ListNode {

    /**
     * 节点的整数值
     */
    private int value;

    /**
     * 链接中的下一个节点，如果为最后一个节点，则为null。
     */
    private ListNode next;

    /**
     * 构造整数数据的节点
     */
    ListNode(int value, ListNode next) {
        this.value = value;
        this.next = next;
    }

    /**
     * 获取与此节点关联的值
     */
    final int getValue() {
        return value;
    }

    /**
     * 删除可能跟随我们的任何节点，这实际上表示我们是最后一个元素
     */
    final void clearNext() {
        next = null;
    }

    /**
     * 获取该链接中的下一个节点，如果没有，则为null
     */
    final ListNode getNext() {
        return next;
    }
}
