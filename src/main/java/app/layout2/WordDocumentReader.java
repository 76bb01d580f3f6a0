/*
 * Reads a binary Word document from a compound file into a Document as plain paragraphs.
 * readFromStream checks the file information block, reads its sections and loads the piece table
 * from the table stream it names. It then reads seven story texts through readPieceText and
 * appends them to the first section's body. Summary properties are read last. Each read uses a new
 * instance, because the FIB, readers and piece table are kept in fields.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.TextEncoding;

// utility class for reading doc streams into document
final class WordDocumentReader {
	private FileInformationBlock fib;
	private DataReader mainStream;
	private DataReader tableStream;
	private PieceTable pieceTable;

	/**
	 * Instances are created only by read.
	 */
	private WordDocumentReader() {

	}

	private String readPieceText(int length, int segment) {

		StringBuilder builder = new StringBuilder(length);

		// The story's first character position, taken from the FIB for the given segment.
		int startChar = this.fib.getSubdocStart(segment, 0);

		int pieceIndex = this.pieceTable.findPieceIndex(startChar);

		// If no piece contains the start position, the story is read as empty.
		if (pieceIndex == -1) {
			return "";
		}

		SymbolEntry piece = this.pieceTable.getPiece(pieceIndex);

		int startOffset = piece.getPosition().getStart();

		// How far into its piece the story starts; only the first piece is entered at an offset.
		int charOffset = startChar - startOffset;

		while (length > 0 && pieceIndex < this.pieceTable.getPieceCount()) {

			piece = this.pieceTable.getPiece(pieceIndex);
			int lim = piece.offset;
			int available = piece.getPosition().getLength();

			boolean isFixed = charOffset > 0;
			if (isFixed) {
				// Skipping charOffset characters moves the file offset two bytes per character
				// when isCompressed is set, and one byte per character otherwise; charOffset 3 on
				// a compressed piece adds 6.
				lim += charOffset << (piece.isCompressed ? 1 : 0);
				available -= charOffset;
			}

			// seek instruction

			this.mainStream.getStream().setPosition( lim);

			// Never reads past the requested length, even when the piece holds more.
			if (available > length) {
				available = length;
			}
			// Compressed pieces are read with the code page 1252 reader, the others with the
			// UTF-16LE reader; both wrap the WordDocument stream.
			DataReader reader = (piece.isCompressed ? mainStream : tableStream);
			builder.append(reader.readText(available));

			length -= available;
			pieceIndex++;
			// Later pieces are read from their start; the loop stops when the length is used up or
			// the pieces run out, so the text can be shorter than requested.
			charOffset = 0;
		}

		return builder.toString();

	}

	private boolean readFromStream(ByteSink2 stream, Document document) {
		BlockContainer compoundFile = new BlockContainer(stream);
		// The WordDocument stream must be present; the FIB is read from it in UTF-16LE.
		Buffer2 wordStream = compoundFile.getRoot().getRequiredStream("WordDocument");
		DataReader mainStreamReader = new DataReader(wordStream,
				TextEncoding.utf16Le());
		this.fib = new FileInformationBlock(mainStreamReader, null, 0);

		// Older formats and encrypted files are refused with false, before any content is added to
		// the document.
		if (this.fib.isPreWord97()) {
			return false;
		}

		if (this.fib.fEncrypted) {
			return false;
		}

		// The rest of the FIB is read only after these checks pass.
		this.fib.readFibSections(mainStreamReader, 0);

		this.mainStream = new DataReader(wordStream, TextEncoding.forCodePage(1252));
		this.tableStream = new DataReader(wordStream,
				TextEncoding.utf16Le());

		DataReader tableDeclReader = new DataReader(
				compoundFile.getRoot().getRequiredStream(this.fib
						.getTableStreamName()));

		// The piece table comes from the table stream whose name the FIB gives.
		this.pieceTable = new PieceTable(fib,
				tableDeclReader, false);

		// A first section body is created so that the stories have somewhere to go.
		document.appendChild(new FieldResult(document));
		document.getFirstSection()
				.appendChild(new HeaderFooterBuilder(document));

		HeaderFooterBuilder strings = document.getFirstSection().getBody();
		// The seven stories are read by their FIB character counts, with segments 0 to 6 in that
		// order.
		addEntry(strings, this.readPieceText(this.fib.ccpFtn, 0));
		addEntry(strings, this.readPieceText(this.fib.ccpHdd, 1));
		addEntry(strings, this.readPieceText(this.fib.ccpAtn, 2));
		addEntry(strings, this.readPieceText(this.fib.ccpTxbx, 3));
		addEntry(strings, this.readPieceText(this.fib.ccpHdrTxbx, 4));
		addEntry(strings, this.readPieceText(this.fib.ccpMcr, 5));
		addEntry(strings, this.readPieceText(this.fib.ccpReserved, 6));

		SummaryPropertiesWriter reader = new SummaryPropertiesWriter(
				null);

		// The summary and document summary streams of the root storage.
		reader.read(compoundFile.getRoot(), document.getDocumentProps(), document.getWriterHelper());
		return true;

	}

	/**
	 * Appends the text of one story to the body as plain paragraphs: each paragraph mark (CR) ends
	 * one. An empty story adds nothing.
	 */
	private static void addEntry(HeaderFooterBuilder body, String text) {
		if (text.isEmpty()) {
			return;
		}
		// String.split drops trailing empty parts, so "a\rb\r" gives two paragraphs, "a" and "b".
		for (String line : text.split("\r")) {
			StyledBox paragraph = new StyledBox(body.getDocument());
			paragraph.appendChild(new TextRun2(body.getDocument(), line));
			body.appendChild(paragraph);
		}
	}

	static boolean read(ByteSink2 stream, Document document) {
		// A fresh reader per call keeps the FIB, streams and piece table from being shared between
		// documents.
		return new WordDocumentReader().readFromStream(stream, document);

	}
}
