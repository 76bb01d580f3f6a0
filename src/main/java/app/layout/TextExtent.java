/*
 * Gathers what is needed to lay out one cell's text: the LayoutFrame constructor takes the text,
 * the cell, its style metrics, the render context and four indents from the frame's style set.
 * measureHeight then measures that text with a TextMeasurer, passing each rich-text run to extents
 * as it goes.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

class TextExtent
    implements ImageAccess
{
    String text;      // text with newlines if multiple lines
    Cell style;
    CellStyle2 metrics;
    Color2 renderContext;
    ArrayList extents;      // text segments
    
    int leftIndent;
    int topIndent;
    int bottomIndent;
    int rightIndent;
    
    boolean wrapped;
    boolean measured;
    boolean modified = false;
    
    TextExtent()
    {
    }
    
    TextExtent(LayoutFrame frame)
    {
        float xOffset = frame.originX;
        float yOffset = frame.originY;
        Cell cell;
        StyleSet style = frame.styles;
        
        if ( style.getCell() != null )
            text = style.getCell().getText();
        extents = new ArrayList();
        float scale = frame.scale;
        cell = style.getCell();
        this.style = cell;
        // Without a cell the text stays null, and LineStyles.defaults serve as the metrics.
        CellStyle2 metrics = (cell != null) ? cell.getStyle() : LineStyles.defaults;
        this.metrics = metrics;
        this.renderContext = frame.renderContext;
        rightIndent = style.getRightIndent();
        leftIndent = style.getLeftIndent();
        topIndent = style.getTopIndent();
        bottomIndent = style.getBottomIndent();
        wrapped = false;
        measured = false;
    }

    // With runs: sum of the run widths; with several lines: the widest line.
    int measureHeight(TextMeasurer measurer)
    {
        int height = 0;

        final Cell style = this.style;

        // No cell, or empty text, measures 0.
        if(style == null || StringUtil.isEmpty(text))
            return height;
        
        TextRun2 run;
        int width;
        int n;
        ArrayList runs;

        if(style.isRichText())
        {
            runs = style.getRuns();
            n = runs.size();
            for(int i = 0; i < n; ++i)
            {
                run = (TextRun2)runs.get(i);
                // On each call every run goes to ListUtil.add with extents, and the run's measured
                // width is stored in run.index.
                ListUtil.add(this.extents, run);
                width = run.index = measurer.textWidth(run.style, run.text);
                height += width;
            }
        }
        else if(text.indexOf("\n") == -1)
        {
            // Text without a newline is measured in a single call with the cell's metrics.
            height = measurer.measureCell(this.metrics, text);
        }
        else
        {
            // Lines measuring 40 and 65 give 65.
            String[] lines = StringUtil.split(text, '\n');
            n = lines.length;
            for(int i = 0; i < n; ++i)
            {
                width = measurer.measureCell(this.metrics, lines[i]);
                if(width > height)
                    height = width;
            }
        }

        return height;
    }

   
}
