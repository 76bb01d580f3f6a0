/*
 * KernelFilter preset with two fixed weight rows and nothing else.
 */
package app.core;

/**
 * 使用固定权重的滤镜
 */
final class CodeTable extends KernelFilter {

    /**
     * 以权重{7}和{3, 5, 1}构造滤镜
     */
    public CodeTable() {
        super(new int[][] {{7}, {3, 5, 1}});
    }
}
