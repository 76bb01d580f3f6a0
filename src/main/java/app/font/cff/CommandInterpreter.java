/*
 * Replays the operator list held by the processing context, turning each operator into a change of
 * the current drawing state, a new or released object-table entry, or a call on the sink. run
 * creates a fresh buffer and reader, starts the sink, then walks the operators in order. For each
 * operator, executeOp writes its parameter bytes into the shared buffer, steps back so the reader
 * starts at them, and dispatches on the operator type. Embedded data split over several operators
 * is collected in pending and becomes available through getData once its final part is read.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.ByteBuffer2;

/**
 * Record interpreter.
 *
 * <p>Uses ProcessingContext for state/graphical command list<p>
 *
 * <p>Uses {@link CommandSink} for draw commands<p>
 */
public class CommandInterpreter {
    /* Holds the parameter bytes of the current record */
    private ByteBuffer2 output;
    /* Reads record parameters from output */
    private StreamReader2 reader;
    /* Tracks processing */
    private final ProcessingContext state;
    /* Processed draw requests sink */
    private final CommandSink sink;
    /* Collects embedded data split over several records */
    private ByteBuffer2 pending;

    /* Embedded data once its last part has been read */
    private byte[] data = null;

    /**
     * Only the two collaborators are kept here; output and reader stay null until run creates
     * them, so no handler can run before run.
     */
    public CommandInterpreter(ProcessingContext state,
        CommandSink sink) {
        this.state = state;
        this.sink = sink;
    }

    /**
     * Executes one operator (draw/state change).
     */
    private void executeOp(Operator op) {
        // Zero-size operators write nothing. Otherwise the bytes are written at the buffer's
        // current position, and the position is moved back by the same count, so the reader's next
        // read is this operator's first parameter byte.
        if (op.getSize() > 0) {
            output.write(op.getData(), 0, op.getSize());
            output.setPosition(output.getPosition() - op.getSize());
        }
        // A type not listed matches no case; its parameter bytes are written but never read.
        switch (op.getType()) {
            case 2881:
                skipBlockShort();
                break;
            case 3907:
                skipBlock();
                break;
            case 2368:
                // The operator size is passed on because dispatchBitmap uses it both to choose a
                // layout and to work out how many encoded image bytes follow the header.
                dispatchBitmap(op.getSize());
                break;
            case 1574:
                if (readHeaderBlock()) {
                    return;
                }

                break;


            case 30:
                popState();
                break;
            case 295:
                endClip();
                break;
            case 259:
                setFillIndex();
                break;
            case 523:
                setStrokeIndex();
                break;
            case 524:
                setLineIndex();
                break;
            case 527:
                addPoints();
                break;
            case 1040:
                scaleLine();
                break;
            case 525:
                moveTo();
                break;
            case 526:
                lineTo();
                break;
            case 529:
                addOffset();
                break;
            case 1042:
                scaleMatrix();
                break;
            case 247:
                beginGroup();
                break;
            case 1791:
                endGroup();
                break;
            case 762:
                drawPathStart();
                break;
            case 764:
                drawPathFill();
                break;
            case 763:
                drawPathStroke();
                break;
            case 505:
                drawPathClose();
                break;
            case 322:
                drawPathEnd();
                break;
            case 301:
                setOpacity();
                break;
            case 302:
                restoreState();
                break;
            case 496:
                setDepth();
                break;
            case 264:
                setFlags();
                break;
            case 531:
                drawShape();
                break;
            case 532:
                fillPath();
                break;
            case 513:
                setColorIndex();
                break;
            case 1313:
                drawText();
                break;
            case 258:
                setFontIndex();
                break;
            case 2610:
                drawTextOffset();
                break;
            case 262:
                setClipIndex();
                break;
            case 1055:
                drawColor();
                break;
            case 521:
                setMatrixIndex();
                break;

            case 1564:
                drawLine();
                break;
            case 1051:
                fillRect();
                break;
            case 805:
                strokeRect();
                break;
            case 804:
                fillEllipse();
                break;
            case 1336:
                strokeEllipse();
                break;
            case 2071:
                drawCurve();
                break;
            case 1048:
                fillRoundRect();
                break;
            case 2074:
                drawBezier();
                break;
            case 2096:
                drawImage();
                break;
            case 260:
                setTransform();
                break;
        }
    }

    /**
     * checkHeader is true on a size mismatch, and only then is the size-dependent layout read: an
     * int that is skipped, two unsigned 16-bit values, a four-value rectangle, then the encoded
     * image bytes.
     */
    private void dispatchBitmap(int size) {
        if (checkHeader(size, 0x940)) {
            reader.readInt();
            float wC = (float) (reader.readWord() & 0xFFFF);
            float rows = (float) (reader.readWord() & 0xFFFF);
            Rect3 mono = reader.readMatrixDirect();
            Rect3 image = new Rect3(rows, wC, mono.getWidth(), mono.getHeight());
            // The image bytes are the record size minus 16. For example, size 40 reads and decodes
            // 24 bytes, while a size of 16 or less draws nothing.
            int len = size - 8 * 2;
            if (len > 0) {
                byte[] bytes = ValueParser.decode(reader.readBytes(len));
                sink.drawBitmap(image, mono, bytes);
            }
            return;
        }
        // In the other layout an int code, three skipped words and a rectangle are read. Only code
        // 0x00F00021 reaches fillPattern; any other code consumes the fields and draws nothing.
        int op = reader.readInt();
        reader.readWord();
        reader.readWord();
        reader.readWord();
        Rect3 bounds = reader.readMatrixDirect();
        if (op == 0x00F00021) sink.fillPattern(bounds);
    }

    // Compares the record size with the size implied by the record type
    private static boolean checkHeader(int size, int value) {
        // The comparison is negated, so the result is true on a mismatch. With value 0x940, (value
        // >> 8) + 3 is 12, and (6 + size) / 2 equals 12 only for size 18 or 19 under integer
        // division.
        return !((8 - 2 + size) / 2 == (value >> 8) + 3);
    }

    private void popState() {
        // This handler calls the context's saveState, and endClip is the handler that calls
        // restoreState.
        state.saveState();
    }

    private void endClip() {
        state.restoreState();
    }

    private void setLayer(long i) {
        // Releases the object-table entry with the given index; setDepth is its only caller in
        // this class.
        state.getObjectTable().release(i);
    }

    private void emit(OffsetEntry buffer) {
        // Every group and path-operand handler in this class ends by adding its object to the
        // context's table here.
        state.getObjectTable().add(buffer);
    }

    private SimpleRecord currentState() {
        return state.getCurrentState();
    }

    private void setFillIndex() {
        // The value is read as a signed short. Like the other origin and extent handlers, this one
        // calls update on the current state after the change.
        currentState().setMapMode(reader.readShort());
        currentState().update();
    }

    private void setStrokeIndex() {
        currentState().setOrigin(reader.readPoint());
        currentState().update();
    }

    private void setLineIndex() {
        currentState().setExtent(reader.readRect());
        currentState().update();
    }

    private void addPoints() {
        // Sets a relative origin: the point read is added to the current bounds' location, so a
        // location of (10, 20) plus (5, -3) gives an origin of (15, 17).
        Point prev = currentState().getBounds().getLocation();
        Point next = reader.readPoint();
        currentState().setOrigin(new Point(
                prev.getX() + next.getX(),
                prev.getY() + next.getY()
        ));
        currentState().update();
    }

    private void scaleLine() {
        // The current bounds' size is scaled by the two ratios that scaleRect reads, and the
        // result is stored as the current state's extent.
        currentState().setExtent(
                scaleRect(currentState().getBounds().getSize())
        );
        currentState().update();
    }

    private void moveTo() {
        // Unlike setStrokeIndex, the origin is stored on the context rather than on the current
        // state, yet update is still called on the current state.
        state.setOrigin(reader.readPoint());
        currentState().update();
    }

    private void lineTo() {
        state.setExtent(reader.readRect());
        currentState().update();
    }

    private void addOffset() {
        // Uses the same offset arithmetic as addPoints, but the base is the context's bounds and
        // the result is stored through the context.
        Point prev = currentMatrix().getLocation();
        Point next = reader.readPoint();
        state.setOrigin(new Point(
                prev.getX() + next.getX(),
                prev.getY() + next.getY()
        ));
        currentState().update();
    }

    private void scaleMatrix() {
        state.setExtent(
                scaleRect(currentMatrix().getSize())
        );
        currentState().update();
    }

    private void beginGroup() {
        // Both group handlers add a FontOperand that reads no parameters, so each adds one table
        // entry without consuming any bytes.
        emit(new FontOperand());
    }

    private void endGroup() {
        emit(new FontOperand());
    }

    private Interrupter currentPaths() {
        return state.getRecords();
    }

    private Rect3 currentMatrix() {
        return state.getBounds();
    }

    private void drawPathStart() {
        FontOperand op = new FontOperand();
        // The operand reads its own parameters from the shared reader before it is added to the
        // table.
        op.read(reader);
        emit(op);
    }

    private void drawPathFill() {
        PathOperand op = new PathOperand();
        op.read(reader);
        emit(op);
    }

    private void drawPathStroke() {
        ArrayOperand op = new ArrayOperand();
        op.read(reader);
        emit(op);
    }

    private void drawPathClose() {
        PathOperand op = new PathOperand();
        op.readPattern(reader);
        emit(op);
    }

    private void drawPathEnd() {
        // A 32-bit value comes before the bitmap pattern and is read and discarded.
        reader.readUInt();
        PathOperand op = new PathOperand();
        op.readBitmapPattern(reader);
        emit(op);
    }

    private void setOpacity() {
        // The word is masked to 0..65535 before it is widened, so 0xFFFF selects 65535 rather than
        // -1.
        long opacity = reader.readWord() & 0xFFFF;
        currentState().selectObject(opacity);
    }

    private void restoreState() {
        int group = reader.readWord() & 0xFFFF;
        currentState().setTextAlign(group);
    }

    private void setFlags() {
        currentState().setFlags(reader.readShort());
    }

    private void setDepth() {
        long depth = reader.readWord() & 0xFFFF;
        setLayer(depth);
    }

    private void drawText() {
        // count is the stored byte length of the string. Zero returns before the string and the
        // position are read.
        int count = (int) reader.readWord() & 0xFFFF;
        if (count == 0) return;
        // The bytes are decoded with the current font's charset, so a font change made by an
        // earlier operator changes how the same bytes read.
        String text = reader.readString(count, currentState().getFont().getDecoder());
        // Records keep 16-bit alignment, so an odd count such as 5 is followed by one pad byte
        // before the position.
        if (count % 2 > 0) reader.readByte();
        Point pos = reader.readPoint();
        sink.drawText(pos, text);
    }

    private void setFontIndex() {
        int font = reader.readWord() & 0xFFFF;
        currentState().setBackgroundMode(font);
    }

    private void drawTextOffset() {
        Point pos = reader.readPoint();
        // Here the position comes before the length. A nonzero short after the length means a
        // rectangle follows, which is read and discarded before the text.
        int count = reader.readWord() & 0xFFFF;
        if (count == 0) return;
        if (reader.readShort() != 0) reader.readMatrix();
        String text = reader.readString(count, currentState().getFont().getDecoder());
        sink.drawText(pos, text);
    }

    private void setClipIndex() {
        int clip = reader.readWord() & 0xFFFF;
        currentState().setPolyFillMode(clip);
    }

    private void drawColor() {
        Color2 color = reader.readColor();
        Point pos = reader.readPoint();
        sink.drawColor(pos, color);
    }

    private void setColorIndex() {
        currentState().setBackgroundColor(reader.readColor());
    }

    private void setMatrixIndex() {
        currentState().setTextColor(reader.readColor());
    }

    private void fillPath() {
        // Only the current position moves and nothing is drawn; drawShape, by contrast, first
        // sends a line to the same point.
        Point start = reader.readPoint();
        state.setCurrentPosition(start);
    }

    private void drawShape() {
        Point start = reader.readPoint();
        // lineTo is called before the context's current position is set to the new point.
        sink.lineTo(start);
        state.setCurrentPosition(start);
    }

    private void fillRect() {
        sink.fillRect(reader.readMatrix());
    }

    private void strokeRect() {
        // The list is a 16-bit count followed by that many points, each stored x before y.
        sink.drawPolyline(reader.readPointList());
    }

    private void fillEllipse() {
        sink.drawPolygon(reader.readPointList());
    }

    private void strokeEllipse() {
        // The nested form reads a polygon count, then all the point counts, then each point list
        // in turn.
        sink.drawPolyPolygon(reader.readPointLists());
    }

    private void drawCurve() {
        // The two points are read before the frame, but the sink receives the frame first.
        Point start = reader.readPoint();
        Point end = reader.readPoint();
        Rect3 frame = reader.readMatrix();
        sink.drawArc(frame, start, end);
    }

    private void fillRoundRect() {
        sink.drawEllipse(reader.readMatrix());
    }

    private void drawBezier() {
        Point start = reader.readPoint();
        Point end = reader.readPoint();
        Rect3 frame = reader.readMatrix();
        sink.drawPie(frame, start, end);
    }

    private void drawImage() {
        Point dest = reader.readPoint();
        Point src = reader.readPoint();
        Rect3 frame = reader.readMatrix();
        sink.drawChord(frame, dest, src);
    }

    private void drawLine() {
        Size start = reader.readRect();
        Rect3 frame = reader.readMatrix();
        sink.drawRoundRect(frame, start);
    }

    private void skipBlock() {
        // This skips three words and skipBlockShort skips two; both then read two rectangles and
        // treat the rest of the buffer as encoded image bytes.
        reader.readWord();
        reader.readWord();
        reader.readWord();
        readBitmapBlock();
    }

    private void skipBlockShort() {
        reader.readWord();
        reader.readWord();
        readBitmapBlock();
    }

    private void readBitmapBlock() {
        Rect3 blank = reader.readMatrixDirect();
        Rect3 image = reader.readMatrixDirect();
        // The image length is everything from the current position to the buffer's end. An empty
        // remainder returns without drawing.
        int len = (int) (reader.getStream().getLength() - reader.getStream().getPosition());
        if (len < 1) return;
        byte[] bytes = ValueParser.decode(reader.readBytes(len));
        sink.drawBitmap(blank, image, bytes);
    }

    // Collects data split over several records; true once the last part is read
    private boolean readHeaderBlock() {
        // Only a first word of 0x0F is considered. A length below 0x22, or a mismatch in the next
        // two values, returns false without touching pending.
        int i = reader.readWord();
        if (i == 0x0F) {
            int len = reader.readWord() & 0xFFFF;
            if (len < 0x0022) return false;
            long len1 = reader.readUInt();
            long val = reader.readUInt();
            if (len1 == 0x43464D57L && val == 0x01) {
                // Four header fields are skipped. The next two give this part's byte count and a
                // continuation value, and a zero in the field after them rejects the record.
                reader.readUInt();
                reader.readWord();
                reader.readUInt();
                reader.readUInt();
                long blockSize = reader.readUInt();
                long next = reader.readUInt();
                if ((reader.readUInt() & 0xFFFFFFFFL) <= 0) return false;
                long blockLen = blockSize & 0xFFFFFFFFL;
                long remaining = reader.getStream().getLength() - reader.getStream().getPosition();
                // A part longer than the bytes left in the buffer is refused, so a truncated part
                // is never appended.
                if (blockLen > remaining) return false;
                // pending lives across operators, and each accepted part is appended in order;
                // parts of 100 and 40 bytes yield 140 bytes of data.
                if (pending == null) pending = new ByteBuffer2();
                byte[] bytes = reader.readBytes((int) blockLen);
                pending.write(bytes, 0, bytes.length);
                // A zero continuation value ends the sequence: data takes the collected bytes, and
                // pending is closed and cleared so a later sequence starts empty.
                if ((next & 0xFFFFFFFFL) <= 0) {
                    data = pending.toByteArray();
                    pending.close();
                    pending = null;
                    return true;
                }
            }
        }
        return false;
    }

    private void setTransform() {
        currentState().setRasterOperation(reader.readWord() & 0xFFFF);
    }

    private Size scaleRect(Size bitSwitches) {
        // The ratios are stored denominator before numerator, with y before x. A zero denominator
        // throws before any state is changed.
        short yEx2 = reader.readShort();
        short yEx = reader.readShort();
        short xEx2 = reader.readShort();
        short xEx = reader.readShort();
        if (yEx2 == 0 || xEx2 == 0) {
            throw ExceptionFactory.create(6, "Invalid scale values.");
        }
        // Each dimension becomes size times numerator over denominator; width 100 with numerator 3
        // and denominator 2 gives 150.
        return new Size(
                bitSwitches.getWidth() * xEx / xEx2,
                bitSwitches.getHeight() * yEx / yEx2
        );
    }

    public void run(Point base, Size size) {
        // When the sink asks for it, both the context and its current state take the record list's
        // size as their extent before the replay.
        if (sink.shouldResetExtent()) {
            state.setExtent(state.getRecords().getSize());
            currentState().setExtent(state.getRecords().getSize());
        }

        // A new buffer and reader are made on each call, so the buffer holds only this run's
        // operator bytes.
        this.output = new ByteBuffer2();
        this.reader = new StreamReader2(output);

        sink.begin(base, size);

        // The count is read again from the context's record list on every pass.
        for (int i = 0; i < currentPaths().getCount(); i++) {
            Operator op = currentPaths().get(i);
            executeOp(op);
            // The seek after each handler sets the buffer position for the next operator's write,
            // however many bytes the handler read.
            output.seek(0L, 2);
        }

        // Closing the buffer ends the run; data and pending are kept for later runs.
        output.close();
    }

    public byte[] getData() {
        // Stays null until a multi-part sequence completes, and then holds the most recently
        // completed sequence.
        return data;
    }

    public void runDefault() {
        // Replays with an empty base point and an empty size.
        run(Point.empty(), Size.empty());
    }
}
