/*
 * Writes a ruby run as a w:ruby element: properties first, then w:rt from the pair's left text and
 * w:rubyBase from its right text. The preamble, each inner run and the closing annotation go to
 * the subclass hooks.
 */
package app.layout2;

import java.util.Iterator;

abstract class RubyWriter {
	private void writeRubyRuns(WriteContext context, RunList runs) {
		Iterator iterator = runs.iterator();

		while(iterator.hasNext()) {
			CacheKey run = (CacheKey)iterator.next();
			this.writeRubyText(new TextRun2(context.getDocument(), run.key, run.data));
		}

	}

	abstract void writeRubyPreamble(TextRunBase2 run);

	abstract void writeRubyText(TextRunBase2 run);

	abstract void writeAnnotation(RunSource props);

	protected final void writeRuby(WriteContext context, TextRunBase2 run) {
		// The run must carry a TextRunPair under key 885; a missing one fails at its first field
		// read.
		TextRunPair ruby = (TextRunPair)run.getRunProps().get(885);
		this.writeRubyPreamble(run);
		PropertyWriter writer = context.getWriter();
		writer.startElement("w:ruby");
		writer.startElement("w:rubyPr");
		writer.writeValIfNotBlank("w:rubyAlign", StyleValueNames.justificationName(ruby.startMark));
		writer.writeIntOrEmpty("w:hps", ruby.endMark);
		writer.writeIntOrEmpty("w:hpsRaise", ruby.maxMark);
		writer.writeIntOrEmpty("w:hpsBaseText", ruby.minMark);
		writer.writeValIfNotBlank("w:lid", context.usesAlternateCodes() ? LanguageCodes.toAlternateCode(ruby.flags) : LanguageCodes.toCode(ruby.flags));
		writer.endElement();
		writer.startElement("w:rt");
		this.writeRubyRuns(context, ruby.getLeftText());
		writer.endElement();
		writer.startElement("w:rubyBase");
		this.writeRubyRuns(context, ruby.getRightText());
		writer.endElement();
		// Four start calls are balanced by four end calls; writeAnnotation runs only after w:ruby
		// is closed.
		writer.endElement();
		this.writeAnnotation(run.getRunProps());
	}
}
