/*
 * Holds one hyperlink anchored to a cell range: its address, target, display text and screen tip.
 * classifyTarget sorts the address into kinds by its prefix and by looking up sheets and defined
 * names in a workbook. setLocation writes the display text into the range's first cell and can
 * give that cell the workbook's hyperlink style through insertInto. getDisplayText re-reads the
 * text from that cell when it holds a formula. Every method that touches cells needs the owner
 * sheet list, which only the two-argument constructor sets; without it they just store the text.
 */
package app.layout;

import app.core.Color2;


public class Hyperlink2 {
    /**
     * The range's first row and first column pick the anchor cell that setLocation and
     * getDisplayText read and write.
     */
    CellRange cellRef;
    String address;
    private String target;
    /**
     * Stays null after the no-argument constructor, and setLocation and getDisplayText then leave
     * the cells alone.
     */
    private SheetList owner;
    String displayText;

    Hyperlink2() {
    }

    Hyperlink2(SheetList owner, CellRange cellRef) {
        this.owner = owner;
        this.cellRef = cellRef;
    }

    // -1: no address, 0: URL or other scheme, 1: file path, 2: location inside the workbook
    int classifyTarget(Workbook2 workbook) {
        // A null or empty address has no kind, so no workbook lookup is done.
        if (StringUtil.isEmpty(this.address)) {
            return -1;
        } else {
            String lower = this.address.toLowerCase();
            if (!lower.startsWith("http:") && !lower.startsWith("www.") && !lower.startsWith("https:") && !lower.startsWith("mailto:")
                    && !lower.startsWith("my-scheme:")) {
                // A fixed character in the second position, or a leading pair of backslashes,
                // marks a file path.
                if ((lower.length() > 1 && lower.charAt(1) == 58) || lower.startsWith("\\\\")) {
                    return 1;
                } else {
                    // Any other prefix of word characters and a colon counts as a scheme; for
                    // example "ftp:host" gives 0.
                    boolean hasScheme = Regex.match(lower, "^\\w+:", 66).isSuccess();
                    if (hasScheme) {
                        return 0;
                    } else {
                        // Text before the first '!' is the sheet part; "Sheet1!A1" has sheet part
                        // "Sheet1", which contains none of the checked characters, so it gives 2
                        // at once.
                        int separator = this.address.indexOf('!');
                        if (separator != -1) {
                            String sheetPart = this.address.substring(0, separator);
                            if (sheetPart.indexOf(92) == -1 && sheetPart.indexOf(47) == -1 && sheetPart.indexOf("file:///") == -1) {
                                return 2;
                            }

                            // A sheet part that does contain them still counts as internal when,
                            // with single quotes trimmed, it names an existing sheet.
                            if (workbook.findSheet(StringUtil.trim(sheetPart, '\'')) != null) {
                                return 2;
                            }
                        } else {
                            // The quote-trimmed form replaces the stored address, so "'Data'" is
                            // kept as "Data" and gives 2 if a sheet of that name exists.
                            this.address = StringUtil.trim(this.address, '\'');
                            if (workbook.findSheet(this.address) != null) {
                                return 2;
                            }

                            if (workbook.getNames().indexOf(this.address, -1, true) != -1) {
                                return 2;
                            }
                        }

                        // Addresses with no known prefix that match no sheet or name fall back to
                        // the file-path kind.
                        return 1;
                    }
                }
            } else {
                return lower.indexOf('[') != -1 ? 1 : 0;
            }
        }
    }

    /**
     * Uses the address as the link text when the display text is empty, and escapes both before
     * putting them into the anchor tag.
     */
    String toHtml() {
        String text = StringUtil.isEmpty(this.displayText) ? this.address : this.displayText;
        return "<a href=\"" + escapeHtml(this.address) + "\">" + escapeHtml(text) + "</a>";
    }

    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // '&' is replaced first so the ampersands of the entities added after it are not escaped
        // again; "a<b & c" becomes "a&lt;b &amp; c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Finds the workbook's hyperlink style by built-in id 8, then by the name "Hyperlink", and
     * creates and registers one if neither exists.
     */
    void insertInto(Cell cell) {
        Workbook2 workbook = cell.getSheet().workbook;
        CellStyle2 cellStyle = cell.getStyle();
        int styleIndex = workbook.getStyles().indexOfBuiltIn(8);
        CellStyle2 linkStyle;
        if (styleIndex < 0) {
            styleIndex = workbook.getStyles().indexOfName("Hyperlink");
        }

        if (styleIndex < 0) {
            // A new link style takes the default font's name, size and charset, and is blue,
            // underlined, and neither bold nor italic.
            TextRun defaultFont = workbook.getDefaultFont();
            linkStyle = new CellStyle2(workbook);
            linkStyle.setUserDefined(false);
            linkStyle.setName("Hyperlink");
            linkStyle.setBuiltInId(8);
            linkStyle.getFont().setName(defaultFont.getName(), true, defaultFont.getSize());
            linkStyle.getFont().setCharset(defaultFont.getCharset());
            linkStyle.getFont().setBold(false);
            linkStyle.getFont().setItalic(false);
            linkStyle.getFont().setColor(Color2.BLUE);
            linkStyle.getFont().setUnderline(1);
            styleIndex = workbook.getStyles().add(linkStyle);
        } else {
            linkStyle = workbook.getStyles().get(styleIndex);
        }

        // Making the link style the parent of the cell's style and copying its font onto the
        // cell's own font is what gives the cell link formatting; setStyle then stores the changed
        // style back on the cell.
        cellStyle.parentIndex = styleIndex;
        ReferenceMapper mapper = new ReferenceMapper(0);
        cellStyle.getFont().copyFrom(linkStyle.getFont(), mapper);
        cell.setStyle(cellStyle);
    }

    /** The link's screen tip (the text shown when the pointer rests on it); null for none. */
    private String tooltip;

    String getTooltip() {
        return this.tooltip;
    }

    void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    void setCellRef(CellRange cellRef) {
        this.cellRef = cellRef;
    }

    /**
     * Copies the range and the four text fields; the owner sheet list stays this link's own.
     */
    void copyFrom(Hyperlink2 source, ReferenceMapper mapper) {
        this.cellRef = CellRange.copyOf(source.cellRef);
        this.address = source.address;
        this.target = source.target;
        this.displayText = source.displayText;
        this.tooltip = source.tooltip;
    }

    /** The cells the link is on. */
    CellRange getRange() {
        return this.cellRef;
    }

    void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Mode 0 only stores the text. With a sheet, mode 1 sets the cell value only, mode 2 applies
     * the link style only, and any other nonzero mode, such as 3, does both.
     */
    void setLocation(String text, int mode) {
        this.displayText = text;
        if (mode != 0) {
            SheetList list = this.owner;
            Sheet sheet = list == null ? null : list.getSheet();
            if (sheet != null) {
                CellFactory cells = sheet.getCells();
                Cell cell = cells.getCell(this.cellRef.firstRow, this.cellRef.firstColumn, false);
                if (mode != 2) {
                    CellValue3 value = cell.value;
                    // An empty cell (type 0) receives the text; a formula cell (type 4) keeps its
                    // formula, and the formula token's name becomes the display text.
                    if (value.type == 0) {
                        cell.setValue(text);
                        this.displayText = text;
                    } else if (value.type == 4) {
                        text = ((FormulaToken2) value.value).name;
                        this.displayText = text;
                    }
                }

                if (mode != 1) {
                    this.insertInto(cell);
                }
            } else {
                this.displayText = text;
            }
        }
    }

    void setAddress(String address, boolean addProtocol) {
        if (address == null) {
            this.address = null;
        } else {
            String lower = address.toLowerCase();
            if (!lower.startsWith("http:") && !lower.startsWith("www.") && !lower.startsWith("https:") && !lower.startsWith("mailto:")) {
                if (address.length() > 2) {
                    address.charAt(1);
                }
            }

            if (addProtocol && lower.startsWith("www.")) {
                address = "http://" + address;
            }

            this.address = address;
        }
    }

    /**
     * Compares only address, target and the stored display text, so two links with different
     * ranges or screen tips can still match.
     */
    boolean isSameAs(Hyperlink2 other) {
        return StringUtil.areEqual(this.address, other.address) && StringUtil.areEqual(this.target, other.target)
                && StringUtil.areEqual(this.displayText, other.displayText);
    }

    /**
     * Copies the text fields but not the range or screen tip. A name is added to the destination
     * workbook only for a mode-2 copy that is neither internal nor within the same file, when the
     * address is a defined name in the source workbook and not yet in the destination; that path
     * needs both links to have an owner.
     */
    void copyAndUpdate(Hyperlink2 source, ReferenceMapper mapper) {
        this.address = source.address;
        this.target = source.target;
        this.displayText = source.displayText;
        if (mapper != null && !mapper.isInternal() && !mapper.isSameFile() && mapper.mode == 2
                && source.owner.getSheet().workbook.getNames().find(source.address) != null
                && this.owner.getSheet().workbook.getNames().find(source.address) == null) {
            this.owner.getSheet().workbook.getNames().add(source.address);
        }

    }

    public String getAddress() {
        return this.address;
    }

    public CellRange getCellRef() {
        return this.cellRef;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * Before returning, refreshes the stored display text from the anchor cell when it holds a
     * formula (type 4), adding a leading quote when the cell's style is quote-prefixed; other
     * cells leave the stored text unchanged.
     */
    public String getDisplayText() {
        SheetList list = this.owner;
        Sheet sheet = list == null ? null : list.getSheet();
        if (sheet != null) {
            CellFactory cells = sheet.getCells();
            Cell cell = cells.getCell(this.cellRef.firstRow, this.cellRef.firstColumn, true);
            if (cell != null && cell.value.type == 4) {
                this.displayText = cell.getText();
                if (cell.getStyle().isQuotePrefix()) {
                    this.displayText = "'" + this.displayText;
                }
            }
        }

        return this.displayText;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
