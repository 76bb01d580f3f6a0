/*
 * Fills one list override entry. onElement appends a new ListFormat2 to the given element's item
 * set, and later control words and child destinations act on that entry. The list field is null
 * until onElement runs, so onStart and selectChild depend on it having run first.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class ListOverrideHandler extends DestinationState
{
    private static final StringIndexMap2 CONTROL_WORDS = new StringIndexMap2( "\\listoverridestartat", "\\levelstartat", "\\listoverrideformat" );
    private ListFormat2 list;
    private Element listInfo;

    ListOverrideHandler( DocumentModel document, Element listInfo )
    {
        super( document );
        this.listInfo = listInfo;
    }

    @Override
    final void onStart( CssTokenBuffer token )
    {
        switch ( CONTROL_WORDS.indexOf( token.getStringValue() ) )
        {
            case 0:
                list.hasBold = true;
                break;
            case 1:
                list.startValue = token.parseNumber();
                break;
            case 2:
                list.hasNumberingOverride = true;
                break;
            default:
                markHandled( token );
        }
    }

    @Override
    final DestinationState selectChild( IndexedName2 name )
    {
        if ( name.getIndex() != 65 )
        {
            return null;
        }
        // Only destination 65 gets a child handler, built on this entry's list level; any other
        // name yields null.
        return new ListLevelHandler( this.document, this.list.getListLevel() );
    }

    @Override
    final void onElement( CssTokenBuffer token )
    {
        // The count is taken before the add, so entries are numbered 0, 1, 2 in the order they
        // arrive.
        int n = this.listInfo.getItemSet().getCount();
        this.list = new ListFormat2( super.getDocument(), n );
        this.listInfo.getItemSet().add( this.list );
    }
}
