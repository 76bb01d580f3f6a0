/*
 * Reads a numeric id from the \fid control word and a path from child destination 136, then
 * registers the pair with the document. For destination 136, onElement clears the path, onEnd
 * resolves the token text against the document's base URI, and flushPending passes the id and that
 * path to registerFile.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.UriUtils;

final class FontIdHandler extends DestinationState
{
    private static final StringIndexMap2 FID_KEYWORD = new StringIndexMap2( "\\fid" );
    private int fid;
    private String fontFamily;

    FontIdHandler( DocumentModel doc )
    {
        super( doc );
    }

    @Override
    final void onStart( CssTokenBuffer t )
    {
        switch ( FID_KEYWORD.indexOf( t.getStringValue() ) )
        {
            case 0:
                // The id is a field that is never reset here, so it applies to every later
                // registration until another \fid replaces it.
                this.fid = t.parseNumber();
                break;
            default:
                this.document.handleUnknown( t.getStringValue() );
                break;
        }
    }

    @Override
    final void onEnd( CssTokenBuffer token )
    {
        if ( getDestination().getIndex() == 136 )
        {
            this.fontFamily = UriUtils.resolveRelative( this.document.getDocument().getBaseUri(), token.getText() );
        }
    }

    @Override
    final void flushPending()
    {
        if ( getDestination().getIndex() == 136 )
        {
            // If onEnd never ran after onElement, the path registered here is null.
            this.document.registerFile( this.fid, this.fontFamily );
        }
    }

    @Override
    final DestinationState selectChild( IndexedName2 name )
    {
        if ( name.getIndex() == 136 )
        {
            return this;
        }
        return null;
    }

    @Override
    final void onElement( CssTokenBuffer token )
    {
        if ( getDestination().getIndex() == 136 )
        {
            this.fontFamily = null;
        }
    }
}
