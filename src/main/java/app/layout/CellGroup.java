package app.layout;

import java.util.ArrayList;

/**
 * 单元格组类（CellGroup）
 * 包含一组单元格的布局和样式信息
 */
class CellGroup {
    
    /**
     * SectionRenderer passes originX and originY as the last two Rect3 arguments, after the widget
     * position.
     */
    float originY;
    
    float originX;
    
    /** 单元格组是否有标题 */
    boolean hasTitle;
    
    /** 单元格组标题文本 */
    String title;
    
    /** 单元格宽度 */
    float cellWidth;
    
    /** 单元格列数 */
    int columns;
    
    /** 单元格组拥有者项目（包含组级别的样式信息） */
    CellStyle2 ownerItem;
    
    /** 标题样式项目（用于渲染标题文本） */
    CellStyle2 titleItem;
    
    /** 单元格高度 */
    float cellHeight;
    
    /** 内容与边框之间的水平间距 */
    float gap;
    
    /** 单元格列表 - 存储组内所有单元格条目 */
    ArrayList cells = new ArrayList();
}
