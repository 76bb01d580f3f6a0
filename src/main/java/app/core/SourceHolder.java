/*
 * Wraps one ElementKey. getStyle returns it typed as KeyParameters and getSource returns the same
 * object as ElementKey.
 */
package app.core;

/**
 * 持有一个元素键
 */
public class SourceHolder implements StyleProvider {

    /**
     * 持有的元素键
     */
    private final ElementKey source;

    /**
     * 从给定的元素键创建实例。
     * 
     * @param alias 要持有的元素键
     */
    SourceHolder(ElementKey alias) {
        source = alias;
    }

    /**
     * 返回与此实例关联的样式源
     */
    @Override
    public final KeyParameters getStyle() {
        return source;
    }

    /**
     * 返回持有的元素键。
     */
    public final ElementKey getSource() {
        return source;
    }
}
