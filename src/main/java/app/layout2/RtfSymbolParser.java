package app.layout2;

import app.core.ByteSink2;
import app.core.StringIndexMap2;
import app.core.TextEncoding;

class RtfSymbolParser extends RtfParserBase {
    private static final StringIndexMap2 CONTROL_WORDS;
    private int codePage;
    private TextEncoding charset;

    RtfSymbolParser(ByteSink2 stream) {
        super(stream);
        this.setCodePage(1252);
    }

    private void emit(char c) {
        this.getTokenState().setChar(c);
    }

    private void handleSymbol() {
        switch (CONTROL_WORDS.indexOf(this.getTokenState().getStringValue())) {
            case 0:
                this.getTokenState().setChar((char) this.getTokenState().parseNumber());
                break;
            case 1:
                this.emit('\f');
                return;
            case 2:
                this.emit('\u000e');
                return;
            case 3:
                this.emit('\u000b');
                return;
            case 4:
                this.emit('\t');
                return;
            case 5:
                this.emit('—');
                return;
            case 6:
                this.emit('–');
                return;
            case 7:
                this.emit('\u2003');
                return;
            case 8:
                this.emit('\u2002');
                return;
            case 9:
                this.emit('\u2005');
                return;
            case 10:
                this.emit('•');
                return;
            case 11:
                this.emit('‘');
                return;
            case 12:
                this.emit('’');
                return;
            case 13:
                this.emit('“');
                return;
            case 14:
                this.emit('”');
                return;
            case 15:
            default:
                return;
            case 16:
                this.emit('\u00a0');
                return;
            case 17:
                this.emit('\u001f');
                return;
            case 18:
                this.emit('\u001e');
                return;
            case 19:
                this.emit('\\');
                return;
            case 20:
                this.emit('{');
                return;
            case 21:
                this.emit('}');
                return;
            case 22:
                this.emit('\\');
                this.getTokenState().appendText(":");
                return;
            case 23:
                this.emit('\u200e');
                return;
            case 24:
                this.emit('\u200f');
                return;
            case 25:
                this.emit('\u200c');
                return;
            case 26:
                this.emit('\u200d');
                return;
            case 27:
                this.emit('\ufeff');
                return;
            case 28:
                this.emit('\u200b');
                return;
            case 29:
                this.emit('\\');
                return;
            case 30:
                this.emit('\f');
                return;
            case 31:
                this.emit('\u0002');
                return;
            case 32:
                this.emit('\u0005');
                return;
            case 33:
                this.emit('\u0003');
                return;
            case 34:
                this.emit('\u0004');
        }

    }

    @Override
    void handleToken() {
        super.handleToken();
        switch (this.getTokenState().getType()) {
            case 1:
                this.handleSymbol();
                return;
            case 4:
                this.getTokenState().appendFrom(this.charset);
            case 2:
            case 3:
            default:
        }
    }

    final void setCodePage(int codePage) {
        if (codePage == 0) {
            codePage = 1252;
        }

        if (codePage != this.codePage) {
            this.charset = TextEncoding.forCodePage(codePage);
            this.codePage = codePage;
        }

    }

    static {
        CONTROL_WORDS = new StringIndexMap2("\\u", "\\page", "\\column", "\\line", "\\tab", "\\emdash", "\\endash", "\\emspace", "\\enspace", "\\qmspace", "\\bullet", "\\lquote", "\\rquote", "\\ldblquote", "\\rdblquote", "\\\'", "\\~", "\\-", "\\_", "\\\\", "\\{", "\\}", "\\:", "\\ltrmark", "\\rtlmark", "\\zwbo", "\\zwnbo", "\\zwj", "\\zwnj", "\\|", "\\sectnum", "\\chftn", "\\chatn", "\\chftnsep", "\\chftnsepc");
    }
}
