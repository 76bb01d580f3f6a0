/*
 * Writes a table as HTML through the NestingTracker callbacks. onCellContent opens a table and
 * onCellStart closes it. onSectionEnd and onDocumentEnd open and close each row and its thead or
 * tbody group, while onCellEnd and onBlockEnd open and close each td. A FlagPair is pushed for
 * each opened table and popped when it closes, which keeps nested tables apart. Its first flag
 * marks a simple bordered table, and its second records that a wrapping div was opened.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.ReverseStack;

final class TableWriter extends NestingTracker
{
    private Document document;
    private HtmlWriter writer;
    private TextDirectionWriter directionWriter;
    private HtmlSaveOptions options;
    private BlockStateTracker blockTracker;
    /**
     * The top of the stack belongs to the innermost open table.
     */
    private ReverseStack<FlagPair> flags;

    TableWriter(Document document, HtmlWriter writer,
            TextDirectionWriter directionWriter,
            HtmlSaveOptions options,
            BlockStateTracker blockTracker, boolean isDefined)
    {
        super(isDefined);

        this.document = document;
        this.writer = writer;
        this.directionWriter = directionWriter;
        this.options = options;
        this.blockTracker = blockTracker;

        this.flags = new ReverseStack<FlagPair>();
    }

    /**
     * Values of 1 or less are left out, so a span of 1 writes nothing while a colspan of 3 is
     * written.
     */
    private void writeAttribute(String attrName, int attrVal)
    {
        if (attrVal <= 1)
            return;
        getWriter().addIntStyleAttribute(attrName, attrVal);
    }

    /**
     * A table is simple when the first row's first cell has a styled border of type 4 that is
     * repeated as type 3 on every cell of the first row and type 0 on every cell of the last row.
     * The first and last cell of every row must also repeat it as types 1 and 2. A table with no
     * first row or first cell is never simple.
     */
    private static boolean isSimpleTable(DocumentContext3 ctx)
    {
        if (ctx.getFirstRow() == null || ctx.getFirstRow().getFirstCell() == null)
            return false;

        LineFormat border = ctx.getFirstRow().getFirstCell().getSiblingView().getBorderSet().getBorder(4);
        if (!border.isStyled())
            return false;

        if (!checkRowCells(ctx.getFirstRow(), 3, border))
            return false;

        if (!checkRowCells(ctx.getLastRow(), 0, border))
            return false;

        for (LayoutNode row : ctx.getRows())
        {
            if (!checkBorder(row.getFirstCell(), 1, border))
                return false;

            if (!checkBorder(row.getLastCell(), 2, border))
                return false;
        }

        return true;
    }

    private static boolean checkBorder(PropertyElement cell, int borderType, LineFormat border)
    {
        return cell.getSiblingView().getBorderSet().getBorder(borderType).equalsIgnoreParent(border);
    }

    private static boolean checkRowCells(LayoutNode row, int borderType, LineFormat border)
    {
        for (PropertyElement cell : row.getStyles())
        {
            if (!checkBorder(cell, borderType, border))
                return false;
        }

        return true;
    }

    /**
     * With no open table there is no top border to report.
     */
    private boolean hasTopBorder()
    {
        if (flags.size() == 0)
            return false;

        return flags.peek().first;
    }

    /**
     * Runs only when shouldSkipRow is true, meaning the cell has merged cells or lacks column
     * widths. It then writes a zero-height row with one borderless td per column, each sized by
     * twipsToPoints of its index.
     */
    private void writeRowSpacer()
    {
        if (!shouldSkipRow())
            return;

        getWriter().openNode("tr", 0);
        CssStyleSheet2 style = new CssStyleSheet2();
        style.setNumeric("height", 0.0, 4);
        writer.getElementRenderer().emitStyle(style);

        for (int i = 0; i < currentCell().getColumnCount(); i++)
        {
            getWriter().openNode("td", 0);

            style = new CssStyleSheet2();
            style.setNumeric("width", twipsToPoints(i), 4);
            style.setBorder(CssValue.NONE, null, null);
            writer.getElementRenderer().emitStyle(style);

            getWriter().appendText("td");
        }

        getWriter().appendText("tr");
    }

    private boolean shouldSkipRow()
    {
        if (currentCell().hasMergedCells())
            return true;

        return !currentCell().hasColumnWidths();
    }

    private MarkupTreeBuilder getWriter()
    {
        return writer.getHtmlBuilder();
    }

    @Override
    protected final void onBlockEnd()
    {
        // The div closes before the block is finished and the td closed, the reverse of the
        // opening order in onCellEnd.
        if (CssConverter.hasPadding(currentCell().getCellState().getBase()))
        {
            // Close the div opened in onCellEnd.
            getWriter().appendText("div");
        }

        blockTracker.finishBlock();

        getWriter().appendText("td");
    }

    @Override
    protected final void onCellEnd()
    {
        getWriter().openNode("td", 0);
        CursorState state = currentCell().getCellState();

        // Both spans go through writeAttribute, so a span of 1 is left out.
        writeAttribute("colspan", state.getNumerator());
        writeAttribute("rowspan", state.getStep());

        // The last argument is true for every cell except the last in its row.
        writer.getElementRenderer().applyCellStyle(state, hasTopBorder(),
                !currentCell().getCellNode().isLastInRow());

        blockTracker.flushBlock();

        if (CssConverter.hasPadding(state.getBase()))
        {
            getWriter().openNode("div", 0);

            CssStyleSheet2 sb = new CssStyleSheet2();
            CssConverter.writeRotation(sb, state.getOwner());

            // The -aw-ignore property is added only when export is enabled.
            if (options.isExportEnabled())
            {
                sb.addTextProperty("-aw-ignore", "true");
            }
            getWriter().addStyleReference(sb.build());
        }
    }

    @Override
    protected final void onDocumentEnd()
    {
        // A skipped row opened no tr in onSectionEnd, so none is closed here.
        if (!currentCell().getRowState().isSkipped())
        {
            getWriter().appendText("tr");
        }

        if (currentCell().getRowState().isGroupEnd())
        {
            if (currentCell().getRowState().isHeader())
            {
                getWriter().appendText("thead");
            }
            else
            {
                getWriter().appendText("tbody");
            }
        }
    }

    @Override
    protected final void onSectionEnd()
    {
        // A group start opens thead for header rows and tbody otherwise, before the row itself;
        // onDocumentEnd closes the group at a group end.
        if (currentCell().getRowState().isGroupStart())
        {
            if (currentCell().getRowState().isHeader())
            {
                getWriter().openNode("thead", 0);
            }
            else
            {
                getWriter().openNode("tbody", 0);
            }
        }

        if (currentCell().getRowState().isSkipped())
            return;

        getWriter().openNode("tr", 0);
        writer.getElementRenderer().applyRowStyle(currentCell().getRowState());
    }

    @Override
    protected final void onCellStart(DocumentContext3 ctx)
    {
        writeRowSpacer();

        getWriter().appendText("table");
        // Popping here balances the push in onCellContent, and the div is closed only when that
        // table opened one.
        if (flags.pop().second)
        {
            getWriter().appendText("div");
        }

        blockTracker.closeLast();
    }

    @Override
    protected final void onCellContent(DocumentContext3 ctx)
    {
        blockTracker.startContainer(ctx);

        boolean isSimple = isSimpleTable(ctx);

        FlagPair pair = new FlagPair();
        flags.push(pair);
        // The top-border flag needs a simple table with no cell spacing and no spacer row.
        pair.first = isSimple && !ctx.hasCellSpacing() && !shouldSkipRow();

        // An RTL section opens the wrapping div and sets the second flag so that onCellStart
        // closes it.
        if (directionWriter.isSectionRtl(ctx))
        {
            getWriter().openNode("div", 0);
            directionWriter.writeSectionDirection(ctx);
            pair.second = true;
        }

        // Alignment is written only with list style 0. The default is 2 for a bidi first row and 0
        // otherwise. Any other value gets a div with text-align, reusing the RTL div if one is
        // open; for example, a bidi row aligned 0 differs from 2 and gets the div.
        if (options.getListStyle() == 0)
        {
            int defVal = ctx.getFirstRow().getData().isBidi() ? 2 : 0;
            int actVal = ctx.getFirstRow().getData().getTableAlignment();

            if (actVal != defVal)
            {
                if (!pair.second)
                {
                    getWriter().openNode("div", 0);
                    pair.second = true;
                }

                CssStyleSheet2 style = new CssStyleSheet2();
                style.addTextProperty("text-align", OoxmlValues.tabAlignName(actVal));
                writer.getElementRenderer().emitStyle(style);
            }
        }

        getWriter().openNode("table", 0);

        // cellspacing is the border spacing in pixels, rounded, or 0 when the table has no cell
        // spacing; cellpadding is always 0.
        if (!options.isListStyleNumbered())
        {
            int padding = ctx.hasCellSpacing()
                    ? MathUtil.roundToInt(CoordinateCodec.toPixels(CssConverter.borderSpacing(ctx))) : 0;
            getWriter().addIntStyleAttribute("cellspacing", padding);
            getWriter().addIntStyleAttribute("cellpadding", 0);
        }

        // For an absolute width below compat mode 15, the first cell's left padding and half of
        // its styled type-1 border weight are subtracted. For example, 500 - 5 - 1/2 = 494.5.
        double width = ctx.getPreferredWidth().getValue();
        if (!ctx.getPreferredWidth().isPercent() && document.getCompatibilityOptions().getCompatMode() < 15)
        {
            SettingsAccessor cellView = ctx.getFirstRow().getFirstCell().getSiblingView();
            width -= cellView.getLeftPadding();

            if (ctx.getFirstRow().getFirstCell() != null)
            {
                LineFormat b = cellView.getBorderSet().getBorder(1);
                if (b.getStyle() != 0)
                {
                    width -= b.getWeight() / 2.0f;
                }
            }
        }

        writer.getElementRenderer().applyTableStyle(ctx, width, hasTopBorder());
    }
}
