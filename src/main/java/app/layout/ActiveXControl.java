package app.layout;

import app.core.Color2;

/**
 * An ActiveX control shown by a sheet's drawing object (SheetContext.getControl), as the shape
 * layout draws it: its type (1 combo box, 2 check box, 3 list box, 4 text box, 6 option button,
 * 10 scroll bar; other types are drawn as their shape only), its caption or text, its value
 * (the selected entry of a list), its check state (0 unchecked, 1 checked, 2 mixed), the back
 * colour of its face (an OLE colour, see ContourList.toColor), the font of its text and, for a
 * scroll bar, its range and current position.
 */
class ActiveXControl {

    private final int type;
    private String text;
    private String value;
    private int state;
    private int fillColor = 0x80000005;
    private TextRun run;
    private int minimum;
    private int maximum = 100;
    private int currentValue;

    ActiveXControl(int type) {
        this.type = type;
    }

    int getType() {
        return this.type;
    }

    /** The caption (check box, option button) or the text (text box); null when none. */
    String getText() {
        return this.text;
    }

    void setText(String text) {
        this.text = text;
    }

    /** The value of a combo or list box: the text of its selected entry; null when none is selected. */
    String getValue() {
        return this.value;
    }

    void setValue(String value) {
        this.value = value;
    }

    /** The check state: 0 unchecked, 1 checked, 2 mixed. */
    int getState() {
        return this.state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** The back colour as an OLE colour (0x80000005 = the system window colour, the default). */
    int getFillColor() {
        return this.fillColor;
    }

    void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** The font of the control's text; null for the default font. */
    TextRun getRun() {
        return this.run;
    }

    void setRun(TextRun run) {
        this.run = run;
    }

    int getMinimum() {
        return this.minimum;
    }

    void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    int getMaximum() {
        return this.maximum;
    }

    void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    int getCurrentValue() {
        return this.currentValue;
    }

    void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
