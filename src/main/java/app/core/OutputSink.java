/*
 * Output stream that forwards every write to a ByteStream. Before each write it calls
 * ThreadApprovalChecker.checkApproval with the enabled flag and stream name captured at
 * construction.
 */
package app.core;

/**
 * 输出目的
 */
public final class OutputSink extends OutputStreamBase {

    /**
     * 目的地名称
     */
    private final String tag;

    /**
     * 是否启用
     */
    private final boolean enabled;

    /**
     * 存储输出的字节流
     */
    protected ByteStream sink;

    /**
     * 创建输出接收器。
     */
    public OutputSink(ByteStream stream) {
        tag = stream.getName();
        // Read once, so later changes seen by KeyUtil do not affect this sink.
        enabled = KeyUtil.isEnabled();
        sink = stream;
    }

    /**
     * 将一个字节写入输出流
     */
    @Override
    public final void write(int b) {
        ThreadApprovalChecker.checkApproval(enabled, tag);
        // The cast keeps only the low 8 bits of b.
        sink.writeByte((byte)b);
    }

    /**
     * 将指定的字节子数组作为字节流写入输出。
     */
    @Override
    public final void write(byte[] b, int off, int len) {
        ThreadApprovalChecker.checkApproval(enabled, tag);
        sink.write(b, off, len);
    }
}
