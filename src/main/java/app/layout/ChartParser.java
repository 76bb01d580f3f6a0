package app.layout;


import java.util.ArrayList;

/// `ChartParser` reads tagged fields from a token reader into the workbook
/// and its header/footer settings.

class ChartParser
{
    // the workbook being loaded
    Sheet workbook;

    // the header/footer settings of the workbook
    private HeaderFooterInfo sheet;

    // the formula records read so far
    ArrayList entries;

    // the formula record read from field 17
    FormulaRecord header;

    // the charset mapping given on creation
    CharsetMapping context;

    ///
    /// Creates a new parsing context for the given workbook.
    ///
    /// @param workbook The workbook being parsed.
    /// @param context The charset mapping.
    ///

    ChartParser(Sheet workbook, CharsetMapping context)
    {
        this.workbook = workbook;
        // Margins and print settings go to this header/footer object, fetched once, not to the
        // workbook itself.
        this.sheet = workbook.getPageSetup();
        this.entries = new ArrayList();
        this.context = context;
    }

    ///
    /// Reads the page margins.
    ///
    /// @param reader The token reader for the record stream.
    ///

    private void readRecordProperties( TokenReader reader )
    {
        // The reader is reset before the margin fields are read; the loop stops at a header whose
        // id is 0.
        reader.begin();

        RecordHeader2 hr1;
        // Margin fields arrive in points and are stored in inches.
        while ( ( hr1 = reader.nextHeader() ).id != 0 )
        {
            switch ( hr1.id )
            {
                // read the left-hand page margin
                case 1 :
                    sheet.setLeftMargin(
                        NumberUtil5.pointsToInches( reader.readDouble() ) );
                    break;

                // read the right-hand page margin
                case 2 :
                    sheet.setRightMargin(
                        NumberUtil5.pointsToInches( reader.readDouble() ) );
                    break;

                // read the top page margin
                case 3 :
                    sheet.setTopMargin(
                        NumberUtil5.pointsToInches( reader.readDouble() ) );
                    break;

                // read the bottom page margin
                case 4 :
                    sheet.setBottomMargin(
                        NumberUtil5.pointsToInches( reader.readDouble() ) );
                    break;

                // ignore the remaining records
                default : {
                    // Unknown fields are skipped by their stated length so the next header is read
                    // from the right place.
                    reader.skip( hr1.length );
                    break;
                }
            }
        }
    }

    ///
    /// Parses the given data record source for worksheet data.
    ///
    /// @param reader The input source for worksheet data.
    ///

    void parse( TokenReader reader )
    {
        RecordHeader2 hr1 = null;

        // The start point is applied only after the loop and only if field 11 was true, so fields
        // 11 and 12 may come in either order. Without field 12, -1 is applied.
        int code = -1;
        boolean hasPrintStart = false;

        while ( ( hr1 = reader.nextHeader() ).id != 0 )
        {
            switch ( hr1.id )
            {
                // read the sheet name
                case 1 : {
                    String name = reader.readString();
                    // The raw name goes through the workbook's text decoding before it becomes the
                    // title.
                    name = workbook.decodeText( name, false );
                    workbook.setTitle( name );
                    break;
                }

                // store the formulas
                case 2 : {
                    // Every field 2 adds another record, while a later field 17 replaces the
                    // earlier header.
                    entries.add(
                        FormulaRecord.read( reader ) );
                    break;
                }

                // read the horizontal centering
                case 3 : {
                    // The boolean is stored as 1 or 0.
                    sheet.setCenterHorizontally(
                        reader.readBool() ? 1 : 0 );
                    break;
                }

                // read the fit to page flag
                case 8 : {
                    // Any nonzero short counts as fit to page.
                    sheet.setFitToPage(
                        reader.readInt() == 0 ? 0 : 1 );
                    break;
                }

                // read the page margins
                case 10 : {
                    readRecordProperties( reader );
                    break;
                }

                // read whether a start point is present
                case 11 : {
                    hasPrintStart = reader.readBool();
                    break;
                }

                // read the start point
                case 12 : {
                    code = reader.readInt();
                    break;
                }

                // read the header margin
                case 13 : {
                    sheet.setHeaderMargin(
                        NumberUtil5.pointsToInches(
                            reader.readDouble() ) );
                    break;
                }

                // read the footer margin
                case 14 : {
                    sheet.setFooterMargin(
                        NumberUtil5.pointsToInches(
                            reader.readDouble() ) );
                    break;
                }

                // read the formula record
                case 17 : {
                    header = FormulaRecord.read( reader );
                    break;
                }

                // ignore these record types
                case 15 :
                // Nothing is read or skipped for fields 15 and 16; the next header is read
                // directly.
                case 16 : {
                    break;
                }

                default : {
                    reader.skip( hr1.length );
                    break;
                }
            }
        }

        // apply the start point if present
        if ( hasPrintStart )
        {
            sheet.setPrintStart( code );
        }
    }
}
