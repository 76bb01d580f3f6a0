/*
 * Merges the formatting facets of one CellStyle2 into another, and resolves the conditional
 * formats that apply to a single cell. The merge methods share one layout: each facet group (font,
 * border slots, fill runs, alignment, rotation, indent, number format) is checked on source first,
 * then facet by facet. They differ only in policy: source overrides (mergeStyles, applyStyle,
 * mergeOverride, mergeColorScales), target keeps what it has (mergeStyleFlags, mergeIntoTarget),
 * or a mix (mergeWithPriority). On the conditional side, collectRules gathers the rules of every
 * format covering the cell, orders them with sortByPriority and tests each through evaluateRule,
 * ruleMatches and getRuleOperands. It folds style results into one style with mergeStyleFlags and
 * keeps renderer results keyed by rendererKey; resolveConditionalFormats then lays that style over
 * the cell's own with applyStyle.
 */
package app.layout;

import java.util.ArrayList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static methods and no fields, so each call works on its arguments alone and shares no
 * state with other calls.
 */
class StyleMerger {
    // Reads one byte channel of a packed int; 255 stands for "unset" and comes back as -1.
    static int extractChannel(int v, int flag) {
        // flag picks the byte: 1 is bits 0-7, 2 is bits 8-15, 4 is bits 16-23, 8 is bits 24-31.
        // For v = 0x12FF3456, flag 2 gives 0x34 = 52, while flag 4 reads 0xFF and so returns -1.
        int ch;
        switch (flag) {
            case 1: ch = v & 0xFF; break;
            case 2: ch = (v >> 8) & 0xFF; break;
            case 4: ch = (v >> 16) & 0xFF; break;
            case 8: ch = (v >> 24) & 0xFF; break;
            // Only the single values 1, 2, 4 and 8 are accepted; 0 or a combination such as 3
            // throws FormatException with code 7.
            default: throw new FormatException(7, "Invalid operation for table style");
        }
        // Masking with 0xFF after the shift keeps the result in 0..255 even when v is negative, so
        // a top byte of 0xFF also maps to -1.
        return ch == 255 ? -1 : ch;
    }

    // Writes one byte channel of a packed int; a negative value marks the channel as unset (255).
    static int replaceChannel(int base, int flag, int ch) {
        // The other three channels of base pass through unchanged. ch is not masked, so it must
        // lie in 0..254 to read back through extractChannel as the same value. For example, base
        // 0, flag 2 and ch 5 give 0x00000500, and extractChannel then reads 5.
        switch (flag) {
            // A negative ch sets all eight bits of the channel; otherwise the channel is cleared
            // with the inverse mask and ch is ORed in.
            case 1: return ch < 0 ? base | 0xFF : (base & 0xFFFFFF00) | ch;
            case 2: return ch < 0 ? base | 0xFF00 : (base & 0xFFFF00FF) | (ch << 8);
            case 4: return ch < 0 ? base | 0xFF0000 : (base & 0xFF00FFFF) | (ch << 16);
            // 0xFF000000L is a long literal, so the OR is done in long and cast back, keeping the
            // low 32 bits with the top byte set. For ch of 128 or more, ch << 24 makes the int
            // negative, which extractChannel's mask undoes.
            case 8: return ch < 0 ? (int) (base | 0xFF000000L) : (base & 0x00FFFFFF) | (ch << 24);
            default: throw new FormatException(7, "Invalid operation for table style");
        }
    }

    /**
     * Overrides dest with every facet src has set. Border slots are written only where borderSpec enables
     * them, and each slot written stores flag into that slot's channel of val. The updated val is
     * returned.
     */
    static int mergeStyles(CellStyle2 dest, CellStyle2 src, BorderSpec borderSpec, int flag, int val) {
        // Font facets are written over dest whenever src has them. Only the color write marks dest
        // dirty, and superscript and subscript always travel together under one flag.
        if (src.hasFlag(20)) {
            if (src.hasFlag(2)) dest.getFont().setName(src.getFont().getName());
            if (src.hasFlag(1)) dest.getFont().setSize(src.getFont().getSize());
            if (src.hasFlag(3)) { dest.getFont().setColor(src.getFont().getColor()); dest.markDirty(3); }
            if (src.hasFlag(5)) dest.getFont().setItalic(src.getFont().isItalic());
            if (src.hasFlag(4)) dest.getFont().setBold(src.getFont().isBold());
            if (src.hasFlag(6)) dest.getFont().setUnderline(src.getFont().getUnderline());
            if (src.hasFlag(8)) { dest.getFont().setSuperscript(src.getFont().isSuperscript()); dest.getFont().setSubscript(src.getFont().isSubscript()); }
            if (src.hasFlag(7)) dest.getFont().setStrikeout(src.getFont().isStrikeout());
        }
        // Each border slot 1, 2, 4, 8 needs both its src flag and the matching borderSpec slot.
        // Starting from val = -1 with flag 3, writing slots 1 and 4 turns val into 0xFF03FF03:
        // channels 1 and 4 read 3, and channels 2 and 8 still read -1.
        if (src.hasFlag(16224)) {
            if (src.hasFlag(256) && borderSpec.slot1) { dest.getBorders().get(1).merge(src.getBorders().get(1)); val = replaceChannel(val, 1, flag); dest.markDirty(256); }
            if (src.hasFlag(512) && borderSpec.slot2) { dest.getBorders().get(2).merge(src.getBorders().get(2)); val = replaceChannel(val, 2, flag); dest.markDirty(512); }
            if (src.hasFlag(1024) && borderSpec.slot4) { dest.getBorders().get(4).merge(src.getBorders().get(4)); val = replaceChannel(val, 4, flag); dest.markDirty(1024); }
            if (src.hasFlag(2048) && borderSpec.slot8) { dest.getBorders().get(8).merge(src.getBorders().get(8)); val = replaceChannel(val, 8, flag); dest.markDirty(2048); }
            // The entry at 64 is a fallback for slots 4 and 8, used only where borderSpec allows
            // the alternate and not the slot itself. A null peek skips both fallbacks, and a
            // fallback still stores flag in val and marks the slot's own dirty bit.
            if (src.getBorders().peek(64) != null) {
                if (borderSpec.alt4 && !borderSpec.slot4) { dest.getBorders().get(4).merge(src.getBorders().peek(64)); val = replaceChannel(val, 4, flag); dest.markDirty(1024); }
                if (borderSpec.alt8 && !borderSpec.slot8) { dest.getBorders().get(8).merge(src.getBorders().peek(64)); val = replaceChannel(val, 8, flag); dest.markDirty(2048); }
            }
            // Same fallback pattern: the entry at 128 feeds slots 1 and 2 when only their
            // alternate is enabled in borderSpec.
            if (src.getBorders().peek(128) != null) {
                if (borderSpec.alt1 && !borderSpec.slot1) { dest.getBorders().get(1).merge(src.getBorders().peek(128)); val = replaceChannel(val, 1, flag); dest.markDirty(256); }
                if (borderSpec.alt2 && !borderSpec.slot2) { dest.getBorders().get(2).merge(src.getBorders().peek(128)); val = replaceChannel(val, 2, flag); dest.markDirty(512); }
            }
        }
        // Within the fill group the pattern is copied first, so the pattern test further down sees
        // src's pattern whenever src set one.
        if (src.hasFlag(29360128)) {
            if (src.hasFlag(4194304)) dest.setFillPattern(src.getFillPattern());
            if (src.hasFlag(8388608)) { dest.secondaryRun.assign(src.secondaryRun); dest.markDirty(8388608); }
            if (src.hasFlag(16777216)) {
                // With a dest pattern of 0 or 1, src's primary run lands in dest's secondary run
                // and the pattern becomes 1. For any other pattern it stays in the primary run.
                // Example: src sets pattern 0 and a primary run, so dest ends with pattern 1 and
                // that run as its secondary.
                if (dest.getFillPattern() == 0 || dest.getFillPattern() == 1) {
                    dest.setFillPattern(1);
                    dest.secondaryRun.assign(src.primaryRun);
                    dest.markDirty(8388608);
                } else { dest.primaryRun.assign(src.primaryRun); dest.markDirty(16777216); }
            }
            // The custom range (start, end, step, limit) is copied only when src also has the fill
            // group flag, and it marks both run dirty bits.
            if (src.isCustom()) {
                dest.setCustom(true);
                dest.setStart(src.getStart());
                dest.setEnd(src.getEnd());
                dest.setStep(src.getStep());
                dest.markDirty(8388608);
                dest.setLimit(src.getLimit());
                dest.markDirty(16777216);
            }
        }
        // Only alignment, the rotation flag 262144 and indent are carried here. Border slots 16
        // and 32, the rotation flag 65536, number format and wrap text are not touched by this
        // method.
        if (src.hasFlag(32768)) dest.setAlignment(src.getHorizontalAlignment());
        if (src.hasFlag(262144)) dest.setRotation(src.getRotation());
        if (src.hasFlag(131072)) dest.setIndent(src.getIndent());
        // val carries flag in the channel of every border slot written above, including the
        // fallback writes; channels of unwritten slots keep their previous value.
        return val;
    }

    /**
     * A null from collectRules yields a bundle carrying only cellState.expr. When no style rule matched,
     * cellState.expr is returned as the style unchanged.
     */
    public static PairBundle resolveConditionalFormats(CellState cellState) {
        // collectRules returns null when no format covers the cell, when the sheet helper refuses
        // the cell, or when a stop-if-true rule meets its condition without giving a result.
        PairBundle bundle = collectRules(cellState); if (bundle == null) return new PairBundle(null, null, cellState.expr);
        // first is the style merged from all matching style rules; it is null when only renderer
        // rules matched.
        CellStyle2 prioritied = bundle.first;
        // The bundle still carries any renderers found, so renderer-only results reach the caller
        // alongside the unchanged cell style.
        if (prioritied == null) { bundle.second = cellState.expr; return bundle; }
        // When cellState.dirty, cellState.expr is first copied onto a fresh default-based style so the rule
        // style does not touch it. Otherwise applyStyle writes into cellState.expr itself.
        CellStyle2 pref = cellState.expr; if (cellState.dirty) { (pref = new CellStyle2(cellState.context.getWorkbook())).copyFrom(cellState.expr); } applyStyle(pref, prioritied);
        // bundle.first still refers to the rule style alone, while second now holds the combined
        // style.
        bundle.second = pref; return bundle;
    }

    /**
     * Builds a context for sheet with flags.primary on and flags.secondary off. collectRules uses
     * it when the sheet offers no shared context, and releases it before returning.
     */
    static EvalContext newEvalContext(Sheet sheet, int cont) { 
        EvalFlags flags = new EvalFlags(); flags.primary = true; flags.secondary = false;
        EvalContext context = new EvalContext(sheet, 1, flags);
        return context;
    }

    // Returns the rule's result when it applies, else null. Bits in flag[0]: 1 icon set, 2 data bar,
    // 4 color scale, 0x80 the rule's condition was met.
    private static Object evaluateRule(CellValue3 cellValue, ParentEntry rule, EvalContext context, byte[] flag) {
        // setParent is called only on a change of rule, so evaluating the same rule again reuses
        // the context as it stands.
        if (context.currentParent != rule) context.setParent(rule);
        int kind = rule.kind;
        // For the comparison kinds a numeric cell is first offered to the renderer kinds: 4 icon
        // set, 3 data bar, 2 colour scale. A renderer result returns without setting 0x80. If the
        // renderer data is missing, control falls through to the comparison below.
        if (kind == 0 || kind == 2 || kind == 3 || kind == 4) {
            if (cellValue != null && cellValue.isNumeric()) {
                // Each renderer is built with new EvalContext(context) instead of the shared
                // context, which collectRules moves on to the next rule.
                if (rule.getKind() == 4) {
                    if (rule.getCharMapping() != null) { flag[0] |= 1; return new Node(new EvalContext(context), cellValue.toDouble(), rule.getCharMapping(), null); }
                } else if (rule.getKind() == 3) {
                    if (rule.getLine() != null) { flag[0] |= 2; return new DataBarRule(new EvalContext(context), cellValue.toDouble(), rule.getLine()); }
                } else if (rule.getKind() == 2) {
                    if (rule.getColorScale() != null) { flag[0] |= 4; return new GradientRenderer(new EvalContext(context), cellValue.toDouble(), rule.getColorScale()); }
                }
            }

            // Op 6, or a rule with no first formula, never matches here.
            if (rule.getOp() == 6 || rule.getFormula1() == null) return null;

            ComparisonNode comparison;

            // Ops 0 and 7 need two bounds and return directly; the single-operand ops only pick a
            // comparison node, which is completed after the switch.
            switch (rule.getOp()) {
                case 0: {
                    // between: value <= upper and value >= lower
                    Operand[] bounds = getRuleOperands(rule, context, cellValue); if (bounds == null) return null;
                    comparison = ComparisonNode.createLessEqual(); comparison.setRight(bounds[1]);
                    if (ruleMatches(cellValue, context, comparison)) {
                        comparison = ComparisonNode.createGreaterEqual(); comparison.setRight(bounds[0]);
                        if (ruleMatches(cellValue, context, comparison)) { flag[0] |= 128; return rule.result; }
                    }
                    return null;
                }
                // Ops 1 to 5 and 8 map to =, >, >=, <, <= and <> against formula1's value.
                case 1: comparison = ComparisonNode.createEqual(); break;
                case 2: comparison = ComparisonNode.createGreater(); break;
                case 3: comparison = ComparisonNode.createGreaterEqual(); break;
                case 4: comparison = ComparisonNode.createLess(); break;
                case 5: comparison = ComparisonNode.createLessEqual(); break;
                case 7: {
                    // not between: value > upper or value < lower
                    Operand[] bounds = getRuleOperands(rule, context, cellValue); if (bounds == null) return null;
                    comparison = ComparisonNode.createGreater(); comparison.setRight(bounds[1]);
                    if (ruleMatches(cellValue, context, comparison)) { flag[0] |= 128; return rule.result; }
                    comparison = ComparisonNode.createLess(); comparison.setRight(bounds[0]);
                    if (ruleMatches(cellValue, context, comparison)) { flag[0] |= 128; return rule.result; }
                    return null;
                }
                case 8: comparison = ComparisonNode.createNotEqual(); break;

                // An unknown op returns Boolean.FALSE, which is non-null, and does not set the met
                // bit.
                default: return Boolean.FALSE;
            }

            // formula1 is evaluated in the current context; a null value or a failed comparison
            // both give no match.
            comparison.setRight(FrameAnalyzer.analyze(context, rule.getFormula1(), 0, -1));
            if (comparison.getRight() == null || !ruleMatches(cellValue, context, comparison)) return null;
            // Control then falls to the final return, so the rule's result is handed back along
            // with the met bit.
            flag[0] |= 128;
        } else if (kind == 6) {
            // Kinds 6 and 7 differ only in the boolean handed to evaluateWith; a true outcome sets
            // the met bit.
            if (!rule.condition.evaluateWith(context, false)) return null;
            flag[0] |= 128;
        } else if (kind == 7) {
            if (!rule.condition.evaluateWith(context, true)) return null;
            flag[0] |= 128;
        } else {
            switch (kind) {
                // Kind 12 matches a missing value or empty text, and kind 13 is its exact
                // opposite. Neither sets the met bit, so a stop-if-true rule of these kinds cannot
                // end the scan without a result.
                case 12:
                    if (cellValue != null && !cellValue.isEmptyText()) return null;
                    return rule.result;
                case 13:
                    if (cellValue != null && !cellValue.isEmptyText()) return rule.result;
                    return null;
                // Kind 14 matches a value of type 3, or an array value whose payload has type 3;
                // kind 15 returns the result in every other case.
                case 14:
                    // && binds tighter than ||, so payload is cast to ArrayValue2 only when
                    // cellValue.kind is 5.
                    if (cellValue != null && (cellValue.type == 3 || cellValue.type == 5 && ((ArrayValue2) cellValue.value).type == 3)) return rule.result;
                    return null;
                case 15:
                    if (cellValue != null && (cellValue.type == 3 || cellValue.type == 5 && ((ArrayValue2) cellValue.value).type == 3)) return null;
                    return rule.result;
                // Kinds 5 and 17 require a present value: types 0 and 4 are rejected, and so is an
                // array payload of type 0 or 4. The formula check then applies to them as to any
                // other kind.
                default: {
                    if (kind == 5 || kind == 17) {
                        if (cellValue == null) return null;
                        if (cellValue.type == 0 || cellValue.type == 4) return null;
                        if (cellValue.type == 5) {
                            Object payload = cellValue.value;
                            if (((ArrayValue2) payload).type == 0 || ((ArrayValue2) payload).type == 4) return null;
                        }
                    }
                    // Without formula1, kind 1 gives no match. Other kinds try setCache with
                    // getKind2 and give no match if formula1 is still missing afterwards.
                    if (rule.getFormula1() == null) {
                        if (rule.kind == 0 || rule.kind == 1) return null;
                        rule.setCache(rule.getKind2());
                        if (rule.getFormula1() == null) return null;
                    }

                    // Only a non-null BooleanValue that is true counts as a match.
                    Operand evaluateOperands = FrameAnalyzer.analyze(context, rule.getFormula1(), 0, -1); BooleanValue inter; if (evaluateOperands == null || (inter = evaluateOperands.getEntry(context)) == null || !inter.booleanValue()) { return null; } else flag[0] |= 128; break;
                }
            }
        }

        // Reached only after the condition was met, so the met bit is already set when the result
        // comes back.
        return rule.result;
    }

    /**
     * Insertion sort by ascending priority. Each entry goes before the first sorted entry with a
     * strictly greater priority, so ties keep input order. Priorities [2a, 1, 2b] become [1, 2a,
     * 2b]: 1 is placed before 2a, and 2b passes both and goes to ListUtil.add. The cost grows with
     * the square of the count.
     */
    static ArrayList sortByPriority(ArrayList entries) {
        ArrayList sorted = new ArrayList(); for (int k = 0; k < entries.size(); k++) {
            ParentEntry entry = (ParentEntry)entries.get(k); int insert = 0; for (int l = 0; l < sorted.size(); l++) {
                if (((ParentEntry)sorted.get(l)).priority > entry.priority) { sorted.add(l, entry); insert = 1; break; }
            }
            if (insert == 0)ListUtil.add(sorted, entry);
        }

        return sorted;
    }

    /**
     * Fill-gap font merge with no group check on source. The exception is color: it is copied when
     * target's color equals parentStyle's, compared with Objects.equals, so a color target merely
     * inherited from the parent is treated as open, whatever target's own flag says.
     */
    static void mergeIntoTarget(CellStyle2 target, CellStyle2 source, CellStyle2 parentStyle) {
        if (source.hasFlag(2) && !target.hasFlag(2)) target.getFont().setName(source.getFont().getName());
            if (source.hasFlag(1) && !target.hasFlag(1)) target.getFont().setSize(source.getFont().getSize());
            if (source.hasFlag(3) && java.util.Objects.equals(target.getFont().getColor(), parentStyle.getFont().getColor())) { target.getFont().setColor(source.getFont().getColor()); target.markDirty(3); }
            if (source.hasFlag(5) && !target.hasFlag(5)) target.getFont().setItalic(source.getFont().isItalic());
            if (source.hasFlag(4) && !target.hasFlag(4)) target.getFont().setBold(source.getFont().isBold());
            if (source.hasFlag(6) && !target.hasFlag(6)) target.getFont().setUnderline(source.getFont().getUnderline());
            if (source.hasFlag(8) && !target.hasFlag(8)) { target.getFont().setSuperscript(source.getFont().isSuperscript()); target.getFont().setSubscript(source.getFont().isSubscript()); }
            if (source.hasFlag(7) && !target.hasFlag(7)) target.getFont().setStrikeout(source.getFont().isStrikeout());
    }

    /**
     * Overriding merge in which each group is gated by a source predicate as well as its flags:
     * isGrouped for font, isComputed for borders, isDerived for fill, isActive for layout and
     * isExtended for number format. Wrap text is copied on its flag alone.
     */
    static void mergeOverride(CellStyle2 target, CellStyle2 source) {
        if (source.hasFlag(20) && source.isGrouped()) {
            if (source.hasFlag(2)) target.getFont().setName(source.getFont().getName());
            if (source.hasFlag(1)) target.getFont().setSize(source.getFont().getSize());
            if (source.hasFlag(3)) { target.getFont().setColor(source.getFont().getColor()); target.markDirty(3); }
            if (source.hasFlag(5)) target.getFont().setItalic(source.getFont().isItalic());
            if (source.hasFlag(4)) target.getFont().setBold(source.getFont().isBold());
            if (source.hasFlag(6)) target.getFont().setUnderline(source.getFont().getUnderline());
            if (source.hasFlag(8)) { target.getFont().setSuperscript(source.getFont().isSuperscript()); target.getFont().setSubscript(source.getFont().isSubscript()); }
            if (source.hasFlag(7)) target.getFont().setStrikeout(source.getFont().isStrikeout());
        }
        if (source.hasFlag(16224) && source.isComputed()) {
            // All six border slots are merged, including 16 and 32, and each write marks the
            // matching dirty bit.
            if (source.hasFlag(256)) { target.getBorders().get(1).merge(source.getBorders().get(1)); target.markDirty(256); }
            if (source.hasFlag(512)) { target.getBorders().get(2).merge(source.getBorders().get(2)); target.markDirty(512); }
            if (source.hasFlag(1024)) { target.getBorders().get(4).merge(source.getBorders().get(4)); target.markDirty(1024); }
            if (source.hasFlag(2048)) { target.getBorders().get(8).merge(source.getBorders().get(8)); target.markDirty(2048); }
            if (source.hasFlag(8192)) { target.getBorders().get(32).merge(source.getBorders().get(32)); target.markDirty(8192); }
            if (source.hasFlag(4096)) { target.getBorders().get(16).merge(source.getBorders().get(16)); target.markDirty(4096); }
        }
        if (source.hasFlag(29360128) && source.isDerived()) {
            if (source.hasFlag(4194304)) target.setFillPattern(source.getFillPattern());
            if (source.hasFlag(8388608)) { target.secondaryRun.assign(source.secondaryRun); target.markDirty(8388608); }
            // The run placement rule matches mergeStyles, but with no custom-range block, so
            // source's custom data never reaches target here.
            if (source.hasFlag(16777216)) {
                if (target.getFillPattern() == 0 || target.getFillPattern() == 1) {
                    target.setFillPattern(1);
                    target.secondaryRun.assign(source.primaryRun);
                    target.markDirty(8388608);
                } else { target.primaryRun.assign(source.primaryRun); target.markDirty(16777216); }
            }
        }
        if (source.hasFlag(524288)) target.setWrapText(source.isWrapText());
        if (source.hasFlag(32768) && source.isActive()) target.setAlignment(source.getHorizontalAlignment());
        // Both rotation flags copy the same getRotation value, so either flag alone is enough to
        // set it.
        if (source.hasFlag(65536) && source.isActive()) target.setRotation(source.getRotation());
        if (source.hasFlag(262144) && source.isActive()) target.setRotation(source.getRotation());
        if (source.hasFlag(131072) && source.isActive()) target.setIndent(source.getIndent());
        if (source.hasFlag(16384) && source.isExtended()) {
            target.setNumberFormatIndex(source.getNumberFormatIndex());
            target.setNumberFormat(source.getNumberFormat());
        }
    }

    /**
     * target keeps its own facets and source fills the gaps; a null source does nothing. The mode is taken only
     * when target shares the parent's styleId. Custom data, indent, shrink, level and prefix/suffix
     * from source override target regardless.
     */
    static void mergeWithPriority(CellStyle2 target, CellStyle2 source, CellStyle2 parent) {
        // Target's own flags decide the font, border and secondary-run facets. Pattern, primary
        // run, custom data, alignment, rotation, indent and number format are written from source
        // without checking target.
        if(source == null) return;
        if (source.hasFlag(20)) {
            if (source.hasFlag(2) && !target.hasFlag(2)) target.getFont().setName(source.getFont().getName());
            if (source.hasFlag(1) && !target.hasFlag(1)) target.getFont().setSize(source.getFont().getSize());

            // Color is taken when target has none, or when target's color still equals the
            // parent's, so an inherited color counts as unset.
            if (source.hasFlag(3) && (!target.hasFlag(3) || java.util.Objects.equals(target.getFont().getColor(), parent.getFont().getColor()))) {
                target.getFont().setColor(source.getFont().getColor());
                target.markDirty(3);
            }

            if (source.hasFlag(5) && !target.hasFlag(5)) target.getFont().setItalic(source.getFont().isItalic());
            if (source.hasFlag(4) && !target.hasFlag(4)) target.getFont().setBold(source.getFont().isBold());
            if (source.hasFlag(6) && !target.hasFlag(6)) target.getFont().setUnderline(source.getFont().getUnderline());
            if (source.hasFlag(8) && !target.hasFlag(8)) { target.getFont().setSuperscript(source.getFont().isSuperscript()); target.getFont().setSubscript(source.getFont().isSubscript()); }
            if (source.hasFlag(7) && !target.hasFlag(7)) target.getFont().setStrikeout(source.getFont().isStrikeout());
        }

        if (source.hasFlag(0x3F60)) { // 16224
            if (source.hasFlag(256) && !target.hasFlag(256)) { target.getBorders().get(1).merge(source.getBorders().get(1)); target.markDirty(256); }
            if (source.hasFlag(512) && !target.hasFlag(512)) { target.getBorders().get(2).merge(source.getBorders().get(2)); target.markDirty(512); }
            if (source.hasFlag(1024) && !target.hasFlag(1024)) { target.getBorders().get(4).merge(source.getBorders().get(4)); target.markDirty(1024); }
            if (source.hasFlag(2048) && !target.hasFlag(2048)) { target.getBorders().get(8).merge(source.getBorders().get(8)); target.markDirty(2048); }
            if (source.hasFlag(8192) && !target.hasFlag(8192)) { target.getBorders().get(32).merge(source.getBorders().get(32)); target.markDirty(8192); }
            if (source.hasFlag(4096) && !target.hasFlag(4096)) { target.getBorders().get(16).merge(source.getBorders().get(16)); target.markDirty(4096); }
        }

        if (source.hasFlag(0x1C00000)) { // 29360128
            // The pattern is copied only when target and parent share xfId, whatever flags target
            // has.
            if (source.hasFlag(4194304) && target.xfId == parent.xfId) {
                target.setFillPattern(source.getFillPattern());
            }

            if (source.hasFlag(8388608) && !target.hasFlag(8388608)) { target.secondaryRun.assign(source.secondaryRun); target.markDirty(8388608); }
            // When the primary run lands in the secondary slot, custom mode is cleared first. The
            // custom block below sets it again if source is custom.
            if (source.hasFlag(16777216)) {
                if (target.getFillPattern() == 0 || target.getFillPattern() == 1) {
                    target.setCustom(false);
                    target.setFillPattern(1);
                    target.secondaryRun.assign(source.primaryRun);
                    target.markDirty(8388608);
                } else { target.primaryRun.assign(source.primaryRun); target.markDirty(16777216); }
            }
        }

        if (source.isCustom()) {
            target.setCustom(true);
            target.setStart(source.getStart());
            target.setEnd(source.getEnd());
            target.setStep(source.getStep());
            target.markDirty(8388608);
            target.setLimit(source.getLimit());
            target.markDirty(16777216);
        }

        // These layout and number-format writes are unconditional on target, so a source flag
        // always replaces target's value.
        if (source.hasFlag(32768)) target.setAlignment(source.getHorizontalAlignment());
        if (source.hasFlag(262144)) target.setRotation(source.getRotation());
        if (source.hasFlag(131072)) target.setIndent(source.getIndent());
        if (source.hasFlag(16384)) {
            target.setNumberFormatIndex(source.getNumberFormatIndex());
            target.setNumberFormat(source.getNumberFormat());
        }
    }

    /**
     * Fill-gap merge: a facet is copied only when the target lacks it. skipBorders true skips the border
     * slots entirely.
     */
    static void mergeStyleFlags(CellStyle2 target, CellStyle2 source, boolean skipBorders) {
        // Used by collectRules to fold matching rule styles, so a facet the accumulated style
        // already has is never replaced by a later rule.
        if (source.hasFlag(20)) {
            if (source.hasFlag(2) && !target.hasFlag(2)) target.getFont().setName(source.getFont().getName());
            if (source.hasFlag(1) && !target.hasFlag(1)) target.getFont().setSize(source.getFont().getSize());
            if (source.hasFlag(3) && !target.hasFlag(3)) { target.getFont().setColor(source.getFont().getColor()); target.markDirty(3); }
            if (source.hasFlag(5) && !target.hasFlag(5)) target.getFont().setItalic(source.getFont().isItalic());
            if (source.hasFlag(4) && !target.hasFlag(4)) target.getFont().setBold(source.getFont().isBold());
            if (source.hasFlag(6) && !target.hasFlag(6)) target.getFont().setUnderline(source.getFont().getUnderline());
            if (source.hasFlag(8) && !target.hasFlag(8)) { target.getFont().setSuperscript(source.getFont().isSuperscript()); target.getFont().setSubscript(source.getFont().isSubscript()); }
            if (source.hasFlag(7) && !target.hasFlag(7)) target.getFont().setStrikeout(source.getFont().isStrikeout());
        }
      
        if (source.hasFlag(16224) && skipBorders == false) {
            if (source.hasFlag(256) && !target.hasFlag(256)) { target.getBorders().get(1).merge(source.getBorders().get(1)); target.markDirty(256); }
            if (source.hasFlag(512) && !target.hasFlag(512)) { target.getBorders().get(2).merge(source.getBorders().get(2)); target.markDirty(512); }
            if (source.hasFlag(1024) && !target.hasFlag(1024)) { target.getBorders().get(4).merge(source.getBorders().get(4)); target.markDirty(1024); }
            if (source.hasFlag(2048) && !target.hasFlag(2048)) { target.getBorders().get(8).merge(source.getBorders().get(8)); target.markDirty(2048); }
            if (source.hasFlag(8192) && !target.hasFlag(8192)) { target.getBorders().get(32).merge(source.getBorders().get(32)); target.markDirty(8192); }
            if (source.hasFlag(4096) && !target.hasFlag(4096)) { target.getBorders().get(16).merge(source.getBorders().get(16)); target.markDirty(4096); }
        }
        
        if (source.hasFlag(29360128)) {
            // The custom range travels only with the pattern, so a target that already has a
            // pattern keeps its own custom data.
            if (source.hasFlag(4194304) && !target.hasFlag(4194304)) {
                target.setFillPattern(source.getFillPattern());
                if (source.isCustom()) {
                    target.setCustom(true);
                    target.setStart(source.getStart());
                    target.setEnd(source.getEnd());
                    target.setStep(source.getStep());
                    target.markDirty(8388608);
                    target.setLimit(source.getLimit());
                    target.markDirty(16777216);
                }
            }

            // A custom source contributes no runs at all. A source with pattern 1 also keeps its
            // secondary run to itself.
            if (!source.isCustom()) {
                if (source.hasFlag(8388608) && source.getFillPattern() != 1 && !target.hasFlag(8388608)) { target.secondaryRun.assign(source.secondaryRun); target.markDirty(8388608); }
                if (source.hasFlag(16777216)) {
                    // For a target pattern of 0 or 1, the primary run goes to the secondary slot
                    // only if target has no secondary run yet. The pattern becomes 1 only if
                    // target has no pattern flag of its own.
                    if ((target.getFillPattern() == 0 || target.getFillPattern() == 1)) {
                        if (!target.hasFlag(8388608)) {
                            target.setCustom(false); if (!target.hasFlag(4194304)) target.setFillPattern(1); target.secondaryRun.assign(source.primaryRun); target.markDirty(8388608);
                        }
                    } else { if (!target.hasFlag(16777216)) { target.primaryRun.assign(source.primaryRun); target.markDirty(16777216); } }
                }  
            }
        }

        if (source.hasFlag(32768) && !target.hasFlag(32768)) target.setAlignment(source.getHorizontalAlignment());
        // Rotation is filled from either rotation flag, each checked against target's matching
        // flag.
        if (source.hasFlag(65536) && !target.hasFlag(65536)) target.setRotation(source.getRotation());
        if (source.hasFlag(262144) && !target.hasFlag(262144)) target.setRotation(source.getRotation());
        if (source.hasFlag(131072) && !target.hasFlag(131072)) target.setIndent(source.getIndent());
        // Unlike the facets above, this flag is applied whatever target holds. Indent 3 with a
        // change of -5 gives -2, clamped to 0; indent 248 with +5 gives 253, which is not below
        // 250, so the indent stays 248.
        if (source.hasFlag(128)) {
            // relative level change, clamped at 0 and applied only below 250
            int levelX = target.getIndent() + source.getRelativeIndent(); levelX = levelX >= 0 ? levelX : 0; if (levelX < 250) target.setIndent(levelX);
        }
        // The format index and the format itself move together, so target never ends up with one
        // from source and the other from itself.
        if (source.hasFlag(16384) && !target.hasFlag(16384)) {
            target.setNumberFormatIndex(source.getNumberFormatIndex());
            target.setNumberFormat(source.getNumberFormat());
        }
    }

    // Compares the cell's value (looked up when not given) against the node's right operand.
    private static boolean ruleMatches(CellValue3 cellValue, EvalContext context, ComparisonNode comparison) {
        // With no value given, the cell at the context's row and column is read. A missing cell,
        // or a cell whose value is null, compares as EmptyValue3.EMPTY.
        Operand operand; Cell cell; if (cellValue == null && (cellValue = (cell = context.sheet.getCells().getCell(context.rowIndex, context.colIndex, false)) == null ? null : cell.value) == null) {
            operand = EmptyValue3.EMPTY;
        } else operand = ArgumentHelper.fromTypeCode(cellValue.type, cellValue.value);
        // setLeft replaces whatever left operand the node held before, so callers need only set
        // the right side.
        comparison.setLeft(operand);
        // The size test runs first, so the cast to BooleanValue is reached only for results of
        // size 3.
        Operand test = comparison.evaluate(context);
        // Only a result of size 3 that is a true BooleanValue matches; any other result counts as no
        // match.
        return test.size() == 3 && ((BooleanValue)test).booleanValue();
    }

    // Returns the two bounds ordered as {lower, upper}.
    private static Operand[] getRuleOperands(ParentEntry rule, EvalContext context, CellValue3 cellValue) {
        // A bound that fails to evaluate makes the whole between or not-between test give no
        // match.
        Operand bound1 = FrameAnalyzer.analyze(context, rule.getFormula1(), 0, -1);
        if(bound1 == null) return null;
        else {
            Operand bound2 = FrameAnalyzer.analyze(context, rule.getFormula2(), 0, -1);
            if(bound2 == null) return null;
            else { 
                // A false outcome returns the bounds swapped. Index 0 is then read as the lower
                // bound and index 1 as the upper by the between and not-between cases.
                ComparisonNode comparison = ComparisonNode.createLessEqual();
                comparison.setLeft(bound1);
                comparison.setRight(bound2);

                // ruleMatches replaces comparison's left operand with the cell's value, so bound1 set here
                // does not reach the comparison whenever a cell value is present or can be looked
                // up.
                if(ruleMatches(cellValue, context, comparison) == false) return new Operand[] { bound2, bound1 };
                else return new Operand[] { bound1, bound2 };
            }
        } 
    }

    private static PairBundle collectRules(CellState cellState) {
        // cellState.columnIndex serves as the row and cellState.type as the column throughout: in
        // contains, in isEditable and in the context fields set below.
        Sheet sheet = cellState.context.sheet; ConditionalFormatList formats = sheet.getConditionalFormats();
        // With feature 0x1000000 the sheet helper can refuse the cell outright; otherwise the
        // shared context is taken from the sheet model.
        EvalContext context = null; if (sheet.settings.hasFeature(0x1000000)) {
            if (!sheet.settings.getHelper().isEditable(cellState.columnIndex, cellState.type)) return null; context = sheet.getSheetModel().context.createContext();
        }

        // Every rule of every covering format is gathered, each format's rules from last to first.
        // Since sortByPriority keeps ties in input order, equal priorities within one format are
        // visited in reverse rule order.
        ArrayList all = new ArrayList(); for (int ix = 0; ix < formats.getCount(); ix++) {
            ConditionalFormat format = formats.get(ix);
            if (!format.contains(cellState.columnIndex, cellState.type)) continue;
            for (int k = format.getRuleCount() - 1;; k--) {
                if (k <= -1) break; int y = k; ParentEntry rule = format.getRule(y); ListUtil.add(all, rule);
            }
        }

        // Returning null here makes resolveConditionalFormats hand back the cell's style alone.
        if (all.size() < 1) return null;
        
        // stale: the context was created here and is released at the end; a shared one only finishes its tracker
        boolean stale; if (context == null) {
            // A context built here is owned by this call and is released on every exit below.
            context = StyleMerger.newEvalContext(sheet, 3);
            stale = true;
        } else { stale = false; context.clearState(); if (context.sheet != sheet) context.setSheet(sheet); }
        // Row and column go into both rowIndex/colIndex and line/column, each column value cast to
        // short.
        context.rowIndex = cellState.columnIndex;
        context.colIndex = (short)cellState.type;
        context.line = cellState.columnIndex;
        context.column = (short) cellState.type;
        // Rules are visited in ascending priority. prio collects style results with
        // mergeStyleFlags, which fills only unset facets, so for each facet the earliest matching
        // rule wins. renderers keeps at most one renderer per kind, also the earliest.
        CellStyle2 prio = null; ArrayList sorted = StyleMerger.sortByPriority(all); HashMap renderers = new HashMap(); byte[] flags = new byte[1]; for (int l = 0; l < sorted.size(); l++) {
            // The bit buffer is zeroed before each rule, so the bits read below describe only this
            // rule.
            ParentEntry rule = (ParentEntry)sorted.get(l); flags[0] = (byte)0; Object result = StyleMerger.evaluateRule(cellState.value, rule, context, flags);
            if (result == null) {
                // A met stop-if-true condition with no result ends the scan with null. Styles and
                // renderers collected from earlier rules are then dropped as well.
                if ((flags[0] & 0xFF & 0x80) != 0 && rule.isStopIfTrue()) {
                    if (stale) context.release(); else context.finish();
                    return null;
                }
                continue;
            }
            // The first cacheable rule with a result also ends the scan. A style result sets renderers
            // to null; a renderer result is stored under its ObjectKeys key.
            if (rule.isStopIfTrue()) {
                // Low bits of zero mean the result is a style. Setting renderers to null drops any
                // renderer collected before.
                if ((flags[0] & 0xFF & 7) == 0) {
                    // prio is created from sheet.defaultStyle only once a style result exists. A
                    // null prio tells resolveConditionalFormats that no style matched.
                    if (prio == null) { prio = new CellStyle2(sheet.getDefaultStyle()); }
                    StyleMerger.mergeStyleFlags(prio, (CellStyle2)result, false); renderers = null;
                } else {
                    // A renderer is stored under rendererKey only when its kind is not already
                    // present, so an earlier rule keeps its slot.
                    if (!renderers.containsKey(rendererKey(flags[0]))) renderers.put(rendererKey(flags[0]), result);
                }
                if (stale) context.release(); else context.finish();
                return new PairBundle(prio, renderers, null);
            }
            // Without stop-if-true, style results keep folding into prio; earlier rules win each
            // facet because mergeStyleFlags fills only gaps.
            if ((flags[0] & 0xFF & 7) == 0) {
                if (prio == null) prio = new CellStyle2(sheet.getDefaultStyle());
                StyleMerger.mergeStyleFlags(prio, (CellStyle2)result, false);
            } else {
                int kind = flags[0] & 0xFF & 7;
                switch(kind) {
                    case 1: if (renderers.containsKey("IconSetStyle")) break; renderers.put("IconSetStyle", result); break;
                    case 2: if (renderers.containsKey("DataBarStyle")) break; renderers.put("DataBarStyle", result); break;
                    // A colour scale is skipped once prio already carries any fill facet, so a
                    // fill from a style rule takes precedence over the scale.
                    case 4: if (prio != null && prio.hasFlag(29360128)) break; if (renderers.containsKey("ColorScaledStyle")) break; renderers.put("ColorScaledStyle", result); break;
                }
            }
        }

        // After a full scan both prio and renderers may be empty; the bundle's third slot is left
        // null for resolveConditionalFormats to fill.
        if (stale) context.release(); else context.finish();
        return new PairBundle(prio, renderers, null);
    }

    /**
     * Overriding merge of every facet source has set.
     */
    static void applyStyle(CellStyle2 target, CellStyle2 source) {
        // Overrides every facet source has set; resolveConditionalFormats uses it to lay the rule
        // style over the cell style.
        if (source.hasFlag(20)) {
            if (source.hasFlag(2)) target.getFont().setName(source.getFont().getName());
            if (source.hasFlag(1)) target.getFont().setSize(source.getFont().getSize());
            if (source.hasFlag(3)) { target.getFont().setColor(source.getFont().getColor()); target.markDirty(3); }
            if (source.hasFlag(5)) target.getFont().setItalic(source.getFont().isItalic());
            if (source.hasFlag(4)) target.getFont().setBold(source.getFont().isBold());
            if (source.hasFlag(6)) target.getFont().setUnderline(source.getFont().getUnderline());
            if (source.hasFlag(8)) { target.getFont().setSuperscript(source.getFont().isSuperscript()); target.getFont().setSubscript(source.getFont().isSubscript()); }
            if (source.hasFlag(7)) target.getFont().setStrikeout(source.getFont().isStrikeout());
        }
        // Border slots are merged by mergeColorScales, which overrides all six slots the same way.
        StyleMerger.mergeColorScales(target, source);
        if (source.hasFlag(29360128)) {
            // Custom mode is cleared before runs change; the custom block below sets it again when
            // source itself is custom.
            if (target.isCustom()) target.setCustom(false);
            if (source.hasFlag(4194304)) target.setFillPattern(source.getFillPattern());
            if (source.hasFlag(8388608)) {
                target.secondaryRun.assign(source.secondaryRun);
                target.markDirty(8388608);
                // A secondary run alone, on a target with pattern 0 and no pattern or primary run
                // from source, switches the pattern to 1.
                if (target.getFillPattern() == 0 && !source.hasFlag(4194304) && !source.hasFlag(16777216)) {
                    target.setFillPattern(1);
                }
            }
            // If source sets pattern 0 together with a primary run, the pattern stays 0 because
            // the line above skips, and the run still goes to the secondary slot.
            if (source.hasFlag(16777216)) {
                if (target.getFillPattern() == 0 || target.getFillPattern() == 1) {
                    target.setCustom(false);
                    if (!source.hasFlag(4194304)) target.setFillPattern(1);
                    target.secondaryRun.assign(source.primaryRun);
                    target.markDirty(8388608);
                } else { target.primaryRun.assign(source.primaryRun); target.markDirty(16777216); }
            }
        }
        // The custom range is copied whatever the fill flags say and overrides the custom-mode
        // reset above.
        if (source.isCustom()) {
            target.setCustom(true);
            target.setStart(source.getStart());
            target.setEnd(source.getEnd());
            target.setStep(source.getStep());
            target.markDirty(8388608);
            target.setLimit(source.getLimit());
            target.markDirty(16777216);
        }
        if (source.hasFlag(32768)) target.setAlignment(source.getHorizontalAlignment());
        // Both rotation flags copy the same value, so either alone sets rotation.
        if (source.hasFlag(65536)) target.setRotation(source.getRotation());
        if (source.hasFlag(262144)) target.setRotation(source.getRotation());
        if (source.hasFlag(131072)) target.setIndent(source.getIndent());
        if (source.hasFlag(16384)) {
            target.setNumberFormatIndex(source.getNumberFormatIndex());
            target.setNumberFormat(source.getNumberFormat());
        }
        // Wrap text is applied last and depends on its flag alone.
        if (source.hasFlag(524288)) target.setWrapText(source.isWrapText());
    }

    /**
     * Overrides dest's six border slots with src's wherever src has the slot flag, marking each
     * slot dirty; applyStyle relies on it for its border step.
     */
    static void mergeColorScales(CellStyle2 dest, CellStyle2 src) {
        if (src.hasFlag(16224)) {
            if (src.hasFlag(256)) { dest.getBorders().get(1).merge(src.getBorders().get(1)); dest.markDirty(256); }
            if (src.hasFlag(512)) { dest.getBorders().get(2).merge(src.getBorders().get(2)); dest.markDirty(512); }
            if (src.hasFlag(1024)) { dest.getBorders().get(4).merge(src.getBorders().get(4)); dest.markDirty(1024); }
            if (src.hasFlag(2048)) { dest.getBorders().get(8).merge(src.getBorders().get(8)); dest.markDirty(2048); }
            if (src.hasFlag(8192)) { dest.getBorders().get(32).merge(src.getBorders().get(32)); dest.markDirty(8192); }
            if (src.hasFlag(4096)) { dest.getBorders().get(16).merge(src.getBorders().get(16)); dest.markDirty(4096); }
        }
    }

    /**
     * The key a conditional-format renderer result is kept under (one renderer per kind): the
     * kind of the result, 1 icon set, 2 data bar, 4 colour scale, as collectRules names them.
     */
    private static String rendererKey(byte kind) {
        // Only the low three bits count, so 0x81, a met rule that produced an icon set, still maps
        // to IconSetStyle. Values that are not a single kind bit, such as 3 or 0, give Style3 or
        // Style0.
        switch (kind & 0xFF & 7) {
            case 1:
                return "IconSetStyle";
            case 2:
                return "DataBarStyle";
            case 4:
                return "ColorScaledStyle";
            default:
                return "Style" + (kind & 0xFF & 7);
        }
    }

    /**
     * Lays style over target (CellRef.fillFrom: the new row or column style over the copy of a
     * cell's style): target takes every property style has set (CellStyle2.apply). flags is the
     * group selection CellRef passes for the filled range; no caller narrows it, so all groups go.
     */
    static void merge(CellStyle2 style, CellStyle2 target, StyleGroups flags) {
        // The whole effect rests on CellStyle2.apply, which receives style with null as its second
        // argument.
        target.apply(style, null);
    }

    /**
     * Lays style over target as above, then gives target the built-in date/time number format of
     * the selected parts (DateConverters.applyFormat); with no part selected the format stays.
     */
    static void merge(CellStyle2 style, CellStyle2 target, StyleDateParts parts) {
        target.apply(style, null);
        // A negative result leaves the number format exactly as apply set it.
        int format = parts.getBuiltinFormat();
        if (format >= 0) {
            // The format is cleared before the built-in index is set. For a result of 5, target
            // ends with no format of its own and index 5.
            target.setNumberFormat(null);
            target.setNumberFormatIndex(format);
        }
    }
}
