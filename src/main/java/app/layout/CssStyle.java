/*
 * Holds the box geometry and visibility of a shape parsed from an inline style string, plus its
 * text, label, owner stream and sheet. parseStyle splits the string with StyleParser and maps each
 * property name, lowercased, to a field by its position in DEFAULT_PROPERTIES, converting lengths
 * with the font size passed in. Width, height and the margins hold -100000 until a setter or a
 * parsed value replaces them.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.DateTimeFormatter;

class CssStyle {

    /**
     * The case numbers in parseStyle are indexes into this list, so reordering it changes which
     * field each property sets.
     */
    private static final AttributeIndex DEFAULT_PROPERTIES = new AttributeIndex("z-index", "margin-top", "margin-left", "width", "height", "mso-height", "float");

    boolean floating;
    /**
     * -1 until the constructor gives it the drawing id or a z-index property replaces it.
     */
    int zIndex = -1;
    private int height = -100000;
    private int width = -100000;
    private int marginTop = -100000;
    private int marginLeft = -100000;
    private String content;
    private String text;
    private String label;
    private boolean visible = true;
    private ByteStream owner;
    private boolean absolute = true;
    Sheet parent;
    int msoHeight;

    private int displayMode = 2;


    CssStyle() {
    }

    /**
     * The drawing id doubles as the initial z-index.
     */
    CssStyle(Sheet worksheet, int _drawingId) {
        zIndex = _drawingId;
        this.parent = worksheet;
    }

    public String getContent() {
        return content;
    }

    public void setMarginLeft(int _left) {
        marginLeft = _left;
    }

    public void setOwner(ByteStream drawing) {
        owner = drawing;
    }

    public void setContent(String _content) {
        content = _content;
    }

    /**
     * An empty style leaves every field as it was; unknown property names fall to default and are
     * ignored.
     */
    void parseStyle(String style, int fontSize) {
        if (StringUtil.isEmpty(style))
            return;

        StyleParser lexer = new StyleParser();
        lexer.parse(style);
        for (StyleProperty property : (ArrayList<StyleProperty>) lexer.getProperties()) {
            switch (DEFAULT_PROPERTIES.indexOf(property.getName().toLowerCase())) {

                case 0:
                    // Only an all-digit value is taken, so a negative z-index such as -1 is
                    // ignored.
                    if (property.getValue().length() > 0 && app.core.IntFormat.isAllDigits(property.getValue()))
                        zIndex = (Integer.parseInt(property.getValue()));
                    break;
                case 1:
                    setMarginTop((int) CharUtils.parseLength(fontSize,
                            property.getValue(), -1));
                    break;
                case 2:
                    setMarginLeft((int) CharUtils.parseLength(fontSize, property.getValue(), -1));
                    break;
                case 3:
                    // Width and height keep their previous values unless the parsed length is
                    // positive, while the margins take whatever parseLength returns.
                    int w = (int) CharUtils.parseLength(fontSize, property.getValue(), -1);
                    if (w > 0) {
                        setWidth(w);
                    }
                    break;
                case 4:
                    int h = (int) CharUtils.parseLength(fontSize, property.getValue(), -1);
                    if (h > 0) {
                        setHeight(h);
                    }
                    break;
                case 5:
                    // mso-height also accepts 0, unlike width and height.
                    int mso_h = (int) CharUtils.parseLength(fontSize, property.getValue(), -1);
                    if (mso_h >= 0) {
                        msoHeight = mso_h;
                    }
                    break;
                case 6:
                    // Any non-blank float value other than none, in any case, sets floating; a
                    // blank one clears it.
                    String floatValue = property.getValue().trim();
                    floating = floatValue.length() > 0 && !"none".equalsIgnoreCase(floatValue);
                    break;
                default:
                    break;
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ByteStream getOwner() {
        return owner;
    }

    public void setMarginTop(int _top) {
        marginTop = _top;
    }

    public void setLabel(String _name) {
        label = _name;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    public String getLabel() {
        return label;
    }

    public void setWidth(int _width) {
        width = _width;
    }

    public void setText(String _text) {
        text = _text;
    }

    public String getText() {
        return text;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setDisplayMode(int value) {
        displayMode = value;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAbsolute() {return absolute;}
}
