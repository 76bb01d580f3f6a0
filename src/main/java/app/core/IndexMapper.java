package app.core;

/**
 * 查看按照数组索引执行其映射的对象
 */
public interface IndexMapper<T extends StyleProvider> {

    /**
     * Get the mapped value of the provided array index.
     */
    public int mapIndex(int arrayIndex);
}
