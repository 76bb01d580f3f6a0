/*
 * Fills field content according to the field's Sdt type. dispatchNode skips fields that show their
 * placeholder or whose document has node type 0x1F. It sends type 6 to date processing, type 13 to
 * symbol insertion, and types 4 and 5 to insertion of the style collection's primary item name.
 * Any other type does nothing.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.FontLoader;
import app.core.StringUtils3;

final class FieldDispatcher
{
    static void dispatchNode(Section2 field)
    {
        if (field.isShowingPlaceholder())
            return;

        if (field.getDocument().getNodeType() == 0x1F) return;

        switch (field.getSdtType())
        {
            case 6:
                processField(field);
                break;
            case 13:
                SdtHelper.insertSymbol(field);
                break;
            case 4:
            case 5:
                insertAnchor(field);
                break;
        }
    }

    private static void processField(Section2 field)
    {
        // Only dirty fields are rewritten, and the state holder must be a ChangeTrackingState or
        // the cast throws.
        if (!((ChangeTrackingState) field.getStateHolder()).isDirty()) return;

        String text = LocaleIds.getLocaleName(field.getContent());
        boolean hasText = StringUtils3.isNotEmpty(text);

        // A date other than CalendarDate.EPOCH is written as formatted text; a date equal to EPOCH
        // instead has all existing children reinserted.
        try
        {
            // A locale is pushed only when the content names one, and the finally block pops under
            // the same condition, so pushes and pops stay balanced even if formatting throws.
            if (hasText)
            {
                FontLoader.pushLocale();
                FontLoader.parseLocale(text);
            }

            // The control's language (w:lid) is the pushed locale; the date is written in the
            // Gregorian calendar (type 0).
            if (!CalendarDate.matchesDate(field.getDateValue(), CalendarDate.EPOCH))
                SdtHelper.insertText(field, CalendarPatternFormatter.formatDate(field.getFormat(), field.getDateValue(), 0, 0));
            else
                SdtHelper.insertAllChildren(field);
        }
        finally
        {
            if (hasText)
                FontLoader.popLocale();
        }
    }

    private static void insertAnchor(Section2 field)
    {
        StyleCollection3 styles = field.getStyleCollection();
        if (styles.getPrimaryItem() != null)
        {
            // The placeholder flag is cleared before the run is inserted, so dispatchNode no
            // longer skips this field. Without a primary item nothing changes.
            field.setShowingPlaceholder(false);
            SdtHelper.insertNodeAt(field, new TextRun2(field.getDocument(), styles.getPrimaryItem().getName()), true);
        }
    }
}
