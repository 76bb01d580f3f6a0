package app.core;

/**
 * 负责写一个页面的PDF文档
 */
public interface PageWriter {

    /**
     * 构造一个页面的PDF文档
     */
    PdfWriter build();

    /**
     * 在给定的间接对象中设置页面字典属性
     */
    void configure(PdfIndirectObject target);

    /**
     * 删除此页面中任何挂起的内容流操作
     */
    void reset();

    /**
     * 将指定的事件追加到内容流
     */
    void emit(ContentEvent event);
}
