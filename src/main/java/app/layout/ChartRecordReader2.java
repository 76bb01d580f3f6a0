/*
 * Reads a workbook's cell records, giving every cell font index 15 and setting calcMode to 1.
 * readWorkbook peeks at the first record of an encrypted stream to choose between the inherited
 * reader and an in-order loop. readRecordBody decodes one cell record: it skips the record unless
 * its row can be sought and its attribute byte is valid, then dispatches on recordType.
 */
package app.layout;

import office.sheet.core.model.value.ErrorValues;
import app.text.codec.ByteEncoder;
import java.io.IOException;

class ChartRecordReader2 extends SheetRecordReader2
{
    ChartRecordReader2( Context2 context2, RecordSource source )
    {
        super( context2, source );
        context2.getSettings().calcMode = 1;
    }
    
	int getDefaultFontIndex( byte[] bytes, int offset )
	{
		return 15;
	}
    
	@Override
	void readWorkbook( ByteStream stream ) throws IOException
	{
	    // Stays 0 unless the stream is encrypted, so unencrypted input always goes through
	    // readRecordsInOrder.
	    short  version = 0;
	    RecordStream recordStream = new RecordStream(stream);
        boolean encrypted = stream.isEncrypted();
        if (encrypted) {
        	byte[] tmp = new byte[2];
            // The first record id, read as unsigned 16 bits, must be 0x0809; anything else raises
            // format error 6.
            if( (recordStream.readShort(tmp) & 0xFFFF) != 0x0809 )
    		{
                throw new FormatException(6, "Bad Workbook file format.");
    		}
            recordLength = recordStream.readShort(tmp);
            recordData = new byte[recordLength];
            recordStream.readFully( recordData );
            if ((recordLength & 0xFFFF) == 8 && recordData[0] == 0 && recordData[1] == 0) {
            	codec = Codec.createDefault();
            }
            // back to the start of the first record
            recordStream.skip(-(4+(recordLength&0xFFFF)) );
            // The stream was rewound, so the next reader starts again at the first record; the
            // version is the 16-bit value at offset 2 of its body.
            version = ByteEncoder.readShort(recordData, 2);
		}
	    if( version == 5 )
	    {
	    	super.readWorkbook( stream );
	    }
	    else
	    {
		    readRecordsInOrder( recordStream );
			resetState();
	    }
	}
	
	@Override
	void readHideFlag(RecordStream recordStream)
	{
        readRecord(recordStream, 1);
        workbook.getOptions().setHideFlag( recordData[0] != 0 );
	}

	@Override
	void readBooleanOption(RecordStream recordStream)
	{
        readRecord(recordStream, 1);
        workbook.getOptions().setBooleanOption( recordData[0] != 0 );
	}

	@Override
	void readRecordBody( RecordStream recordStream )
	{
		readRecord( recordStream, 0 );
		// Every case reads the row at offset 0 and the attribute byte at offset 2, so shorter
		// bodies are skipped.
		if( (recordLength & 0xFFFF) < 6 )//Faulty record
			return;
	    final int    row = ByteEncoder.readShort( recordData, 0 );
	    if( !seekRow( row & 0xFFFF ) )
	        return;
	    if( !isValidAttributes( recordData[2] & 0xFF ) )
	    	return;
	    final int    timecouric = getDefaultFontIndex( recordData, 4 );
	    switch( recordType )
	    {
	    case 1:
	        applyFormulaToRec( timecouric );
	        finishRecord();
	        break;
	    case 2:
	       // The 16-bit value at offset 7 is read as unsigned, so bytes FF FF give 65535.0 rather
	       // than -1.
	       applyValue( timecouric, 1, (double)(ByteEncoder.readShort( recordData, 7 )& 0xFFFF));
	       break;
	    case 3:
	        applyValue( timecouric, 1, ByteEncoder.readDouble( recordData, 7 ) );
	    	break;
	    case 4:
	    	final int    leftCount = getLength() & 0xFFFF;
	    	String string = "";
		    // A string is read only when the record is longer than 7 bytes; otherwise, or when
		    // decoding returns null, an empty string is applied.
		    if( 7 < leftCount )
		    {
                cursor[0] = 7;
		    	final String temp = readUnicodeString( recordData, cursor );
		    	if( temp != null )
		    	{
		    		string = temp;
		    	}
		    }
	        applyString( timecouric, string );
	    	break;
	    case 5:
	    	// Byte 8 picks the kind: zero means byte 7 is a boolean flag, and anything else means
	    	// byte 7 is an error code.
	    	if( recordData[8] == 0)//BooleanValue
	    	{
	    		if (showFlagged) {
		    		final FlagValue flagValue = recordData[7] != 0 ? FlagValue.trueValue : FlagValue.falseValue;
		    		applyValue( timecouric, 2, flagValue );
				}
	    	}
	    	else//ErrorValue
	    	{
	    		if (showBoolean) {
					applyValue( timecouric, 3, ErrorValues.fromCode( recordData[7] ) );
				}
	    	}
	    	break;
	    case 7:
	    {
	    	// the formula tokens start at offset 16 of the record
	    	final int    column = ByteEncoder.readShort( recordData, 2 ) & 0xFFFF;
	    	// A token length below zero or past the end of recordData ends the record without
	    	// adding a formula.
	    	final int    tokenLength = (0xFFFF & recordLength) - 16;
	    	if( tokenLength < 0 || tokenLength > recordData.length - 16 )//Faulty record
	    		return;
	    	final byte[] tokens = new byte[tokenLength];
	    	System.arraycopy( recordData, 16, tokens, 0, tokenLength );
	    	final byte[] converted = convertTokens( tokens );
	    	final FormulaCell formulaCell = new FormulaCell( ByteEncoder.readShort( recordData, 0 ) & 0xFFFF, column );
	    	formulaCell.tokens = converted;
	    	formulaCell.position = 0;
	    	// Converted tokens starting 5, 0, 1 (or 5, 0, 2 when tableRefsAllowed) go first to
	    	// applySharedFormula, and the cell is added as an ordinary formula only if that
	    	// returns false.
	    	if( converted[0] == 5 && converted[1] == 0 && (converted[2] == 1 || tableRefsAllowed && converted[2] == 2)
	    			&& applySharedFormula( timecouric, formulaCell ) )
	    	{
	    		return;
	    	}
	    	addFormula( timecouric, formulaCell );
	        break;
	    }
	    default:
	    	readOtherRecord( recordStream );
	    }
	}
}
