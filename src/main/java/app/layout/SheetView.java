/*
 * Converts a sheet's pane split and cell selections between a named form and two view models:
 * fromSheet and applyToSheet work with a CustomView, fromView and applyToView with a SheetView3.
 * In the named form, a pane has a type from paneNames, a position name, an A1-style active cell
 * and split offsets. Each selection is a PositionSpec whose anchor holds space-separated ranges.
 * applyToView may null the pane or trim selections before writing, so writing changes this object.
 */
package app.layout;

import java.util.ArrayList;

class SheetView {

    /**
     * Order matters: switches elsewhere use these positions, 0 to 3 for pane positions, 4 for
     * split, 5 for frozen and 6 for frozensplit. Types are looked up lowercased, so "frozenSplit"
     * from fromView matches index 6.
     */
    private static final AttributeIndex paneNames = new AttributeIndex(
            new String[]{"bottomLeft", "bottomRight", "topLeft", "topRight", "split", "frozen", "frozensplit"});
    PaneSettings pane = null;
    /**
     * Starts empty rather than null; the from methods replace it only when the source list has
     * entries.
     */
    ArrayList selections = new ArrayList();

    /**
     * bottomRight is 0, topRight 1 and bottomLeft 2; topLeft and any other index give 3.
     */
    static byte paneFromName(String name) {
        switch (paneNames.indexOf(name)) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 2:
            default:
                return 3;
            case 3:
                return 1;
        }
    }

    /**
     * The inverse of paneFromName for codes 0 to 3; any other code is named topLeft.
     */
    static String paneToName(byte pane) {
        switch (pane) {
            case 0:
                return "bottomRight";
            case 1:
                return "topRight";
            case 2:
                return "bottomLeft";
            case 3:
            default:
                return "topLeft";
        }
    }

    /**
     * Clears the entry's ranges, then fills it from spec. relativeTo gives the row and column, and
     * each space-separated anchor part becomes a range, so "A1:B2 D4" adds two ranges. With no
     * anchor, the entry is reset to 0,0 with index 0 and one default range.
     */
    private void applyCell(PositionSpec spec, CellEntry entry) {
        entry.getRanges().clear();
        if (spec.anchor != null && spec.anchor.length() > 0) {
            int row = 0;
            int col = 0;
            if (spec.relativeTo != null) {
                // The '$' markers are removed in spec itself, so "$B$3" stays "B3" afterwards.
                spec.relativeTo = StringUtil.replace(spec.relativeTo, "$", "");
                // One-element arrays serve as out parameters for the parsed row and column.
                int[] xy = new int[]{0};
                int[] z = new int[]{0};
                CellReferences.parse(spec.relativeTo, xy, z);
                row = xy[0];
                col = z[0];
            }

            entry.setRow(row);
            entry.setColumn(col);
            entry.setActiveIndex(spec.offset);
            String[] parts = StringUtil.split(spec.anchor, ' ');

            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i].trim();
                if (part.length() > 0) {
                    CellRange range = (CellRange) CellRange.parse(part, true);
                    ListUtil.add(entry.getRanges(), range);
                }
            }
        } else {
            entry.setRow(0);
            entry.setColumn(0);
            entry.setActiveIndex(0);
            CellRange range = new CellRange();
            ListUtil.add(entry.getRanges(), range);
        }

    }

    /**
     * A pane is built only if the split is nonzero on some axis; its type is frozen or split
     * according to data.isFrozen.
     */
    static SheetView fromSheet(CustomView data) {
        SheetView view = new SheetView();
        FieldInfo field = data.sheetView.pane;
        if (field != null && (field.getSplitY() != 0 || field.getSplitX() != 0)) {
            PaneSettings pane = new PaneSettings();
            view.pane = pane;
            pane.activePane = paneToName(field.getActivePane());
            pane.paneType = data.isFrozen() ? "frozen" : "split";
            pane.activeCell = CellReferences.format(field.getTopRow(), field.getLeftColumn());
            pane.xOffset = field.getSplitX();
            pane.yOffset = field.getSplitY();
        }

        if (data.sheetView.sheet != null) {
            AbstractItemList list = data.sheetView.sheet;
            if (list.getCount() != 0) {
                view.selections = new ArrayList();

                // Each stored selection becomes a PositionSpec whose anchor is the entry's ranges
                // joined back into text.
                for (int i = 0; i < data.sheetView.sheet.getCount(); ++i) {
                    CellEntry entry = (CellEntry) data.sheetView.sheet.getItem(i);
                    PositionSpec spec = new PositionSpec();
                    ListUtil.add(view.selections, spec);
                    spec.relativeTo = CellReferences.format(entry.getRow(), entry.getColumn());
                    spec.offset = entry.getActiveIndex();
                    spec.anchor = ColorFormat.joinRanges(entry.getRanges(), 0, entry.getRanges().size());
                    spec.align = paneToName(entry.getType());
                }
            }
        }

        return view;
    }

    /**
     * Unlike fromSheet, copies any pane present. States 0, 1 and 2 are read as frozen, frozenSplit
     * and split; any other state keeps frozen.
     */
    static SheetView fromView(SheetView3 view) {
        SheetView result = new SheetView();
        if (view.pane != null) {
            FieldInfo field = view.getPane();
            PaneSettings pane = new PaneSettings();
            result.pane = pane;
            pane.activePane = paneToName(field.getActivePane());
            String paneType = "frozen";
            int state = view.getPaneState();
            switch (state) {
                case 0:
                    paneType = "frozen";
                    break;
                case 1:
                    paneType = "frozenSplit";
                    break;
                case 2:
                    paneType = "split";
            }

            pane.paneType = paneType;
            // A hidden pane gets no active cell; applyToView marks its placeholder panes as
            // hidden.
            if (!field.hidden) {
                pane.activeCell = CellReferences.format(field.getTopRow(), field.getLeftColumn());
            }

            pane.xOffset = field.getSplitX();
            pane.yOffset = field.getSplitY();
        }

        if (view.sheet != null) {
            AbstractItemList list = view.sheet;
            if (list.getCount() != 0) {
                result.selections = new ArrayList();

                for (int i = 0; i < view.sheet.getCount(); ++i) {
                    CellEntry entry = (CellEntry) view.sheet.getItem(i);
                    PositionSpec spec = new PositionSpec();
                    ListUtil.add(result.selections, spec);
                    spec.relativeTo = CellReferences.format(entry.getRow(), entry.getColumn());
                    spec.offset = entry.getActiveIndex();
                    spec.anchor = ColorFormat.joinRanges(entry.getRanges(), 0, entry.getRanges().size());
                    spec.align = paneToName(entry.getType());
                }
            }
        }

        return result;
    }

    /**
     * When a pane is set, pane.paneType must be non-null, since it is lowercased.
     */
    void applyToSheet(CustomView data) {
        if (this.pane != null) {
            FieldInfo field = data.getPane();
            switch (paneNames.indexOf(this.pane.paneType.toLowerCase())) {
                // Frozen types set the frozen flag and fall through, so every pane type writes the
                // active pane, top-left cell and offsets, with offsets truncated to int.
                case 5:
                case 6:
                    data.setFrozen(true);
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                default:
                    field.setActivePane(paneFromName(this.pane.activePane));
                    if (this.pane.activeCell != null) {
                        int[] xy = new int[]{0};
                        int[] z = new int[]{0};
                        CellReferences.parse(this.pane.activeCell, xy, z);
                        int row = xy[0];
                        int col = z[0];
                        field.setTopRow(row);
                        field.setLeftColumn(col);
                    }

                    field.setSplitX((int) this.pane.xOffset);
                    field.setSplitY((int) this.pane.yOffset);
            }
        }

        if (this.selections != null) {
            // The sheet's selection list is replaced, not merged. Each spec becomes an entry typed
            // from its align name and filled the way applyCell does.
            SeriesList2 list = new SeriesList2(data.sheetView);
            data.sheetView.sheet = list;

            for (int i = 0; i < this.selections.size(); ++i) {
                PositionSpec spec = (PositionSpec) this.selections.get(i);
                CellEntry entry = new CellEntry(paneFromName(spec.align) & 0xff);
                list.addItem(entry);
                int row = 0;
                int col = 0;
                if (spec.anchor != null && spec.anchor.length() > 0) {
                    if (spec.relativeTo != null) {
                        int[] xy = new int[]{0};
                        int[] z = new int[]{0};
                        CellReferences.parse(spec.relativeTo, xy, z);
                        row = xy[0];
                        col = z[0];
                    }

                    entry.setRow(row);
                    entry.setColumn(col);
                    entry.setActiveIndex(spec.offset);
                    String[] parts = StringUtil.split(spec.anchor, ' ');

                    for (int j = 0; j < parts.length; ++j) {
                        String part = parts[j].trim();
                        if (part.length() > 0) {
                            CellRange range = (CellRange) CellRange.parse(part, true);
                            ListUtil.add(entry.getRanges(), range);
                        }
                    }
                } else {
                    entry.setRow(0);
                    entry.setColumn(0);
                    entry.setActiveIndex(0);
                    CellRange range = new CellRange();
                    ListUtil.add(entry.getRanges(), range);
                }

                // A topLeft entry (type 3) supplies its first range as data.columnLabels; a later
                // one overwrites an earlier one.
                if (entry.getType() == 3) {
                    data.columnLabels = (CellRange) entry.getRanges().get(0);
                }
            }

        }
    }

    /**
     * Works in three steps: drop panes that split nothing, write the pane flags and cell, then
     * write the selections. Selections go into the view's existing entries when a pane was
     * written, and into a new topLeft-only list otherwise.
     */
    void applyToView(SheetView3 view) {
        FieldInfo field = null;
        if (this.pane != null && this.pane.paneType != null) {
            switch (paneNames.indexOf(this.pane.paneType.toLowerCase())) {
                case 4:
                    if (this.pane.xOffset == 0.0D && this.pane.yOffset == 0.0D) {
                        this.pane = null;
                    }
                    break;
                case 5:
                    // A frozen pane at A1 is also dropped. If there is more than one selection,
                    // every selection not aligned topLeft is removed, going backwards so removals
                    // don't shift indices still to be visited.
                    if ("A1".equals(this.pane.activeCell)) {
                        this.pane = null;
                        if (this.selections != null && this.selections.size() > 1) {
                            for (int i = this.selections.size() - 1; i >= 0; --i) {
                                if (!"topLeft".equals(((PositionSpec) this.selections.get(i)).align)) {
                                    this.selections.remove(i);
                                }
                            }
                        }
                    }
            }
        }

        if (this.pane != null) {
            boolean freeze = false;
            boolean split = false;
            // Fall-through gives frozen both split and freeze, frozensplit only freeze, and every
            // other type neither.
            switch (paneNames.indexOf(this.pane.paneType.toLowerCase())) {
                case 5:
                    split = true;
                case 6:
                    freeze = true;
                default:
                    if (this.pane.activeCell != null) {
                        field = view.getPane();
                        view.setPanesFrozen(freeze);
                        view.setPanesSplit(split);
                        int[] xy = new int[]{0};
                        int[] z = new int[]{0};
                        CellReferences.parse(this.pane.activeCell, xy, z);
                        int row = xy[0];
                        int col = z[0];
                        field.setTopRow(row);
                        field.setLeftColumn(col);
                        // An axis with zero offset has its start reset to 0: active cell C5 with
                        // xOffset 0 keeps C5's row but gets column 0.
                        if (this.pane.xOffset == 0.0D) {
                            field.setLeftColumn(0);
                        }

                        if (this.pane.yOffset == 0.0D) {
                            field.setTopRow(0);
                        }
                    } else if (!freeze && (this.pane.xOffset > 0.0D || this.pane.yOffset > 0.0D)) {
                        field = view.getPane();
                        if (this.pane.xOffset > 0.0D) {
                            field.setLeftColumn(8);
                        }

                        if (this.pane.yOffset > 0.0D) {
                            field.setTopRow(15);
                        }

                        field.hidden = true;
                    }
            }
        }

        // field is set only when a pane was written; update runs after the offsets are set and
        // before the active pane is.
        if (field != null) {
            field.setSplitX((int) this.pane.xOffset);
            field.setSplitY((int) this.pane.yOffset);
            field.update();
            field.setActivePane(paneFromName(this.pane.activePane));
            if (this.selections != null) {
                for (int i = 0; i < this.selections.size(); ++i) {
                    PositionSpec spec = (PositionSpec) this.selections.get(i);
                    // Specs are matched to existing entries by pane type, and specs with no
                    // matching entry are skipped. If no activePane is named, the entry matched by
                    // the first spec supplies it.
                    CellEntry entry = view.sheet.findItemByType(paneFromName(spec.align) & 0xff);
                    if (entry != null) {
                        if (i == 0 && field != null && this.pane != null
                                && this.pane.activePane == null) {
                            field.setActivePane(entry.getType());
                        }

                        this.applyCell(spec, entry);
                    }
                }
            }
        } else if (this.selections != null) {
            // With no pane, the new list keeps only topLeft selections, or a lone selection with
            // no align. If none qualifies, a topLeft entry at 0,0 is added so the list is never
            // empty.
            boolean topLeftFound = false;
            SeriesList2 list = new SeriesList2(view);
            view.sheet = list;

            for (int i = 0; i < this.selections.size(); ++i) {
                PositionSpec spec = (PositionSpec) this.selections.get(i);
                if ("topLeft".equals(spec.align) || spec.align == null
                        && this.selections.size() == 1) {
                    CellEntry entry = new CellEntry(paneFromName("topLeft") & 0xff);
                    list.addItem(entry);
                    topLeftFound = true;
                    this.applyCell(spec, entry);
                }
            }

            if (!topLeftFound) {
                CellEntry entry = new CellEntry(paneFromName("topLeft") & 0xff);
                entry.setPosition(0, 0);
                list.addItem(entry);
            }
        }

    }
}
