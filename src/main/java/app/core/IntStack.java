/*
 * Array-backed integer stack. push grows capacity to 4 and then doubles it, pop and peek throw
 * IllegalStateException when size is 0, and pop zeroes the freed slot. equals and hashCode look
 * only at the first size elements, so capacity never affects them.
 */
package app.core;

/**
 * 一个简单的栈，用来存放整数值。
 * 它使用数组存储元素，并允许存储的数组根据需要增长。
 */
public class IntStack {

    private static int emptyValue = 0;
    /**
     * Shared zero-length array. A new stack allocates only on its first push, and since length 0
     * equals size 0, that push always replaces this array and never writes into it.
     */
    private static int[] emptyData = new int[0];

    /**
     * 栈中元素的数量
     */
    private int size;

    /**
     * 元素数组
     */
    private int[] data = emptyData;

    /**
     * 如果栈中没有元素，它就会抛出一个非法的状态导致异常
     */
    private void checkNotEmpty() {
        if (size == 0) {
            throw new IllegalStateException("The stack is empty.");
        }
    }

    /**
     * 逐个比较两个栈的元素是否一致
     */
    private boolean contentsEqual(IntStack other) {
        if (ObjectUtils.isSameObject(null, other)) {
            return false;
        }

        if (ObjectUtils.isSameObject(this, other)) {
            return true;
        }

        // Comparing size first lets the loop ignore spare capacity beyond size.
        if (size != other.size) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 清除栈内容
     */
    public final void clear() {
        // Zeroes only the used slots and keeps the current capacity for later pushes.
        ArrayUtils.clearInts(data, 0, size);
        size = 0;
    }

    /**
     * 获取栈元素数量
     */
    public final int size() {
        return size;
    }

    /**
     * 弹出并返回堆栈顶部的值
     */
    public final int pop() {
        checkNotEmpty();
        final int[] a = data;
        // Pre-decrement makes i the index of the top element.
        final int i = --size;
        final int r = a[i];
        a[i] = emptyValue;
        return r;
    }

    /**
     * 返回栈顶的值，但不从栈中删除元素
     */
    public final int peek() {
        checkNotEmpty();
        return data[size - 1];
    }

    /**
     * 比较两个栈的值进行判断是否一致
     * 
     * @param obj 被比较的栈
     */
    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }

        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }

        //类型必须完全一致
        if (obj.getClass() != IntStack.class) {
            return false;
        }

        return contentsEqual((IntStack)obj);
    }

    /**
     * 将值压入栈
     */
    public final void push(int value) {
        final int s = size;
        final int[] d = data;

        if (s == d.length) {
            //如果栈已满，则将数据增大
            final int[] a = new int[d.length == 0 ? 4 : d.length * 2];
            ArrayUtils.arrayCopyConverting(d, 0, a, 0, s);
            this.data = a;
        }

        this.data[this.size++] = value;
    }

    /**
     * 以元素数量为初值，依次乘以397并加上各元素来计算hash值
     */
    @Override
    public int hashCode() {
        int h = size;
        for (int i = 0; i < size; i++) {
            // Example: stack [1, 2] gives h = 2, then 2*397+1 = 795, then 795*397+2 = 315617.
            // Large stacks overflow and wrap silently.
            h = h * 397 + data[i];
        }

        return h;
    }
}
