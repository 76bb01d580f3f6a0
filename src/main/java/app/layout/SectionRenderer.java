/*
 * Paints a bordered group of cells laid out in a grid, with an optional title and a vertical
 * scroll bar. paintWidget reads the CellGroup from the shape's chart, saves the graphics state,
 * strokes and fills the group rectangle, and draws the title shortened with an ellipsis. It then
 * places the cells row by row, starting from the view's first-cell index. When the rows run past
 * the bottom margin it draws a track with arrows and a thumb, and the cells are narrowed. Each
 * return after the null-group check restores the saved state first.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;

/**
 * 单元格组渲染器
 *
 * 功能说明：
 * 1. 绘制分组边框和背景
 * 2. 绘制标题（过长时以省略号截断）
 * 3. 按列绘制单元格及其文本
 * 4. 内容超出可视区域时绘制垂直滚动条
 */
class SectionRenderer extends WidgetRenderer {

    /**
     * 构造方法
     *
     * @param canvas 画布对象
     * @param x      x坐标
     * @param y      y坐标
     * @param shape  图形对象
     */
    SectionRenderer(Canvas2 canvas, float x, float y, ShapeLayout shape) {
        super(canvas, x, y, shape);
    }

    /**
     * Builds a stroke of the given color and width, calling target.B0(4, true) on the canvas
     * before returning it.
     */
    private FillStyle createIcon(Color2 color, float width) {
        FillStyle style = new FillStyle(color, width);
        this.target.B0(4, true);
        return style;
    }

    /**
     * 绘制小部件
     * 此方法绘制单元格组，包括背景、标题、内容和垂直条（如果需要）
     */
    @Override
    void paintWidget() {
        // 获取CellGroup信息
        CellGroup group = this.shape.chart.B0();
        // The state has not been saved yet, so returning here needs no restore.
        if (group == null) {
            return;
        }

        // 获取并保存当前图形状态
        GraphicsState savedState = this.target.saveState();
        this.target.B0(4, true);

        // 创建边框对象
        Rect3 bounds = new Rect3(this.shape.n0().r(),
                this.shape.n0().s(), group.originX, group.originY);
        // The width loses half the stroke width: a stroke of 2 trims 1 unit from the right side.
        bounds.setWidth(bounds.getWidth() - this.shape.i().r() / 2.0F);

        // 创建路径对象
        Path2 outline = new Path2();
        outline.addRectangle(bounds);

        // 创建描边样式并绘制边框
        FillStyle stroke = this.createIcon(group.ownerItem.Y().l(1).i(),
                this.shape.i().r());
        this.target.drawPath(stroke, outline);

        // 填充背景
        this.target.fillPath(new ColorFill(group.ownerItem.X()), outline);

        // 计算内容区域的初始位置
        float padding = group.gap;            // 水平间距
        float left = bounds.getX() + padding;    // 内容起始x坐标
        float top = bounds.getY() + 5.0F;        // 内容起始y坐标

        // 绘制标题（如果有）
        if (group.hasTitle) {
            // 获取标题样式
            Brush titleBrush = group.titleItem.a0();
            DrawingFont titleFont = new DrawingFont(titleBrush.R(),
                    (float) titleBrush.Q(), titleBrush.k0());

            // 处理标题文本的测量和省略
            String title = group.title;
            Size titleSize = this.target.measureText(title, titleFont, Integer.MAX_VALUE, PaintState.genericTypographic());
            // 68 units are kept free beyond the two side gaps: a width of 300 with a gap of 10
            // leaves 212 for the title.
            float maxTitleWidth = bounds.getWidth() - padding * 2.0F - 68.0F;
            String shownTitle = title;

            // 循环截断文本直到符合宽度
            while (titleSize.getWidth() > maxTitleWidth && title.length() != 0) {
                title = title.substring(0, title.length() - 1);
                shownTitle = title + "...";
                titleSize = this.target.measureText(shownTitle, titleFont, Integer.MAX_VALUE, PaintState.genericTypographic());
            }

            // 绘制最终的标题文本
            this.target.W1(shownTitle, titleFont, new ColorFill(titleBrush.P()), left, top);
            // 更新y坐标 标题高度 + 间距
            top = titleSize.getHeight() + 5.0F + top;
            this.target.drawLine(stroke, left, top, bounds.getRight() - padding, top);
        }

        // 增加垂直间距
        top += 5.0F;

        // 计算网格布局参数
        int cellCount = group.cells.size();  // 总单元格数
        int columns = group.columns;         // 列数
        // Ceiling division: 7 cells in 3 columns make 2 + 1 = 3 rows. columns must be at least 1,
        // since zero makes this integer division throw.
        int rows = cellCount / columns + (cellCount % columns == 0 ? 0 : 1);  // 行数
        float columnGap = 0.0F;  // 列间距

        // 计算列间距（如果有多列）
        if (columns > 1) {
            // The spare width is shared between columns: width 300, gap 10 and 3 cells of 80 give
            // (300 - 20 - 240) / 2 = 20. With one column the column gap stays 0.
            columnGap = (bounds.getWidth() - padding * 2.0F - group.cellWidth * columns) / (columns - 1);
        }

        // 行间距
        float rowHeight = group.cellHeight + 3.0F;
        float rowCount = rows;

        // 判断是否需要垂直条（内容是否超出可视区域）
        boolean hasScrollbar = rowHeight * rowCount + top - 3.0F > bounds.getBottom() - 6.0F;
        // This is a cell index; index / columns below turns it into the first visible row for the
        // thumb.
        int index = ((CellGroupChart) this.shape.chart).getView().j();  // 获取起始单元格偏移

        if (hasScrollbar) {
            // 计算垂直条位置和尺寸
            float barX = bounds.getRight() - 18.0F - padding;  // 垂直条x坐标
            float barHeight = bounds.getBottom() - top - 6.0F;  // 垂直条总高度

            // 计算可见行数
            int visibleRows = (int) ((bounds.getBottom() - top - 6.0F + 3.0F) / (group.cellHeight + 3.0F));

            // 设置箭头高度，空间不足时缩小
            float arrowHeight;
            // Arrows are 18 units tall unless the bar is 38 or shorter; then each takes just under
            // half, so a 30-unit bar gives 14.
            if (38.0F >= barHeight) {
                arrowHeight = barHeight / 2.0F - 1.0F;
            } else {
                arrowHeight = 18.0F;
            }

            // 如果垂直条尺寸有效，则绘制
            if (barHeight > 0.0F && barX > 0.0F) {
                // 绘制完整的垂直条背景
                this.target.fillRect(new ColorFill(Color2.WHITE_SMOKE), barX, top, 18.0F, barHeight);

                // 绘制上下箭头（如果有足够空间）
                if (arrowHeight > 5.0F) {
                    // 创建上箭头路径
                    Path2 arrows = new Path2();
                    // The chevrons scale with arrowHeight. At 18 the half-width is 4, the chevron
                    // is centred on barX + 9 (the middle of the 18-wide bar), and the up chevron's
                    // base lies 12 below top with its tip 4 higher.
                    float arrowSize = arrowHeight * 4.0F / 18.0F;
                    float arrowLeft = barX + 9.0F - arrowSize;
                    float upBaseY = top + arrowHeight - arrowHeight * 6.0F / 18.0F;
                    float arrowMid = arrowLeft + arrowSize;
                    float upTipY = upBaseY - arrowSize;
                    float arrowRight = arrowMid + arrowSize;
                    arrows.addLine(arrowLeft, upBaseY, arrowMid, upTipY);
                    arrows.addLine(arrowMid, upTipY, arrowRight, upBaseY);

                    // 创建下箭头路径
                    float downBaseY = bounds.getBottom() - 6.0F - 12.0F * arrowHeight / 18.0F;
                    float downTipY = arrowSize + downBaseY;
                    // Closes the up chevron's figure before the down chevron's lines are added.
                    arrows.closeFigure();
                    arrows.addLine(arrowLeft, downBaseY, arrowMid, downTipY);
                    arrows.addLine(arrowMid, downTipY, arrowRight, downBaseY);

                    // 绘制箭头
                    this.target.d1(this.createIcon(Color2.DIM_GRAY, 1.5F), arrows);
                }

                float arrowsHeight = arrowHeight * 2.0F;        // 箭头总高度
                float trackHeight = barHeight - arrowsHeight;   // 可用于滑块的高度

                // 计算滑块尺寸和位置
                float thumbHeight = Math.max(8.0F, visibleRows * trackHeight / rowCount);  // 最小高度为8
                float thumbTop = top + arrowHeight;  // 滑道起始y坐标
                // The first visible row sets the offset: row 5 of 10 on a 100-unit track puts the
                // thumb 50 below the track start.
                float thumbY = thumbTop + trackHeight * (index / columns) / rowCount;

                // 绘制滑块
                if (thumbHeight + arrowsHeight < barHeight) {
                    this.target.fillRect(new ColorFill(Color2.SILVER), barX, thumbY, 18.0F, thumbHeight);
                } else if (arrowsHeight < barHeight) {
                    this.target.fillRect(new ColorFill(Color2.GRAY), barX, thumbTop, 18.0F, 2.0F);
                }
            }

            // 如果垂直条位于内容起始位置左侧，直接返回
            if (barX < left) {
                this.target.restoreState(savedState);
                return;
            }
        }

        // 重置x坐标为内容起始位置
        float x = left;

        // 遍历单元格进行绘制，直到超出可视区域
        while (index < cellCount && !(top >= bounds.getBottom() - 6.0F)) {
            float cellWidth = group.cellWidth;
            float cellHeight = group.cellHeight;

            if (cellWidth > 0.0F && cellHeight > 0.0F) {
                // 获取当前单元格对象
                CellEntry2 entry = (CellEntry2) group.cells.get(index);
                Path2 cellPath = new Path2();

                boolean clipped = false;
                if (hasScrollbar) {
                    // 如果有垂直条，调整单元格宽度
                    cellWidth = group.cellWidth - 24.0F / columns;

                    // 检查是否需要调整单元格高度
                    if (top + cellHeight + 6.0F > bounds.getBottom()) {
                        cellHeight = bounds.getBottom() - top - 6.0F;
                        clipped = true;
                    }
                }

                // 创建单元格路径
                if (clipped) {
                    // 底部被截断的单元格（只有顶部圆角）
                    Rect3 corner = new Rect3(x, top, 4.0F, 4.0F);
                    float bottom = top + cellHeight;  // 底部y坐标
                    float cornerBottom = top + 4.0F;

                    cellPath.addLine(x, bottom, x, cornerBottom);
                    cellPath.addArc(corner, 180.0F, 90.0F);    // 左上角圆角
                    float right = x + cellWidth;
                    float cornerLeft = right - 4.0F;
                    cellPath.addLine(x + 4.0F, top, cornerLeft, corner.getY());
                    corner.setX(cornerLeft);
                    cellPath.addArc(corner, 270.0F, 90.0F);    // 右上角圆角
                    cellPath.addLine(right, cornerBottom, right, bottom);
                } else {
                    // 四角均为圆角的矩形
                    Rect3 corner = new Rect3(x, top, 4.0F, 4.0F);
                    cellPath.addArc(corner, 180.0F, 90.0F);    // 左上角圆角
                    corner.setX(x + cellWidth - 4.0F);
                    cellPath.addArc(corner, 270.0F, 90.0F);    // 右上角圆角
                    corner.setY(top + cellHeight - 4.0F);
                    cellPath.addArc(corner, 0.0F, 90.0F);      // 右下角圆角
                    corner.setX(x);
                    cellPath.addArc(corner, 90.0F, 90.0F);     // 左下角圆角
                    cellPath.closeFigure();
                }

                PathFactory.t(this.shape.f(), outline);

                // 填充单元格背景
                this.target.fillPath(new ColorFill(entry.b.X()), cellPath);

                // 如果需要，绘制单元格边框
                if (entry.b.p0()) {
                    this.target.d1(this.createIcon(entry.b.Y().l(1).i(), this.shape.i().r()), cellPath);
                }

                // 绘制单元格文本
                Brush cellBrush = entry.b.a0();
                if (!StringUtil.r(entry.a)) {
                    // 创建文本样式
                    DrawingFont cellFont = new DrawingFont(cellBrush.R(), (float) cellBrush.Q(), cellBrush.k0());
                    PaintState paintState = new PaintState(PaintState.genericTypographic());

                    // 测量标准字符尺寸
                    Size charSize = this.target.measureText("H", cellFont, Integer.MAX_VALUE, paintState);

                    String chunk = "";       // 当前文本片段
                    String text = "";        // 累计文本
                    int start = 0;           // 累计索引偏移
                    int step = 0;            // 当前片段长度
                    float textWidth = 0.0F;  // 累计文本宽度
                    float chunkWidth = 0.0F; // 当前片段宽度

                    // 按片段累加文本，直到填满单元格宽度
                    while (true) {
                        textWidth += chunkWidth;
                        start += step;
                        int length = entry.a.length();

                        if (textWidth < cellWidth) {
                            if (start < length) {
                                text = text + chunk;
                                step = (int) ((cellWidth - textWidth) / charSize.getWidth());  // 估算可添加字符数
                                if (step != 0) {
                                    int end = start + step;
                                    if (end <= entry.a.length()) {
                                        // 获取下一个文本片段
                                        chunk = entry.a.substring(start, end);
                                        chunkWidth = this.target.measureText(chunk, cellFont, Integer.MAX_VALUE, paintState).getWidth();
                                        continue;
                                    }

                                    if (start == 0) {
                                        entry.a.length();
                                        text = entry.a;
                                        textWidth = this.target.measureText(text, cellFont, Integer.MAX_VALUE, paintState).getWidth();
                                    } else {
                                        chunk = entry.a.substring(start);
                                        text = text + chunk;
                                        textWidth += this.target.measureText(chunk, cellFont, Integer.MAX_VALUE, paintState).getWidth();
                                    }
                                }
                                break;
                            }
                        } else if (start < length) {
                            text = text + chunk;
                            break;
                        }

                        // 文本已全部放入，使用整个文本
                        entry.a.length();
                        text = entry.a;
                        break;
                    }

                    // 逐字符截断直到适合单元格，并添加省略号
                    Size textSize = new Size(textWidth, charSize.getHeight());
                    String shownText = text;
                    while (text.length() > 0 && textSize.d() + 2.0F > cellWidth - padding * 2.0F) {
                        text = text.substring(0, text.length() - 1);

                        // An ellipsis is appended unless the shown text is already only dots. Once
                        // it is exactly "...", text is set to "..." too, so further cuts give
                        // "..", "." and then an empty string, which ends the loop.
                        if (shownText.length() > 0 && !".".equals(shownText)
                            && !"..".equals(shownText) && !"...".equals(shownText)) {
                            shownText = text + "...";
                        } else {
                            shownText = text;
                        }

                        if ("...".equals(shownText)) {
                            text = "...";
                        }

                        textSize = this.target.measureText(shownText, cellFont, Integer.MAX_VALUE, paintState);
                    }

                    // 计算文本在单元格中的垂直位置
                    float textY = Math.max(0.0F, (group.cellHeight - textSize.f()) / 2.0F) + top;

                    // 计算文本边界和位置
                    Rect3 textBounds = new Rect3(x + padding, textY, Math.max(textSize.d(), cellWidth),
                            Math.max(cellHeight - (textY - top), textSize.f()));

                    // 绘制最终的文本
                    if (shownText.length() > 0 && textBounds.getY() < bounds.getBottom() - 6.0F) {
                        this.target.j2(shownText, cellFont, new ColorFill(cellBrush.P()), textBounds);
                    }
                }
            }

            // 移动到下一个单元格位置
            index++;
            // A row ends when index reaches a multiple of group.columns. The next row starts
            // cellHeight + 3 lower, and the next cell in a row starts after the possibly narrowed
            // cellWidth plus columnGap.
            if (index % group.columns == 0) {
                // 如果是行末，移动到下一行开头
                top += cellHeight + 3.0F;
                x = left;
            } else {
                // 否则，在同一行中向右移动
                x += cellWidth + columnGap;
            }
        }

        // 恢复图形状态
        this.target.restoreState(savedState);
    }
}
