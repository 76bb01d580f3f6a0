/*
 * Abstract base holding a flag word, a state object whose c field stores the size, a byte buffer
 * and a sheet context. createCodec returns a CellInfo chosen by type code: codes 0 to 10 map to
 * fixed classes, and any other code gets the given fallback or a new FallbackCodec. The flag
 * helpers take bit positions from the subclass's bitMask, so setFlag, setBits and hasFlag all
 * follow its mapping. setSize also sets flag index 4.
 */
package app.layout;

/**
 * 编解码器抽象类
 *
 * 功能说明：
 * 1. 按类型创建具体编解码器
 * 2. 维护标志位
 * 3. 读写记录状态中的大小值
 */
public abstract class ValueCodec {

    /**
     * 状态对象
     */
    CellSpec state;

    /**
     * 标志
     */
    int flags;

    /**
     * 字节缓冲区
     */
    byte[] buffer;

    /**
     * 工作表上下文
     */
    SheetContext context;

    /**
     * 构造方法
     *
     * @param context 工作表上下文
     */
    ValueCodec(SheetContext context) {
        this.context = context;
    }

    /**
     * 按类型创建编解码器
     *
     * @param type     数据类型
     * @param fallback 未知类型时使用的编解码器，可为null
     * @param context  上下文
     * @return 编解码器对象
     */
    static CellInfo createCodec(int type, FallbackCodec fallback, SheetContext context) {
        CellInfo codec;
        switch (type) {
            case 0:
                codec = new NullCodec(context);
                break;
            case 1:
                codec = new FlagCodec(context);
                break;
            case 2:
                codec = new ShortCodec(context);
                break;
            case 3:
                codec = new IntCodec(context);
                break;
            case 4:
                codec = new LongCodec(context);
                break;
            case 5:
                codec = new FloatCodec(context);
                break;
            case 6:
                codec = new StringCodec2(context);
                break;
            case 7:
                codec = new ShapeStyleMapper(context);
                break;
            case 8:
                codec = new BooleanCodec(context);
                break;
            case 9:
                codec = new ChartStyle2(context);
                break;
            case 10:
                codec = new MapCodec(context);
                break;
            default:
                // 如果传入了可用的编解码器，则使用它；否则创建默认编解码器
                if (fallback != null) {
                    codec = fallback;
                } else {
                    codec = new FallbackCodec(context);
                }
                break;
        }

        return codec;
    }

    /**
     * 返回比特位掩码
     *
     * @param index 比特位索引
     * @return 比特位掩码
     */
    abstract int bitMask(int index);

    /**
     * 设置或清除标志位
     *
     * @param index 比特位索引
     * @param set   true设置，false清除
     */
    void setFlag(int index, boolean set) {
        int mask = this.bitMask(index);
        // Setting ORs in the mask and clearing ANDs with its complement: with mask 4 and flags 6,
        // clearing leaves 2 and setting leaves 6.
        this.flags = set ? mask | this.flags : ~mask & this.flags;
    }

    void reset() {
    }

    /**
     * 设置标志位
     *
     * @param index 比特位索引
     */
    void setBits(int index) {
        // Unlike setFlag, this can only turn bits on.
        this.flags = this.bitMask(index) | this.flags;
    }

    /**
     * 判断标志位是否设置
     *
     * @param index 比特位索引
     * @return 标志位是否设置
     */
    boolean hasFlag(int index) {
        return (this.bitMask(index) & this.flags) != 0;
    }

    /**
     * 返回状态对象中记录的大小
     *
     * @return 大小
     */
    public int getSize() {
        // The constructor leaves state null, so it must be assigned before getSize or setSize is
        // called.
        return this.state.c;
    }

    public abstract int computeSize();

    /**
     * 设置状态对象中的大小，并置位标志4
     *
     * @param size 大小
     */
    public void setSize(int size) {
        // Also marks index 4 through setBits, so afterwards hasFlag(4) is true whenever bitMask(4)
        // is non-zero.
        this.state.c = size;
        this.setBits(4);
    }

    /**
     * 将标题交给上下文
     *
     * @param title 标题内容
     */
    public void setTitle(String title) {
        // With a null context the title is dropped.
        if (this.context != null) {
            this.context.V2(title);
        }
    }
}
