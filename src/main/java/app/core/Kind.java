/*
 * Kinds 1 and 4 get a new instance per call, while STOP and SKIP are shared singletons compared by
 * identity, so setting text or a report on them affects every user. Only the first report is kept.
 * It hides the text from getResult, and emit formats it and hands it on.
 */
package app.core;

import java.text.MessageFormat;

// Result kind with an optional text and a deferred report
public final class Kind {

	static final Kind STOP = new Kind(3);
	static final Kind SKIP = new Kind(2);
	final int kind;
	private String text = null;

	private PendingReport pending=null;

	private Kind(int kind){
		this.kind = kind;
	}

	public static Kind typeOne(){
		return new Kind(1);
	}

	public static Kind typeFour(){
		return new Kind(4);
	}

	public static Kind stop(){
		return STOP;
	}

	public static Kind skip(){
		return SKIP;
	}

	private void setPending(String message, FontMetrics context, boolean parsed){
		// Later reports are ignored once one is pending.
		if(this.pending==null){
			this.pending=new PendingReport(message, context, parsed);
		}
	}

	public final String getText(){
		return this.text;
	}

	public final boolean isTypeFour(){
		return this.kind == 4;
	}

	public final void setText(String value){
		this.text = value;
	}

	public final void addGeneral(String message, FontMetrics context){
		setPending(message, context, false);
	}

	public final void addParsed(String message, FontMetrics context){
		setPending(message, context, true);
	}

	public final String getResult(){
		// Returns null whenever a report is pending, even if text was set.
		return (this.pending==null) ? this.text : null;
	}

	public final boolean isTypeOneOrFour(){
		return this.kind == 1 || this.kind == 4;
	}

	public final boolean isNotSkip(){
		return this != SKIP;
	}

	public final boolean isStop(){
		return this == STOP;
	}

	/**
	 * Call only after addGeneral or addParsed, because pending is used directly and is null until
	 * then.
	 */
	public final void emit(ConfigSource l, KeyValueStore options){
		this.pending.emit(l, options);
	}

	  static final class PendingReport  {
	final String message;
	final boolean parsed;
	final FontMetrics target;

	PendingReport(String message, FontMetrics target, boolean parsed){
		this.message=message;
		this.parsed=parsed;
		this.target=target;
	}

	
	public final void emit(ConfigSource l, KeyValueStore options){
		// Argument 0 is "parsed" or "general", chosen by how the report was added, and argument 1
		// is the message.
		String text=MessageFormat.format(ErrorMessages.REPORT_PATTERN, parsed ? "parsed" : "general", this.message);
		 NamedProperty args=new  NamedProperty(this.target, text, 3);
		// options is applied to the property before it is passed to l.
		args.accept(options);
		l.apply(args);
	}
	}
}
