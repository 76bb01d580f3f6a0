/*
 * Holds paragraph-like flags and two indents, and copies them into a new RenderSettings built over
 * a font source. buildFromMain takes that source from a Document's settings, while buildFrom
 * accepts it directly. Within this class only the end indent has a setter, so every other value
 * keeps the constructor's default.
 */
package app.layout2;

import app.core.FontSource;
import app.core.RenderSettings;

public class CalendarModel
{
    private int indentStart;
    private int indentEnd;
    private boolean keepLines;
    private boolean keepNext;
    private boolean allowAutoSpace;
    private boolean hyphenate;
    
    /**
     * Defaults are both indents 0 and keepLines, keepNext and allowAutoSpace true; hyphenate is
     * never assigned, so it stays false.
     */
    public CalendarModel() {
        this.indentStart = 0;
        this.indentEnd = 0;
        this.keepLines = true;
        this.keepNext = true;
        this.allowAutoSpace = true;
    }
    
    public int getIndentStart() {
        return this.indentStart;
    }
    
    public boolean isKeepNext() {
        return this.keepNext;
    }
    
    public int getIndentEnd() {
        return this.indentEnd;
    }
    
    public boolean isAllowAutoSpace() {
        return this.allowAutoSpace;
    }
    
    public boolean isKeepLines() {
        return this.keepLines;
    }
    
    public boolean isHyphenate() {
        return this.hyphenate;
    }
    
    public void setIndentEnd(final int end) {
        this.indentEnd = end;
    }
    
    final RenderSettings buildFromMain(final Document document, final boolean antialiasing) {
        return this.buildFrom(document.getSettings(), antialiasing);
    }
    
    /**
     * Each model value feeds one renderer setting: end indent to line join, start indent to line
     * cap, keepLines to visible, keepNext to enabled, hyphenate to clipped and allowAutoSpace to
     * dashed. Antialiasing comes from the caller.
     */
    final RenderSettings buildFrom(final FontSource metrics, final boolean antialiasing) {
        final RenderSettings renderSettings = new RenderSettings(metrics);
        renderSettings.setLineJoin(this.getIndentEnd());
        renderSettings.setLineCap(this.getIndentStart());
        renderSettings.setVisible(this.isKeepLines());
        renderSettings.setEnabled(this.isKeepNext());
        renderSettings.setClipped(this.isHyphenate());
        renderSettings.setAntialiased(antialiasing);
        renderSettings.setDashed(this.isAllowAutoSpace());
        return renderSettings;
    }
}
