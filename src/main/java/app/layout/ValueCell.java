/*
 * Turns a FormulaCell filter definition into up to two values with kinds and a packed flags word.
 * encode rebuilds a FormulaCell from those fields. Groups and value arrays fill primary and
 * secondary. A style definition fills flags with its switches and level and puts its data in
 * primary.
 */
package app.layout;


class ValueCell {
    Object primary;
    int index;
    /**
     * Both constructors start kind and secondaryKind at 6. encode treats secondaryKind 6 as having
     * only one value.
     */
    int kind;
    Object secondary;
    int secondaryKind;
    /**
     * Bit 1 is read by isPrimaryUnset. Bits 4 and 8 mark string values, 16 marks a style, 32 and
     * 64 are style switches, and bits 7 and up hold the style level.
     */
    int flags;

    ValueCell(int index) {
        this.primary = null;
        this.kind = 6;
        this.secondaryKind = 6;
        this.index = index;
    }

    ValueCell(FormulaCell definition) {
        this.primary = null;
        this.kind = 6;
        this.secondaryKind = 6;
        this.index = definition.getIndex();
        switch(definition.getType()) {
        case 1:
            RuleGroup group = (RuleGroup)definition.getValue();
            // Bit 1 stays clear only for a match-all group, and isPrimaryUnset reports that clear
            // bit as true.
            if (!group.isMatchAll()) {
                this.flags |= 1;
            }

            ArrayItem item;
            if (group.getCount() > 0) {
                item = group.get(0);
                this.kind = item.getKind();
                this.primary = item.getValue();
            }

            if (group.getCount() > 1) {
                item = group.get(1);
                this.secondaryKind = item.getKind();
                this.secondary = item.getValue();
            }

            return;
        case 3:
            CellValueFilters array = (CellValueFilters)definition.getValue();
            // A null array leaves primary null with kind 2, which encode turns into setEmpty.
            if (array.isNullValue()) {
                this.kind = 2;
                return;
            }

            MergeEntry source;
            if (array.getCount() > 0) {
                Object first = array.get(0);
                // A MergeEntry is stored as its filter text with kind 5. Any other value is kept
                // as is with kind 2, and bit 4 is set if it is a String.
                source = ObjectLookup.castOrNull(first, MergeEntry.class);
                if (source != null) {
                    this.kind = 5;
                    this.primary = source.toFilterText();
                } else {
                    this.kind = 2;
                    this.primary = first;
                    if (first instanceof String) {
                        this.flags |= 4;
                    }
                }
            }

            if (array.getCount() > 1) {
                // A second value sets the same bit 1 that a non-match-all group sets.
                this.flags |= 1;
                Object second = array.get(1);
                source = ObjectLookup.castOrNull(second, MergeEntry.class);
                if (source == null) {
                    this.secondaryKind = 2;
                    this.secondary = second;
                    if (second instanceof String) {
                        this.flags |= 8;
                    }
                } else {
                    this.secondaryKind = 5;
                    this.secondary = source.toFilterText();
                }
            }

            return;
        case 5:
            StyleState2 style = (StyleState2)definition.getValue();
            // Plain assignment here, not OR, so the style bit starts a fresh flags word.
            this.flags = 16;
            if (style.isEnabled()) {
                this.flags |= 32;
                this.kind = 5;
            } else {
                this.kind = 0;
            }

            if (style.isVisible()) {
                this.flags |= 64;
            }

            // Example: enabled, visible, level 3 gives 16|32|64|(3<<7=384) = 496. After this the
            // case falls through to the empty default.
            this.flags |= style.getLevel() << 7;
            this.primary = style.getData();
        default:
        }
    }

    FormulaCell encode(FilterColumnList context) {
        FormulaCell result = new FormulaCell(context, this.index);
        boolean enabled;
        boolean visible;
        int level;
        StyleState2 style;
        // The style bit is checked first, so kind and secondary are ignored for style cells and
        // primary becomes the style data.
        if (this.hasExtraFlag()) {
            boolean[] enabledOut = new boolean[]{false};
            boolean[] visibleOut = new boolean[]{false};
            int[] levelOut = new int[]{0};
            this.unpackFlags(enabledOut, visibleOut, levelOut);
            enabled = enabledOut[0];
            visible = visibleOut[0];
            level = levelOut[0];
            style = new StyleState2(enabled, visible, level);
            result.setFilterType(5);
            result.setFilter(style);
            style.setData(this.primary);
            return result;
        } else if (this.primary == null) {
            // Kind 2 gives setEmpty and kind 4 gives setMissing. Any other kind leaves the result
            // as constructed.
            switch(this.kind) {
            case 2:
                result.setEmpty();
                break;
            case 4:
                result.setMissing();
            case 3:
            default:
                break;
            }

            return result;
        } else {
            Object value;
            // With a single value, a String goes through addResult and anything else goes to
            // assign with no second value.
            if (this.secondaryKind == 6) {
                if (this.isPrimaryString()) {
                    value = this.primary;
                    result.addResult(BuilderResults.asString(value));
                    return result;
                }

                result.assign(this.kind, this.primary, false, 6, (Object)null);
                return result;
            } else if (this.isPrimaryString() && this.isSecondaryString()) {
                result.addResult(BuilderResults.asString(this.primary));
                value = this.secondary;
                if (value == null) {
                    return result;
                }

                result.addResult(BuilderResults.asString(value));
                return result;
            }

           // Mixed kinds pass both values, with the bit-1 state given as the primary-unset
           // argument.
           result.assign(this.kind, this.primary, this.isPrimaryUnset(), this.secondaryKind, this.secondary);
            return result;
        }
    }

    // Bit 5 and bit 6 hold two switches, the bits from 7 upwards hold the level.
    void unpackFlags(boolean[] enabledOut, boolean[] visibleOut, int[] levelOut) {
        enabledOut[0] = (this.flags & '\uffff' & 32) != 0;
        visibleOut[0] = (this.flags & '\uffff' & '@') != 0;
        levelOut[0] = (this.flags & '\uffff' & 0xff80) >> 7;
    }

    boolean isPrimaryUnset() {
        return (this.flags & '\uffff' & 1) == 0;
    }

    boolean isPrimaryString() {
        return (this.flags & '\uffff' & 4) != 0;
    }

    boolean isSecondaryString() {
        return (this.flags & '\uffff' & 8) != 0;
    }

    boolean hasExtraFlag() {
        return (this.flags & '\uffff' & 16) != 0;
    }
}
