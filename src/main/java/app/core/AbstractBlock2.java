/*
 * Base for encoded data elements that carry a fixed integer mode. The inherited create hook is
 * sealed here and passes through reinstantiate to the abstract instantiate, so every new element a
 * subclass builds keeps this element's mode.
 */
package app.core;

/**
 * 带模式值的编码数据元素
 */
public abstract class AbstractBlock2 extends EncodedData implements Sized, TypedNode {

    /**
     * 模式
     */
    protected final int mode;

    /**
     * 使用给定的元数据和流初始化对象。
     */
    protected AbstractBlock2(ScopedEnumKey metadata, int size, byte[] stream, int mode) {
        super(metadata, size, stream);
        this.mode = mode;
    }

    /**
     * 使用相同的模式为给定字节流创建新对象。
     */
    private AbstractBlock2 reinstantiate(ScopedEnumKey metadata, byte[] bytes) {
        return instantiate(metadata, bytes, mode);
    }

    /**
     * 创建与指定元数据和流的此元素相同类型的新元素。
     */
    @Override
    protected final AbstractBlock2 create(ScopedEnumKey metadata, byte[] stream) {
        // Final, so subclasses cannot bypass instantiate or drop the mode when copying.
        return reinstantiate(metadata, stream);
    }

    /**
     * 以指定元数据、数据和模式创建同类型的新元素。
     */
    abstract AbstractBlock2 instantiate(ScopedEnumKey metadata, byte[] stream, int mode);
}
