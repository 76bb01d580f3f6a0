package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;

final class ReaderLookup {
    static CurrencyValue findAttribute(ContextHelper contextHelper, String str) {
        TokenStack tokenStack = FormulaParser2.parseFormula(contextHelper, StringUtils2.replaceChar(StringUtils2.replaceChar(StringUtils2.replaceChar(StringUtils2.replaceChar(str, '=', ' '), '\u0007', ' '), '\t', ' '), '\r', ' '), new TextFilter());
        if (tokenStack == null) {
            return null;
        }
        return Casts.tryCast(FormulaParser.parseFormula(tokenStack), CurrencyValue.class);
    }

    static AbstractEncoding findWithDefaultOptions(ContextHelper contextHelper, String str) {
        return findImpl(contextHelper, str, new FieldLinkFilter(false, false));
    }

    static AbstractEncoding findWithOptions(ContextHelper contextHelper, String str) {
        return findImpl(contextHelper, str, new FieldLinkFilter(false));
    }

    static AbstractEncoding findInElement(FieldBase field, String str) {
        return findImpl(new ContextHelper(field), str, new FieldLinkFilter(true));
    }

    private static AbstractEncoding findImpl(ContextHelper context, String str, CharFilter filter) {
        TokenStack tokens = FormulaParser2.parseFormula(context, str, filter);
        if (tokens == null) {
            return FieldError.syntaxError();
        }
        return FormulaParser.parseFormula(tokens);
    }
}
