/*
 * Walks a node range one position at a time, sorting each stop into one of the state codes and
 * tracking how field start, separator and end markers nest. isItalic is the step call: it advances
 * the cursor, passes over runs flagged in the matcher, sends field markers through stepToken and
 * other nodes through classify, and stops when one yields a position to report. The getters then
 * describe that position from the cursor and state. Two counters share the work: nesting counts
 * open fields, depth counts fields still in their code part, and while depth is positive plain
 * nodes are not reported. When a field at nesting one ends, the hook receives the saved start and
 * separator nodes.
 */
package app.layout2;

import app.core.Casts;
import app.core.Finishable;
import app.core.ReverseStack;

/*
컴포넌트 -
: 후보 집합.

설명 -
: 노드 범위를 순회하며 필드 중첩 상태를 추적.
 현재 상태를 정수 값을 통해 기록.
 특이사항 구체적 내용을 후크 객체를 통해 구현.
*/
final class CandidateSet
    implements Finishable, ShapeLayoutSource {
    
    /**
     * Strategy chosen by the constructor: isReady decides whether the contents of a type 5 node
     * are walked, and onFinish runs when a field at nesting one reaches its end marker.
     */
    private interface Hook {
        boolean isReady();
        void onFinish(CandidateSet h);
    }

    private static final class ParseHook
        implements Hook {
        
        private FieldBase source;

        ParseHook(FieldBase source){
            this.source = source;
        }

        @Override
        public final boolean isReady() {
            // Ready only once the source has an owner and that owner reports measured; until then
            // isItalic skips the descendants of a type 5 node.
            return source.hasOwner()
                && source.getOwner2().isMeasured();
        }

        @Override
        public final void onFinish(CandidateSet h) {
            if (source.hasOwner()){
                // savedOpen and savedClose were recorded by stepToken at nesting one; savedClose
                // stays null if no separator was seen, and getStyle is the end marker now under
                // the cursor.
                source.getOwner2().attach((GroupNode2) h.savedOpen,
                    (ElementNode2) h.savedClose,
                    (FlaggedShape) h.getStyle());
            }
        }
    }

    private static final class ExprHook
        implements Hook {
        
        private FieldValueHolder expr;

        ExprHook(FieldValueHolder h){
            expr = h;
        }

        @Override
        public final boolean isReady() {
            return expr.isFullyResolved();
        }

        @Override
        public final void onFinish(CandidateSet el) {
        }
    }

    // 상태 값
    private final static int em = 0;
    /**
     * classify sets an, en, in and em; stepToken sets sn, sx and ex; getZOrder exposes the code,
     * and toText appends only for em.
     */
    private final static int an = 1;
    private final static int en = 2;
    private final static int in = 3;
    private final static int sn = 4;
    private final static int sx = 5;
    private final static int ex = 6;

    private boolean finished;
    private CandidateCursor cursor;
    private Node2 savedOpen;
    private Node2 savedClose;
    private Hook hook;
    private FlagCache matcher;
    /**
     * Open-field count, raised at each start marker and lowered at each end; atOuter and atInner
     * test it for zero and one.
     */
    private int nesting;
    /**
     * Fields whose code part is still being read: raised at a start, lowered at an accepted
     * separator or end; while it is above zero, classify is not reached.
     */
    private int depth;
    private int state;
    /**
     * Start markers of open fields; the top pairs a separator or end with its start for
     * matchesAny, and an empty stack yields null instead of failing.
     */
    private ReverseStack<GroupNode2> stack
        = new ReverseStack<>();
    /**
     * Set when the start node itself is flagged in the matcher; advanceToken then returns every
     * node without passing over flagged runs.
     */
    private boolean atEnd;

    private CandidateSet(FieldBase field){
        this(field, false);
    }

    CandidateSet(FieldBase parseField, boolean flag){
        // flag decides whether init already steps to the first position; toText passes false, so
        // the first isItalic call of its loop does that.
        hook = new ParseHook(parseField);
        FlagCache disp=null;
        if(parseField.hasOwner())
            disp =
            parseField.getFieldState()
            .getStyledRuns();
        init(parseField.getStartNode(),
            parseField.getRangeFor(0),
            flag,
            disp);
    }

    CandidateSet(FieldValueHolder expr){
        hook = new ExprHook(expr);
        FlagCache disp = null;
        if(expr.getOwner().hasOwner())
            disp = expr.getOwner().getFieldState().getStyledRuns();
        init(expr.getOwner().getStartNode(),
            expr.getPrimaryRef(),
            true,
            disp);
        // Added after init has already found the first position, so the rest of the walk sees
        // every field one level deeper: a top-level field sits at nesting two and no longer counts
        // as inner.
        if (expr.isSimple())
            nesting++;
    }

    CandidateSet(GroupNode2 disabledNode,
                 FieldNode2 openMarker){
        // With no hook, hookReady is false, so isItalic always skips what lies inside a type 5
        // node.
        hook = null;
        NodeRange range =
            new NodeRange(disabledNode, false,
                openMarker, false);
        init(disabledNode,range,true, null);
    }

    private void notifyHook(){
        if(hook!=null)
            hook.onFinish(this);
    }

    /**
     * Updates nesting, depth and the stack for a start (22), separator (23) or end (24) marker and
     * returns whether it is a position to report; kinds that Flags.isTrackedKind accepts are
     * counted but never reported. Any other node type throws.
     */
    private boolean stepToken() {
        int tp = cursor.current().getNodeType();
        switch(tp){
        case 22:
            depth++;
            nesting++;
			stack.push((GroupNode2) cursor
				.current());
            if(atInner()){
                savedOpen = cursor.current();
				state = sn;
				if(!isClosing(cursor.current()))
					return true;
            }
            break;
        case 23:
			if(atInner())
            	savedClose = cursor.current();
			ElementNode2 current = (ElementNode2) cursor.current();
			if(Flags.isSkippable(current))
				return false;
            // A separator whose start, or whose range's end element, is flagged in the matcher
            // leaves depth unchanged, so the code part goes on.
            boolean isSep = matchesAny((stack.size() > 0) ? stack.peek(): null, current, null);
            if(isSep) return false;
            depth--;
			if(atInner()){
				state = sx;
				return !isClosing(cursor.current());
			}
            break;
        case 24:
            if(atInner()){
                notifyHook();
                savedOpen = null;
                savedClose = null;
            }
            nesting--;
            GroupNode2 d =
				(stack.size() > 0) ? stack.pop() : null;
			FlaggedShape marker =
				(FlaggedShape) cursor.current();
			// Example: an unflagged end marker gives true, depth drops, and at nesting zero the
			// state becomes sx; isItalic later turns that same marker into ex. A flagged end whose
			// start and marker are both unflagged keeps depth and goes straight to ex.
			boolean returnVal = !marker.isFlagged()
				|| Flags.isSkippable(marker)
				|| matchesAny(d, null,marker);
            if(returnVal)
                depth--;
            if(atOuter()){
                state = returnVal?sx:ex;
                return !isClosing(cursor.current());
            }
            break;
        default:
            throw new IllegalArgumentException();
        }
        return false;
    }

    /**
     * Moves the cursor until it rests on a field marker, a node that is not a run, or a run not
     * flagged in the matcher. Returns false once the cursor cannot move.
     */
    private boolean advanceToken() {
        do{
            boolean b =
                cursor.advance(true,canBegin());
            if(!b)
                break;
            if(atEnd)
				return true;
			if(!(cursor.current()
				instanceof FieldNode2)){
            	TextRunBase2 run2 =
                    Casts.castOrNull(cursor.current(),
                    TextRunBase2.class);
                if(run2==null)
                    return true;
                if(!matchesSkip(run2)) return true;
            }
            else return true;
        }while(true);
        return false;
    }

    private boolean needsNext(Node2 c) {
        // inC holds while the cursor is inside c, the type 5 node that isItalic chose to skip;
        // field markers inside it still update the counters but are not reported.
        boolean inC = ( ( c!=null ) && ( cursor.current().isDescendantOf( c ) ) );
		if(cursor.current() instanceof FieldNode2) {
            boolean t = stepToken();
            return t && !inC;
        }
        if(inC) return false;
		if(inDepth()) return false;
		return classify();
	}

    private void init(GroupNode2 parseField,
                      NodeRange range,
                      boolean doInit,
                      FlagCache disabled){
        // A null cache becomes an empty FlagCache, so matchesSkip never meets a null matcher.
        matcher = (disabled==null)
            ? new FlagCache()
            : disabled;
        atEnd = matchesSkip(parseField);
        cursor = new CandidateCursor(range);
        if(doInit){
            isItalic();
        }
    }

    private boolean hookReady() {
        return (hook!=null)&&hook.isReady();
    }

    private boolean inDepth() {
        return depth > 0;
    }

    /**
     * Joins the characters of every em position; a run position at its limit, field markers, other
     * nodes and field code add nothing. finish runs even when a step throws.
     */
    static String toText(FieldBase disp){
        StringBuilder sb = new StringBuilder();
        CandidateSet fiOut =
            new CandidateSet(disp);
        try{
            while(fiOut.isItalic()){
                switch(fiOut.state){
                case em:
                	if(!fiOut.cursor.cursor()
                        .isAtLimit()){
                        sb.append(fiOut.getSymbol());
                    }
                    break;
                case an:
                case en:
                case in:
                case sn:
                case sx:
				case ex:
                    break;
                default:
                    throw new
                        IllegalArgumentException();
                }
            }
        } finally{
            fiOut.finish();
        }
        return sb.toString();
    }


    private boolean matchesSkip(TextRunBase2 run){
        return matcher.isFlagged(run);
    }

    private
    boolean matchesAny(GroupNode2 d, ElementNode2 el, FlaggedShape marker) {
        if(d == null)
            return false;
        if(matchesSkip(d))
            return true;
		if(marker == null) {
			ElementRange range = new ElementRange();
			// With no end marker given, the end element of the separator's range takes its place.
			ElementRange.scanRange(range, el, true);
			marker = range.getEndElement();
		}
        if(matchesSkip(marker))
            return true;
        return false;
    }

    private static boolean isClosing(Node2 node) {
        return Flags.isTrackedKind(((FieldNode2) node).getKind());
    }

    private boolean atOuter() {
        return nesting == 0;
    }

    private boolean atInner() {
        return nesting == 1;
    }

    /**
     * Passed to cursor.advance as its second argument: true only for the listed node types, false
     * when there is no current node.
     */
    private boolean canBegin()
    {
        if(cursor.current()==null) return false;
		int type = cursor.current().getNodeType();
        switch(type){
        case 9:
        case 10:
        case 22:
        case 23:
        case 24:
        case 27:
        case 28:
        case 33:
        case 34:
            return true;
        }
        return false;
    }

    /**
     * Sets state for a node that is not a field marker and returns false for types to pass over,
     * including runs of empty text, so isItalic keeps stepping.
     */
    private boolean classify() {
        int tp = cursor.current().getNodeType();
        boolean isSkip = false;
        switch(tp){
        case 2:
            state = in;
			break;
        case 21:
			if(((TextRun2) cursor.current()).getText().length()==0)
				isSkip = true;
			else state = em;
			break;
        case 8:
            state = en;
			break;
        case 9:
        case 10:
        case 13:
        case 14:
        case 15:
        case 16:
        case 25:
        case 27:
        case 28:
        case 33:
        case 34:
            isSkip = true;
			break;
		default:
			state = an;
            break;
        }
        return !isSkip;
    }

    @Override
    public final Node2 getStyle(){
        return cursor.current();
    }

    @Override
    public final boolean isVisible(){
        return finished;
    }

    @Override
    public final boolean isEnabled(){
        // True when the cursor's inner position sits at its limit; toText appends no character
        // there.
        return cursor.cursor().isAtLimit();
    }

    @Override
    public final int getZOrder() {
        return state;
    }

    @Override
    public final char getSymbol(){
        TextRun2 run
            = (TextRun2)cursor.current();
        String s = run.getText();
        // Assumes the current node is a TextRun2, which holds in the em state that classify sets.
        return s.charAt(cursor.cursor().getOffset());
    }

    /**
     * sn and ex point at the marker's start and sx at its end. Composite nodes other than type 18
     * give their own start or end, depending on where the cursor sits; anything else gives a copy
     * of the cursor.
     */
    @Override
    public final NodeCursor2 getFont() {
        switch(state){
        case sn:
		case ex:
            return
            NodeCursor2.createAtStart(
            cursor.current());
        case sx:
            return
            NodeCursor2.createAtEnd(
            cursor.current());
        default:
        	if(cursor.current().isComposite()
                && (cursor.current().getNodeType()!= 18)){
				if(cursor.cursor().isAtStart()) {
					return cursor.current().getStartPosition();
				}
				else return cursor.current().getEndPosition();
            }
			return cursor.cursor().copyCursor();
        }
    }

    @Override
    public final boolean isBold(){
        TextRunBase2 node
            =Casts.castOrNull(
            cursor.current(),
            TextRunBase2.class);
        // The run's bidi flag (run property 90, the flag CharacterProperties.setBidi writes).
        return (node!=null)
            &&node.getHelper().isAllCaps();
    }

    @Override
    public final
    boolean isItalic(){
        // Returns true when a new position is reached, and false, setting finished, once the range
        // is exhausted; every exception, checked or not, comes out wrapped in RuntimeException.
        try{
            // An outer end marker reported as sx is reported again as ex without moving the
            // cursor.
            if(atOuter()
				&&(state==sx)
                &&(cursor.current()
                .getNodeType()
                ==24)){
                state = ex;
                return true;
            }

			// A type 5 node met while the hook is not ready has all its descendants skipped by
			// needsNext.
			Node2 branchNd = null;
            if((cursor.current()!=null)
                &&(cursor.current()
                .getNodeType()
                ==5)
                &&!hookReady())
                branchNd =
                	cursor.current();

            do{
                if(!advanceToken()){
                    finished = true;
                    return false;
                }
            }while(!needsNext(branchNd));
            return true;
		} catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public final int getSize() {
        TextRunBase2 run =
            Casts.castOrNull(
                cursor.current(),
                    TextRunBase2.class);
        // The locale ids of the run (getModeValue: 0 default, 1 East Asian, 2 complex script).
        // Nodes that are not text runs report a fixed 1024 here, as in getWidth and getHeight.
        return (run != null)
            ? run.getHelper().getModeValue(2)
            : 1024;
    }

    @Override
    public final int getWidth(){
        TextRunBase2 run =
            Casts.castOrNull(
                cursor.current(),
                    TextRunBase2.class);
        // Mode 1 of the helper; like getHeight with mode 0, a node that is not a run reports 1024.
        return (run != null)
            ? run.getHelper().getModeValue(1)
            : 1024;
    }

    @Override
    public final int getHeight(){
        TextRunBase2 run =
            Casts.castOrNull(
                cursor.current(),
                    TextRunBase2.class);
        return (run != null)
            ? run.getHelper().getModeValue(0)
            : 1024;
    }

    @Override
    public final void finish(){}
}
