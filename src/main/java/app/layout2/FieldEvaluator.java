/*
 * Formats a field's value for display according to the switches on its host field. evaluate tries
 * three steps in order: a star-value numeric format, a \# picture, and a number rendering from the
 * host's formatting with an optional label prefix. The first step that returns true supplies the
 * text. If none does, the raw text is formatted by the \@ switch or the host's display text, then
 * by the numeric format. Case switches run last on whatever sequence results. buildHandlers turns
 * some star values into parser providers.
 */
package app.layout2;

import java.util.Iterator;
import app.core.Casts;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ArrayAccessor;

public class FieldEvaluator {
    /**
     * Filled by getSwitches on first use and null until then.
     */
    private StarList switches;

    /**
     * The field whose result object, formatting and start node every step reads.
     */
    private FieldBase host;

    FieldEvaluator(FieldBase fieldBase) {
        this.host = fieldBase;
    }

    /**
     * Codes 0 to 4 map in the order listed, so code 3 gives an em dash. evalPageRef supplies the
     * code from the header-rows setting.
     */
    private static char separatorChar(int separatorCode) {
        switch (separatorCode) {
            case 0:
                return '-';
            case 1:
                return '.';
            case 2:
                return ':';
            case 3:
                return '—';
            case 4:
                return '–';
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: separator");
        }
    }

    /**
     * Returns null when the section has no chapter heading level (2190) or no StyledBox is found
     * for the host. Otherwise it renders that box's chars through a SwitchFilter.
     */
    private String resolveBookmarkText(FieldResult numberFormat) {
        // A zero column gap returns before PositionResolver is called.
        if (numberFormat.getSettings().getColumnGap() == 0) {
            return null;
        }
        StyledBox label = PositionResolver.find(this.host, numberFormat);
        if (label != null) {
            return TextRunBuilder3.renderToString(label.getListLabel().getChars(), new SwitchFilter());
        }
        return null;
    }

    private boolean evalPageRef(AbstractEncoding abstractValue, ArrayAccessor<ElementSequence> arrayAccessor) {
        // Cleared first, so every false return leaves the output null.
        arrayAccessor.set((ElementSequence)null);
        ResultHolder doubleRef = new ResultHolder();
        // applyTo fills doubleRef. Because result is the negation of its return value, the
        // rendering continues only when applyTo returns true.
        boolean result = !abstractValue.applyTo(doubleRef);
        double value = doubleRef.getValue();
        if (!result) {
            FieldResult numberFormat = host.getFormatting();
            if (numberFormat != null) {
                // The value is truncated to int before formatting, so 4.9 is rendered as 4. The
                // row-count setting is passed through as the format argument.
                arrayAccessor.set(ElementSequence.parse(NumberFormatter2.formatNumber((int) value, numberFormat.getSettings().getRowCount(), false)));
                String bookmarkText = resolveBookmarkText(numberFormat);
                if (StringUtils3.isNotEmpty(bookmarkText)) {
                    // <char> ::= '-' | '.' | ':' |Em Dash | En Dash
                    char regimentChar = separatorChar(numberFormat.getSettings().getHeaderRows());
                    // Capacity is the prefix length, one separator and the number's length. For
                    // example, prefix "2", code 0 and number "5" build "2-5".
                    CellList list = new CellList((bookmarkText.length() + 1) + arrayAccessor.get().size());
                    list.appendText(bookmarkText, new RunSource());
                    list.appendChar(regimentChar, new RunSource());
                    list.appendAll(arrayAccessor.get());
                    arrayAccessor.set(list.snapshot());
                }
                // Returns true whenever the host has formatting, with or without a prefix.
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean evalNumberFormat(AbstractEncoding abstractValue, ArrayAccessor<ElementSequence> arrayAccessor) {
        arrayAccessor.set((ElementSequence) null);
        ResultHolder doubleRef = new ResultHolder();
        boolean result = !abstractValue.applyTo(doubleRef);
        double value = doubleRef.getValue();
        if (!result) {
            // The cast truncates toward zero. So -0.5 becomes 0 and passes, while -1.2 becomes -1
            // and is rejected.
            long abs = (long) value;
            if (abs < 0) {
                return false;
            }
            // Zero means there is no star value, which ends this step with false.
            int valueOfFirstStar = getSwitches().findFirstValue();
            if (valueOfFirstStar != 0) {
                ValueFormatter2 formatter = host.getStartNode().requireMainDocument().getTableHelper().getShading();
                // The document's formatter gets the first chance; the built-in codes below run
                // only when it yields no sequence.
                if (formatter != null) {
                    arrayAccessor.set(ElementSequence.parse(formatter.formatDecimal(value, valueOfFirstStar)));
                    if (arrayAccessor.get() != null) {
                        return true;
                    }
                }
                // Codes 15 and 41 are declined. Code 20 builds dollar text from the untruncated
                // double. Every other code formats the truncated whole number.
                switch (valueOfFirstStar) {
                    case 15:
                        return false;
                    case 20:
                        arrayAccessor.set(ElementSequence.parse(formatDollarText(value)));
                        return true;
                    case 41:
                        return false;
                    default:
                        arrayAccessor.set(ElementSequence.parse(NumberFormatter2.formatDefault(abs, NumberFormats.toInternalCode(valueOfFirstStar))));
                        return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The text with the case switch applied, each character keeping its formatting: 1 Upper,
     * 2 Lower, 3 Caps (the first letter of every word upper case, the rest lower case), 4
     * FirstCap (the first letter upper case), 5 DBCHAR (ASCII as full-width characters).
     */
    private static ElementSequence applyCase(ElementSequence sequence, int caseType) {
        CellList output = new CellList();
        // wordStart is true before the first character and after each whitespace character. So
        // with case 3, "x-ray o'neil" becomes "X-ray O'neil".
        boolean wordStart = true;
        // Stays true until the first letter, so case 4 turns "3 apples" into "3 Apples" and leaves
        // later letters unchanged.
        boolean firstLetter = true;
        for (app.core.PatternChar item : sequence) {
            // Every item must be a CharacterKey, or the cast throws.
            CharacterKey element = (CharacterKey) item;
            char c = element.getCharacter();
            char mapped = c;
            switch (caseType) {
                case 1:
                    mapped = Character.toUpperCase(c);
                    break;
                case 2:
                    mapped = Character.toLowerCase(c);
                    break;
                case 3:
                    mapped = wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c);
                    break;
                case 4:
                    if (firstLetter && Character.isLetter(c)) {
                        mapped = Character.toUpperCase(c);
                    }
                    break;
                case 5:
                    if (c == ' ') {
                        mapped = '\u3000';
                    } else if (c >= 0x21 && c <= 0x7E) {
                        // Adding 0xFEE0 moves printable ASCII to its full-width form; for example,
                        // 'A' (0x41) becomes U+FF21.
                        mapped = (char) (c + 0xFEE0);
                    }
                    break;
                default:
                    break;
            }
            // Both flags are updated from the original character, and only after it has been
            // mapped.
            if (Character.isLetter(c)) {
                firstLetter = false;
            }
            wordStart = Character.isWhitespace(c);
            output.appendChar(mapped, element.getScope());
        }
        return output.snapshot();
    }

    /**
     * The \* DollarText form of an amount: the whole part as cardinal text (CardText, 9), then
     * "and" and the cents over 100, e.g. 123.45 gives "one hundred twenty-three and 45/100".
     */
    private static String formatDollarText(double value) {
        // Rounding works on the absolute value, so the sign is dropped. For example, 7.05 gives
        // 705 cents, whole 7 and rest 5, and the rest is padded to "05/100".
        long cents = Math.round(Math.abs(value) * 100.0);
        long whole = cents / 100;
        long rest = cents % 100;
        String words = NumberFormatter2.formatDefault(whole, NumberFormats.toInternalCode(9));
        return words + " and " + (rest < 10 ? "0" : "") + rest + "/100";
    }

    private ElementSequence applyNumberFormat(ElementSequence elementSequence) {
        // Empty input is returned as it is, before any switch is consulted.
        if (StyleFactory.isEmptyStyle(elementSequence)) {
            return elementSequence;
        }
        // Only star values that have a format name re-run the numeric step on the already
        // formatted text, through FontRef2. If that step returns false, the input is kept.
        if (StringUtils3.isNotEmpty(NumberFormats.getFormatName(getSwitches().findFirstValue()))) {
            ArrayAccessor<ElementSequence> arrayAccessor = new ArrayAccessor<ElementSequence>((ElementSequence) null);
            boolean evalResult = evalNumberFormat(new FontRef2(elementSequence.getText()), arrayAccessor);
            ElementSequence settings = arrayAccessor.get();
            if (evalResult) {
                return settings;
            }
        }
        return elementSequence;
    }

    private boolean evalFieldText(AbstractEncoding abstractValue, ArrayAccessor<ElementSequence> arrayAccessor) {
        // The plain text is stored first, so on a false return the caller still holds the
        // unformatted text.
        arrayAccessor.set(ElementSequence.parse(abstractValue.asText()));
        String dateFormatText = getDateFormatSwitch();
        boolean dateFormatSwitch = dateFormatText != null;
        if (!dateFormatSwitch) {
            // Without a \@ switch, the host's display text serves as the pattern. With neither,
            // false is returned and the plain text is kept.
            dateFormatText = host.getDisplayText();
        }
        if (dateFormatText == null) {
            return false;
        }
        // The document formatter is passed only when the pattern came from the \@ switch.
        ValueFormatter2 formatter = dateFormatSwitch ? this.host.getStartNode().requireMainDocument().getTableHelper().getShading() : null;
        String formatValue = abstractValue.formatValue(dateFormatText, this.host.getLanguageInfo().getFormatCode(), formatter);
        if (formatValue != null) {
            arrayAccessor.set(ElementSequence.parse(formatValue));
            return true;
        }
        return false;
    }

    private static ElementSequence formatWithSwitch(ElementSequence elementSequence, int code, int caseType, ValueFormatter2 formatter) {
        // The formatter is tried first with the raw switch code. applyCase runs when there is no
        // formatter or the formatter returns null.
        if (formatter != null) {
            String formatted = formatter.formatText(elementSequence.getText(), code);
            if (formatted != null) {
                return ElementSequence.parse(formatted);
            }
        }
        return applyCase(elementSequence, caseType);
    }

    private boolean evalPicture(AbstractEncoding abstractValue, ArrayAccessor<ElementSequence> descriptorHolder, BoolRef flag) {
        // Plain text and a cleared flag are stored up front, so every false return leaves them in
        // place. evaluate then moves on to evalPageRef, which clears the output again.
        descriptorHolder.set(ElementSequence.parse(abstractValue.asText()));
        flag.set(false);
        ElementSequence numericPicture = getNumericPicture();
        if (StyleFactory.isEmptyStyle(numericPicture)) {
            return false;
        }
        ElementSequence numericPicture2 = numericPicture.applyOffsets(40, 30);
        FieldSettings settings = host.getStartNode().requireMainDocument().getTableHelper();
        StyleDescriptor2 styleDescriptor = abstractValue.buildNode(numericPicture2, settings.getFlags(), settings.getShading());
        // On a null descriptor the plain text stays and false is returned.
        if (styleDescriptor != null) {
            descriptorHolder.set(styleDescriptor.getDescriptor());
            flag.set(styleDescriptor.isFlagSet());
            return true;
        }
        return false;
    }

    private boolean applySwitches(ElementSequence elementSequence, ArrayAccessor<ElementSequence> arrayAccessor) {
        // The running result starts as the input. Each case switch works on the previous switch's
        // output, in list order.
        arrayAccessor.set(elementSequence);
        ValueFormatter2 formatter = host.getStartNode().requireMainDocument().getTableHelper().getShading();
        boolean applied = false;
        Iterator<Integer> it = getSwitches().iterator();
        while (it.hasNext()) {
            int next = it.next().intValue();
            int mapCaseType = NumberFormats.mapCaseType(next);
            // Values with no case type (0) are skipped and do not count toward a true result.
            if (mapCaseType != 0) {
                arrayAccessor.set(formatWithSwitch(arrayAccessor.get(), next, mapCaseType, formatter));
                applied = true;
            }
        }
        return applied;
    }

    private ElementSequence getNumericPicture() {
        return host.getResultObject().getStyleFor("\\#");
    }

    public String getDateFormatSwitch() {
        return host.getResultObject().getValue("\\@", false);
    }

    public StarList getSwitches() {
        // Built on the first call from the host's result object and reused by every later call.
        StarList starList = this.switches;
        if (starList != null) {
            return starList;
        }
        StarList starList2 = new StarList(this.host.getResultObject());
        this.switches = starList2;
        return starList2;
    }

    public String getNumericFormatSwitch() {
        return host.getResultObject().getValue("\\#", false);
    }

    final boolean evaluate(AbstractEncoding abstractValue, ArrayAccessor<StyleDescriptor2> arrayAccessor) {
        boolean textFormatted;
        StyleDescriptor2 descriptor = null;
        ArrayAccessor<ElementSequence> arrayAccessor2 = new ArrayAccessor<ElementSequence>((ElementSequence) null);
        BoolRef boolRef = new BoolRef(false);
        // Short-circuit order matters: the first of number format, picture and number rendering to
        // return true wins, and the later steps never run. So the picture flag can be set only
        // when the numeric step failed.
        boolean evalPageRef = evalNumberFormat(abstractValue, arrayAccessor2) || evalPicture(abstractValue, arrayAccessor2, boolRef) || evalPageRef(abstractValue, arrayAccessor2);
        ElementSequence elementSequence2 = arrayAccessor2.get();
        boolean flagSet = boolRef.get();
        // When all three steps fail the holder is null, because evalPageRef clears it;
        // evalFieldText then refills it with plain text.
        if (!evalPageRef) {
            arrayAccessor2.set(elementSequence2);
            textFormatted = evalFieldText(abstractValue, arrayAccessor2);
            elementSequence2 = arrayAccessor2.get();
            if (textFormatted) {
                elementSequence2 = applyNumberFormat(elementSequence2);
            }
        } else {
            textFormatted = false;
        }
        arrayAccessor2.set(elementSequence2);
        // Case switches run in both branches, after all other formatting.
        boolean applySwitches2 = applySwitches(elementSequence2, arrayAccessor2);
        ElementSequence elementSequence3 = arrayAccessor2.get();
        // A descriptor is built only for a non-null sequence; otherwise the caller receives null.
        if (elementSequence3 != null) {
            descriptor = new StyleDescriptor2(elementSequence3, flagSet);
        }
        arrayAccessor.set(descriptor);
        // Returns true when any step produced or changed the text.
        return evalPageRef || textFormatted || applySwitches2;
    }

    private static final class SwitchFilter implements CharScanner {
        /**
         * The last value given to advance. Any non-zero value makes accepts return true for every
         * character.
         */
        private int value;

        private SwitchFilter() {
        }

        @Override
        public final boolean accepts(char b) {
            return this.value != 0;
        }

        @Override
        public final int nextIndex(int i) {
            // Indexes 5, 6 and 7 become 0, and any other index passes through unchanged.
            return ((i == 5 || i == 6) || i == 7) ? 0 : i;
        }

        @Override
        public final void advance(int i) {
            this.value = i;
        }

        @Override
        public final int lookAhead(int i) {
            // The argument is ignored; the result is whatever advance last stored.
            return this.value;
        }
    }

    final ParserProvider buildHandlers() {
        KeyFactory grouping = new KeyFactory();
        // Walks the star values from last to first. Only 53 and 54 add a handler, so the group
        // holds those handlers in reverse switch order.
        for (int i = getSwitches().getCount() - 1; i >= 0; i--) {
            ParserProvider switchHandler;
            switch (getSwitches().getStarValue(i)) {
                case 53:
                    switchHandler = new LabelSource2(this.host);
                    break;
                case 54:
                    switchHandler = new NodeIteratorFactory(this.host);
                    break;
                default:
                    continue;
            }
            grouping.add(switchHandler);
        }
        // Applies only when a star handler was added. A host that is itself a ParserProvider is
        // appended. Otherwise a LabelSource2 is appended when the host is not outside a table and
        // has no \# switch.
        if (grouping.hasEntries()) {
            ParserProvider castOrNull = Casts.castOrNull(this.host, ParserProvider.class);
            if (castOrNull == null) {
                if (!Flags.isOutsideTable(this.host)) {
                    if (StringUtils2.isEmpty(getNumericFormatSwitch())) {
                        LabelSource2 labelSource2 = new LabelSource2(this.host);
                        castOrNull = labelSource2;
                        grouping.add(labelSource2);
                    }
                }
            } else {
                grouping.add(castOrNull);
            }
        }
        // Added independently of the switches, so the group can hold only this helper.
        if (Flags.isFlagged(this.host.getStartToken())) {
            grouping.add(MatchHelper.INSTANCE);
        }
        return grouping;
    }
}
