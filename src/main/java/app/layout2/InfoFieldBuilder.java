package app.layout2;

import app.core.StringUtils2;

public class InfoFieldBuilder extends FieldBase implements NameResolver2
{
    /** INFO SAVEDATE: the date the document was last saved. */
    private static final ElementProcessor2 SAVE_DATE =
            (document, arguments) -> new DateValue(document.getDocumentProps().getRevised());

    /**
     * Resolves the first token of the body into a processor factory.
     *
     * @return a processor factory, or null if the processor name is unknown
     */
    private ElementProcessor2 lookupHandler() {
        String keyword = getFirstToken();
        // A null or empty keyword yields null without a lookup.
        if (StringUtils2.isEmpty(keyword)) {
            return null;
        } else {
            // Codes 15 to 30 and 69 have handlers. Any other code yields null. The position of
            // default among the cases does not affect matching.
            switch (Flags.codeOf(keyword)) {
            case 15:
                return TextDisplayBase.FACTORY;

            case 16:
                return TextElement3.factory;

            case 17:
                return TextRequest.factory;

            case 18:
                return CustomPropertyField.FACTORY;

            case 19:
                return TextElement4.FACTORY;

            case 20:
                return TextElementFactory.processor;

            case 21:
                return PersonalNameField.factory;

            case 22:
                return SAVE_DATE;

            case 23:
                return TextEscape.factory;

            case 24:
                return ValueFactory.processor;

            case 25:
                return ModelRequest.factory;

            case 26:
                return SimpleElement.FACTORY;

            case 27:
                return ChartDocument.factory;

            case 28:
                return EmptyCommand.factory;

            case 29:
                return HyperlinkField.factory;

            case 30:
                return TemplateSource.TEMPLATE_FACTORY;

            default:
                break;

            case 69:
                return ScaledNumberField.factory;
            }

            return null;
        }
    }

    @Override
    @Deprecated
    public int lookupIndex(String name) {
        // The first non-zero code wins: scale match, then hyperlink kind, then template prefix.
        // Returns 0 only when all three give 0.
        int code = ScaledNumberField.matchesScale(name);
        if (code != 0) {
            return code;
        } else {
            code = HyperlinkField.getCodeKind(name);
            return code != 0 ? code : TemplateSource.prefixCode(name);
        }
    }

    @Override
    final Evaluator createFieldHandle() {
        ElementProcessor2 handler = lookupHandler();
        if (handler == null) {
            // An unknown keyword produces this error text as the field result instead of throwing.
            return new TextUpdateCommand(this, "Error! Unknown info keyword.");
        } else {
            // Arguments are wrapped so that index 0 is the word after the keyword.
            NameTable2 arguments = new ArgumentAdapter(getResultObject());
            AbstractEncoding processor = handler.createProcessor(getStartNode().requireMainDocument(), arguments);
            return new TextRunBuilder(this, processor);
        }
    }

    /**
     * Returns the first word of the field body, which identifies the info keyword.
     *
     * @return first token of the body
     */
    public String getFirstToken() {
        return getResultObject().nameAt(0);
    }

    private static final class ArgumentAdapter implements NameTable2
    {
        private FormatSwitches source;

        /**
         * Wraps the given argument source, skipping its first token, which names the info keyword.
         */
        ArgumentAdapter(FormatSwitches source) {
            this.source = source;
        }

        /**
         * Returns the body argument at the given index, shifted by one to skip the keyword.
         *
         * @param index zero-based argument index
         * @return argument value or null
         */
        @Override
        public final String nameAt(int index) {
            return source.nameAt(index + 1);
        }

        /**
         * Returns whether the given switch is present in the source.
         *
         * @param name switch name to test
         * @return true if the switch is present
         */
        @Override
        public final boolean contains(String name) {
            // Switch lookups are not shifted and search the whole source.
            return source.contains(name);
        }
    }
}
