package app.core;

/**
 * 与路径中对象交互的对象
 */
public interface PathVisitor2 {

    /**
     * 访问给定的路径元素
     */
    void visitBounds(BoundsShape child);

    /**
     * 接收运算符命令
     */
    void visitCombined(CombinedShape op);

    /**
     * 接收给定的构建器
     */
    void visitBuilder(ForwardingBuilder handler);

    /**
     * 开始访问
     */
    void begin();

    /**
     * 结束访问
     */
    void end();
}
