package app.layout2;

import java.util.ArrayList;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;

/**
 * Holds the piece table for a WordDocument stream, parsed from the File 
 * Information Block.
 */
final class PieceTable implements ItemVisitor {

	PieceTable() {
	}
	/**
	 * Initializes the piece table from the given DataReader. This will
	 * either read the piece table from the CLX, or create the default
	 * pieces for the text.
	 * @param fibBase the {@link FileInformationBlock}
	 * @param dataReader the DataReader where the piece table is read from.
	 * @param extractEntries whether the property records before the piece table are kept
	 */
	PieceTable(FileInformationBlock fibBase, DataReader dataReader, boolean extractEntries) {
		// Every SymbolEntry read by visit receives this value as its last argument.
		baseOffset=fibBase.nFib;
		if (fibBase.wordSpecialInfo.pieceTableRange.second>0) {
			// Kept in a field because readPieceTable and visit read from it rather than from the
			// parameter.
			stream=dataReader;
			dataReader.getStream().seek(fibBase.wordSpecialInfo.pieceTableRange.first, 0);
			// Tag byte, read unsigned: 1 is a property record with a 16-bit length, 2 starts the
			// piece table and ends the loop, anything else throws.
			while (true) {
				int t=dataReader.readByte()&255;
				if (t==1) {
					short sx=dataReader.readShort();
					if (extractEntries) {
						Lists.addAndGetIndex(extraEntries, new RecordPayload(dataReader, sx));
					} else {
						dataReader.getStream().setPosition(dataReader.getStream().getPosition()+sx);
					}
				} else if (t==2) {
					// Property records always come before tag 2, so extraEntries is complete when
					// visit builds the pieces.
					readPieceTable();
					break;
				} else {
					throw new IllegalStateException("Unknown format of the piece table.");
				}
			}
		}
		else {
			// A single piece covering the main text
			Lists.addAndGetIndex(pieces, new SymbolEntry(0, fibBase.getMainTextLength(), fibBase.fcMin, false));
			// A second piece following the main text
			if (!fibBase.fComplex && fibBase.getSubdocumentLength()>0) {
				// The second piece starts right after the main text, in both character and file
				// position; e.g. main length 100, secondary 20, textStart 1024 gives 100..120 at
				// 1124.
				int cp=fibBase.getMainTextLength();
				Lists.addAndGetIndex(pieces, new SymbolEntry(cp, cp+fibBase.getSubdocumentLength(), cp+fibBase.fcMin, false));
			}
		}
	}
	
	private void readPieceTable() {
		int count=stream.readInt();
		PlcfReader.readPlcf(stream, count, SymbolEntry.DEFAULT_SIZE, this, "PlcfPcd");
	}
	
	@Override
	public final void visit(DataReader stream, int p1, int p2) {
		SymbolEntry symbolEntry = new SymbolEntry(stream, p1, p2, extraEntries, baseOffset);
		Lists.addAndGetIndex(pieces, symbolEntry);
	}

	final int getPieceCount() { return pieces.size(); }

	final SymbolEntry getPiece(int i) {
		return pieces.get(i);
	}
	/**
	 * Finds the piece in the {@link SymbolEntry} list, given a character position.
	 * @param cp the text stream character position
	 * @return the index of the piece, or -1 if the character position is not found
	 */
	final int findPieceIndex(int cp) {
		// Linear scan; when ranges overlap, the first piece containing cp wins.
		for (int i=0; i<pieces.size(); i++) {
			SymbolEntry piece = getPiece(i);
			if (piece.getPosition().contains(cp))
				return i;
		}
		return -1;
	}

	final int addPiece(SymbolEntry element) {
		Lists.addAndGetIndex(pieces, element);
		// The new piece's index is reported as the last slot of the list.
		return pieces.size()-1;
	}

	final void writePieceTable(PrimitiveWriter z) {
		extraEntries.size();
		PlcfStructure pl=new PlcfStructure(SymbolEntry.DEFAULT_SIZE);
		for (SymbolEntry eb : pieces) {
			pl.add(eb.getPosition().getStart(), eb.getPosition().getEnd(), eb);
		}
		// 2 marks the piece table
		z.writeByte((byte)2);
		// The count precedes the PLCF, in the same order readPieceTable reads it back after tag 2.
		z.writeInt(pl.getSize());
		pl.writePlcf(z);
	}

	private int baseOffset;
	
	private DataReader stream;

	private ArrayList<SymbolEntry> pieces = new ArrayList();
	
	private ArrayList<RecordPayload> extraEntries = new ArrayList();
}
