package app.layout2;

import app.core.CodePoints;
import app.core.CoordinateCodec;
import app.core.FontProgram;
import app.core.FontSource;
import app.core.Lists;
import app.core.StringUtils3;
import app.core.TokenScanner;
import app.core.ValueFilters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

final class TextRunWriter implements ShapeListener
{

    private boolean rightToLeft;
    private FontResolver2 settings;
    private FontSource fontSource;
    private boolean hyphenate;
    private int mode;
    private int leftIndent;
    private int rightIndent;
    private int firstIndent;
    private int tabWidth;
    private boolean lastLine;
    private int cursor;
    private ElementList2 lineBreaker = ElementList2.create();
    private ArrayList<String> pending = new ArrayList<>();
    private boolean useHyphens;
    private boolean compact;
    private boolean hasPrefix;
    private boolean keepWhole;
    private WordBreaker wordBreaker;
    private Writer2 segmenter;
    private SearchOptions emptyRun = new SearchOptions( "", false, false, 0, 4 );
    private boolean finished;

    TextRunWriter( TextRunBase2 span, RunSource inline, String html, ElementState source )
    {
        StringUtils3.isNotEmpty( html );
        this.fontSource = span.getDocument().getSettings();
        this.settings = new FontResolver2( inline, span, this.fontSource );
        this.mode = source.getRenderer().getMode();
        this.wordBreaker = new WordBreaker( ControlChars.charSpace, this.settings );
        this.hyphenate = source.isEnabled() || startsWithAt( this.settings.eastAsiaFont );
        if ( span.getNodeType() == 21 )
        {
            this.compact = ( (TextRun2) span ).isSpecialSpacing();
        }
        this.hasPrefix = span.getCharStyle() != null && span.getCharStyle().isPrefixed();
        this.rightToLeft = ( inline.getBidiFlags().toBoolean() );
        this.useHyphens = ( this.rightToLeft || inline.getHyphenFlags().toBoolean() );
        this.leftIndent = inline.getLeftIndent();
        this.rightIndent = inline.getRightIndent();
        this.firstIndent = inline.getFirstIndent();
        this.tabWidth = LayoutConverter.clampPercent( inline.getSpacingAfter() );
        this.keepWhole = source.getRenderer().isKeepWhole();
        this.segmenter = new Writer2( this, source.getBox(), 1 );
        FontResolver2 cfg = this.settings;
        boolean evenPage = cfg.evenHeader;
        boolean singleLineLayout = cfg.spacing;
        boolean allPagesNarrow = fitsLine(inline);
        boolean distributedLayout = ( this.rightToLeft || isSimpleList() );
        boolean enableSelection = isRightToLeft( span.getDocument() );
        // Compatibility option 15 (w:balanceSingleByteDoubleByteWidth): half-width katakana in runs of their own.
        boolean showWatermark = source.getBox().getOption15();
        TableLook state = 
                new TableLook( evenPage, singleLineLayout, this.hyphenate, allPagesNarrow, enableSelection, this.rightIndent, 
                        distributedLayout, source.isSelected(), this.settings.settings, showWatermark );
        LineBreaker splitter = new LineBreaker( html, state );
        ArrayList<String> words = splitter.split();
        this.finished = splitter.hasSpecialChar();
        int script = 3;
        if ( span.getNodeType() == 26 )
        {
            ContentNode4 n = span.getAncestorOfType( 20 );
            if ( n != null )
            {
                script = LayoutConverter.lookupAlign( n );
            }
        }
        Iterator<String> i = words.iterator();
        while ( i.hasNext() )
        {
            String word = i.next();
            StringUtils3.isNotEmpty( word );
            char c = word.charAt( 0 );
            switch ( c )
            {
                case '\u0002':
                case '\u0005':
                case ' ':
                case '\u2002':
                case '\u200e':
                case '\u200f':
                    onAttribute( this.settings.settings, word, script );
                    break;
                default:
                    addRunLine( word );
                    break;
            }
        }
        this.cursor = -1;
        this.segmenter = null;
    }

    private boolean isSimpleList()
    {
        return this.mode == 1 || this.mode == 2;
    }

    private boolean useHyphenation()
    {
        return this.rightToLeft && !this.keepWhole;
    }

    private int applyWordRule( String word, int script )
    {
        if ( !this.compact && needsSpecialHandling( word ) )
        {
            script = 2;
        }
        return script;
    }

    private void addWords( String text, int mode )
    {
        this.wordBreaker.reset( text, this.settings, mode );
        while ( this.wordBreaker.advance() )
        {
            String token = this.wordBreaker.token();
            String gap = null;
            if ( this.wordBreaker.isSeparator() )
            {
                gap = lookupWord( token, this.wordBreaker.getCurrentClass() );
            }
            boolean rtlHint = this.settings.evenHeader && Character.isLowerCase( token.charAt( 0 ) );
            FontResolver2 cfg = this.settings;
            emit( 9217, token, mode, rtlHint, ( cfg.evenHeader || cfg.spacing ) && !MicroSignCheck.isNotMicro( token.charAt( 0 ) ), 
                    gap, this.wordBreaker.isSpecial() );
        }
    }

    private boolean needsSpecialHandling( String word )
    {
        StringUtils3.isNotEmpty( word );
        boolean numericLead = Character.isDigit( word.charAt( 0 ) );
        boolean hasSuffix = IndentRules.hasIndent( this.rightIndent );
        return ( this.useHyphens && ( !numericLead || hasSuffix ) || ( numericLead && hasSuffix && isSimpleList() ) );
    }

    private static boolean startsWithAt( String text )
    {
        return StringUtils3.isNotEmpty( text ) && text.charAt( 0 ) == '@';
    }

    private void addRunLine( String line )
    {
        emptyRun.initialize( line, useHyphenation(), this.rightToLeft, this.rightIndent, this.mode );
        StringCursor.normalizeEntry( emptyRun );
        this.lastLine = emptyRun.isDirty();
        this.segmenter.write( emptyRun.getText(), this.settings.settings );
    }

    private static boolean isRightToLeft( DocumentNode2 root )
    {
        // The document's character spacing control: 1 compresses punctuation, 2 punctuation and kana.
        DocumentSettings4 set = root.getRangeSet();
        return ( set.characterSpacingControl == 1 || set.characterSpacingControl == 2 );
    }

    private static boolean fitsLine( RunSource inline )
    {
        return ( inline.getIndentLeft() >= inline.getIndentFirstLine() );
    }

    private void addToken( int role, String s, int script )
    {
        emit( role, s, script, false, false, null, false );
    }

    private String lookupWord( String token, FontProgram base )
    {
        FontProgram result = this.fontSource.deriveFont( base, CodePoints.codePointAt( token, 0 ), true );
        if ( result != null )
        {
            return result.getPsName();
        }
        return null;
    }

    private static int computeGap( int mode, CharacterProperties height, int maxShapeCount )
    {
        double units = LayoutConverter.clampSize( ( mode == 2 ) ? height.getScaledWidth() : height.getFontSizeHalfPt() );
        int size = CoordinateCodec.parseCoordinate( units );
        return Integer.MAX_VALUE / ( IndexMath.reduceFactor( maxShapeCount ) * size );
    }

    private void emit( int role, String word, int script, boolean flag, boolean flag2, String gap, boolean flag3 )
    {
        String font = this.settings.getFontName( script );
        String baseFont = ( gap != null ) ? gap : font;
        String rtlFont = ( !flag3 ) ? null : font;
        boolean cjkMatch = ( this.hyphenate && PageRef.matchesAt( baseFont, word.charAt( 0 ) ) );
        int step = computeGap( script, this.settings.settings, this.tabWidth );
        splitInto( word, step );
        ListIterator<String> i = this.pending.listIterator();
        while ( i.hasNext() )
        {
            String token = i.next();
            this.lineBreaker.add( 
                    new ElementEntry( role, token, script, rtlFont, baseFont, flag, flag2, this.lastLine, cjkMatch ) );
        }
    }

    private void emitChar( String s, int script, int role, boolean shape )
    {
        boolean flag = role == 10754 && this.settings.evenHeader;
        char c = s.charAt( 0 );
        FontProgram face = this.settings.getOrCreateFont( c, script );
        String base = null;
        boolean flag2 = false;
        if ( shape && ValueFilters.hasRealValue( c, face ) )
        {
            base = lookupWord( s, face );
            flag2 = ValueFilters.hasBit( c, face );
        }
        emit( role, ( c == '\n' ) ? Character.toString( '\u2003' ) : s, script, flag, false, base, flag2 );
    }

    private void splitInto( String s, int width )
    {
        this.pending.clear();
        int i = 0;
        while ( true )
        {
            int next = i + width;
            if ( next >= s.length() )
            {
                Lists.addAndGetIndex( pending, s.substring( i ) );
                break;
            }
            Lists.addAndGetIndex( pending, s.substring( i, next ) );
            i = next;
        }
    }

    @Override
    public final void onOpen( CharacterProperties p )
    {
        addToken( 9238, ControlChars.charRs, 3 );
    }

    final boolean isLast()
    {
        return this.finished;
    }

    final int currentLength()
    {
        return current().length;
    }

    @Override
    public final void onToggle( CharacterProperties p, boolean b )
    {
    }

    @Override
    public final void onFocus( CharacterProperties p )
    {
        addToken( 9747, ControlChars.charNbsp, 0 );
    }

    /**
     * Returns the text of the current entry.
     * 
     * @return word text
     */
    public final String getWord()
    {
        return current().text;
    }

    /**
     * Advances to the next entry.
     * 
     * @return true if an entry is available
     */
    public final boolean advance()
    {
        this.cursor++;
        return ( this.cursor < this.lineBreaker.size() );
    }

    private ElementEntry current()
    {
        return this.lineBreaker.get( this.cursor );
    }

    @Override
    public final void onDone()
    {
        addToken( 21514, ControlChars.charVt, 3 );
    }

    @Override
    public final void onSelect( CharacterProperties p )
    {
        addToken( 12803, ControlChars.charTab, 3 );
    }

    /**
     * @param p    span properties
     */
    @Override
    public final void onInsert( CharacterProperties p )
    {
        String s;
        int role;
        if ( this.hasPrefix )
        {
            s = ControlChars.charSpace;
            role = 10785;
        }
        else
        {
            s = ControlChars.charVt;
            role = 21515;
        }
        addToken( role, s, 3 );
    }

    @Override
    public final void onAttribute( CharacterProperties cp, String word, int mode )
    {
        if ( word.length() <= 0 )
        {
            return;
        }
        char c = word.charAt( 0 );
        int role = CharClassifier2.mapCharToSymbol( c );
        boolean shape = ( c == '\u0005' || c == '\u0002' );
        if ( mode == 2 )
        {
            if ( !this.useHyphens && ( !isSimpleList() || !Character.isDigit( word.charAt( 0 ) ) ) )
            {
                mode = 3;
            }
        }
        else
        {
            mode = applyWordRule( word, mode );
        }
        if ( role == 9217 && !shape )
        {
            addWords( word, mode );
        }
        else
        {
            emitChar( word, mode, role, ( !shape ) );
        }
    }

    final int currentType()
    {
        return current().key.size;
    }

    final int currentIndent()
    {
        if ( currentType() == 1 )
        {
            return this.firstIndent;
        }
        if ( this.rightToLeft )
        {
            return this.rightIndent;
        }
        return this.leftIndent;
    }

    @Override
    public final void onVisit( CharacterProperties p )
    {
        addToken( 11799, ControlChars.charUs, 3 );
    }

    final RunKey currentRun()
    {
        return current().key;
    }

    @Override
    public final void onReset()
    {
        addToken( 21779, ControlChars.charSo, 3 );
    }

    @Override
    public final void onFlush()
    {
        addToken( 21788, ControlChars.charFf, 3 );
    }

    private static final class WordBreaker extends TokenScanner
    {

        private FontResolver2 metrics;
        private int width;

        WordBreaker( String text, FontResolver2 metrics )
        {
            super( text );
            this.metrics = metrics;
            this.width = 3;
        }

        @Override
        protected final FontProgram classify( int cp )
        {
            return this.metrics.getOrCreateFont( cp, this.width );
        }

        final void reset( String text, FontResolver2 metrics, int width )
        {
            super.setText( text );
            this.metrics = metrics;
            this.width = width;
        }
    }

}
