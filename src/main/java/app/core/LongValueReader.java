/*
 * AbstractLoader that reads one long from its context in init and exposes it through getValue; the
 * value is 0 before init runs.
 */
package app.core;

/**
 * 读取一个长整数值
 */
final class LongValueReader extends AbstractLoader {

    /**
     * 长整
     */
    private long value;

    /**
     * 从上下文读取长整数值
     */
    @Override
    protected final void init() {
        //读取值并设置为当前的长整值
        value = getContext().readLong();
    }

    /**
     * 获取提供的值
     */
    public final long getValue() {
        return value;
    }
}
