package app.layout2;

import java.util.ArrayList;

import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.CharUtils;
import app.core.FontMapper;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringBuilders;

final class MarkdownWriter {
	
	private HtmlDocumentWriter context;
	private StyledBox source;
	private String listLabel;
	private StringBuilder output;
	private int labelStart;
	private int levelIndex;
	private LineBuffer lines;
	private String[] columnTexts;
	private boolean heading;
	private ElementNode listBegin;
	private boolean codeBlock;
	private int listIndex;
	private ArrayList<String> labels;
	private int quoteDepth;
	private String secondaryText;
	private ElementNode endRun;
	private ConflictResolver wordWriter;
	private MarkdownWriter previous;
	private HandlerRegistry validator;
	private Footnote listFormat;
	private int insertPos;

	MarkdownWriter(StyledBox source, HtmlDocumentWriter context) {
		lines = new LineBuffer();
		insertPos = -1;
		quoteDepth = -1;
		output = new StringBuilder();
		listIndex = -1;
		this.source = source;
		this.context = context;
		previous = context.getCurrentItem();
		wordWriter =  new ConflictResolver(lines, this.context.getDocument().getExporterValue());
		readRuns();
		if (canBeBulletLike()) {
			writeText(ControlChars.charVt, true);
		}
	}

	private boolean hasNumberLabel() {
		return this.getLabelText().length() > 0 && !StringUtils3.isBlank(this.getLabelText());
	}

	private boolean isFirstInList() {
		source.hasDefinedValue();
		int styleIndex = source.getProps().getSpacingBefore();
		return this.context.getDocument().getLists().resolveList(styleIndex).getOwnerScope().get(0).getKind() == 0;
	}

	private void wrapCode() {
		if (!this.hasEndRun() && !this.codeBlock) {
			lines.currentLine().insert(0, '`');
			lines.currentLine().append('`');
		}
	}

	private void writeTitleSpacer() {		
		isInUnsupportedNode();
		String s =	StringUtils2.format(" {0}", StringUtils2.repeat('#', getHeadingLevel()));
		if (StringUtils3.endsWith(lines.lineAt(getLabelIndex()),s)) {
			StringBuilders.appendIfNotNull(context.getCurrent(), s);
		}
	}

	private int countLabelSlots() {
		int i =getColumnCount() - getLabels().size();
		return Math.max(0,	!this.hasNumberLabel()? i + 1: i);
	}

	private void markLabelStart() {
		this.labelStart = output.length();
		StringBuilders.appendIfNotNull(output, getLabelText());
		if (insertPos == -1) {
			this.insertPos = labelStart;
		}
	}

	private void writeHeadingStart() {
		if (this.codeBlock) {
			this.writeCodeIndent();
			return;
		}
		if (this.isInUnsupportedNode()) {
			if (source.hasRootParent()) {
				this.writeHeadingTag(true);
				return;
			}
			if (this.hasMultipleLines()) {
				this.heading = true;
			}
			if (!this.heading) {
				writeHeadingMarker();
			}
		}
	}

	private void writeCodeIndent() {
		StringBuilders.appendRepeated(output, ' ', 4);
	}

	private void writeHeadingMarker() {
		StringBuilders.appendRepeated(output, '#', this.getHeadingLevel());
		output.append(' ');
	}

	private void writeCloseHeading() {

		if (this.source.hasRootParent()) {
			return;
		}
		StringBuilders.appendIfNotNull(context.getCurrent(), this.getSeparator());
		if (this.hasNumberLabel()) {
			for (int i = 0; i < this.getLabelText().length() - 1; i++) {
				output.setCharAt(labelStart + i, ' ');
			}
		}
		StringBuilders.appendObject(context.getCurrent(), output);
		StringBuilders.appendRepeated(context.getCurrent(),	EscapeUtil.setextHeadingChar(getEffectiveLevel()), lines.maxLength());
	}

	private void writeCodeClose() {
		if (source.hasRootParent()) {
			return;
		}
		StringBuilders.appendIfNotNull(context.getCurrent()	, this.getSeparator());
		StringBuilders.appendObject(context.getCurrent(), output);
		StringBuilders.appendIfNotNull(context.getCurrent(), "~~~");
	}

	private void writeFenceBlock() {
		if (this.source.hasRootParent()) {
			return;
		}
		StringBuilders.appendObject(context.getCurrent(), output);
		StringBuilders.appendIfNotNull(context.getCurrent(), "~~~");
		if (this.getSecondaryText().length() > 0) {
			context.getCurrent().append(' ');
		}
		StringBuilders.appendIfNotNull(context.getCurrent(), this.getSecondaryText());
		StringBuilders.appendIfNotNull(context.getCurrent(), this.getSeparator());
	}

	private void prepareLabel() {
		if (source.hasDefinedValue() && this.context.getDocument2().getMode() != 1) {
			this.fillColumns();
	
			if (previous != null) {
			if (previous.source.hasDefinedValue()) {
				this.insertIndent(previous.insertPos);
			}
			}
			markLabelStart();
		}
		 writeHeadingStart();
	}

	 private boolean isFenced() {
		 return hasEndRun() || codeBlock;
	 }
	
	 private boolean hasListFormat() {
		return listFormat != null;
	 }

	private int getColumnCount() {
		if (listIndex == -1) {
		listIndex =	(Integer) source.getPropertyOrDefault(1110, 0);
		}
		return listIndex;
	}

	private boolean hasMultipleLines() {
		return lines.size() > 2 || (lines.size() == 2	&& !StringUtils3.isBlank(lines.lineAt(0).toString()));
	}


	private void readRuns() {
		ElementNode style = source.getOrCreateStyle(0);
		while (style != null) {
			byte blockType = EscapeUtil.getBlockTypeCode(style);
			switch (blockType) {
			case 15:
				listBegin = style;
				break;
			case 16:
				heading = true;
				break;
			case 17:
			
				this.output.append('>');
		
				if (EscapeUtil.getBlockTypeCode(style.getNextStyle()) != 17) {
					this.output.append(' ');
				}
			
				quoteDepth++;				
				break;
			
				case 23:
					codeBlock = true;
					break;
		
				case 24:
					endRun = style;
					break;
				case 25:
				case 26:
					if (context.getDocument2().getMode() == 1) {
						break;
					}
			
					if (this.getLabels().size() == 0) {
						insertPos = output.length();
					}
				
					String s = formatNumberLabel(style.getParagraphProps());
					StringBuilders.appendIfNotNull(output, s);
					if (s.length() > 0) {
						Lists.addAndGetIndex(this.getLabels(), s);
					}
					if (levelIndex == 0) {
						Element element = style.getTarget();
						if (element != null) {
							int intValue = (Integer) style.getParagraphProps().getOrDefault(1110);
							levelIndex = 
								element.getOwnerScope().get(intValue).getLineSpacing();
						}
					}
					break;
				}
			
			
			style = style.getNextStyle();
		}
		
		if (countQuoteDivs() > 0) {
			quoteDepth = countQuoteDivs() - 1;
			StringBuilder builder = new StringBuilder(StringUtils2.repeat('>', countQuoteDivs())).append(' ');
			output.insert(0, builder.toString());
		}
		
		if (levelIndex == 0 && context.getDocument2().getMode() != 1) {
			ParagraphFormat group =	source.getLinkedGroup(false);
			if (group != null) {
			levelIndex = 	group.getLineSpacing();
			}
		}
		
		this.listFormat = context.getTableWriter().getList();
		if (context.getDocument2().getMode() != 1) {
			fillColumns();
		}
	

	}

	/**
	 * How many block quote divs (w:div with w:blockQuote) hold the paragraph: its own div (the
	 * paragraph's w:divId, property 1585) and the divs that one is nested in.
	 */
	private int countQuoteDivs() {
		Object divId = source.getProps().getAttribute(1585);
		if (divId == null) {
			return 0;
		}
		ShapeContainer3 divs = source.getDocument().getEventHub();
		int count = 0;
		StyleState div = divs.find((Integer) divId);
		while (div != null) {
			if (div.getOffset() == 1) {
				count++;
			}
			// A top-level div names parent 0; a div never names itself.
			div = div.getColorIndex() != 0 && div.getColorIndex() != div.getIndex() ? divs.find(div.getColorIndex()) : null;
		}
		return count;
	}

	private void insertIndent(int position) {
		source.hasDefinedValue();
		int count =	countLabelSlots();
		if (count <= 0) {
			return;
		}
		this.insertPos = position;
		for (int k = 0; k < count; k++) {
			if (getColumnTexts()[k] != null) {
				StringUtils3.isBlank(getColumnTexts()[k]);
			}
			
			String s;
			if (source.hasRootParent()) {
				s = "&emsp;";
			} else {
				s = getColumnTexts()[k];
			}
			this.output.insert(insertPos, s);
			labelStart += s.length();
		}
	}

	private String getSeparator() {
		return context.getDocument2().getLineSeparator();
	}

	private boolean isInUnsupportedNode() {
		return getHeadingLevel() > 0;
	}

	private boolean canMergeWithPrevious() {

		ContentNode4 container = this.source;
		if (container == null) {
			return false;
		}

		// A paragraph in the text of an inline shape (node type 18) continues the paragraph the
		// shape stands in.
		if (this.source.getParentNode() != null
				&& this.source.getParentNode().getNodeType() == 18) {
			return ((ChartPart) this.source.getParentNode()).isInline();
		}
	
		return false;
	}

private void fillColumns() {
	
		int count =	countLabelSlots();
		if (previous != null) {
			if (previous.source.hasDefinedValue()) {
				for (int k = 0; k < count; k++) {
				getColumnTexts()[k] =	this.previous.getColumnTexts()[k] == null ? "" : StringUtils2.repeat(' ',
							this.previous.getColumnTexts()[k].length());
				}
			}
		}
		for (int k = 0; k < getLabels().size(); k++) {
			String s = getLabels().get(k);
			getColumnTexts()[count + k] =s;
		}
		if (this.hasNumberLabel()) {
			getColumnTexts()[this.getColumnCount()] = this.getLabelText();
		}
			
	}

	private void writeFirstLineEscape(StringBuilder builder) {
		if (this.hasEndRun() || this.canMergeWithPrevious() || source.hasRootParent()) {
			return;
		}
	

		StringUtils3.trimLeading(builder);
		if (builder.length() == 0) {
			return;
		}
	
		if (this.classify(builder.toString()) != 13) {
			this.context.getCurrent().append('\\');
		}
	}

	private void flushBuffer(StringBuilder builder) {
		{
			if (StringUtils3.isBlank(builder.toString())) {
				String s;
				if (this.hasNumberLabel()) {
					StringBuilder o = this.output;
					s =o.substring(0,
							o.length() - this.getLabelText().length()
									+ 0);
				} else {
					s = this.output.toString();
				}
				StringBuilders.appendIfNotNull(context.getCurrent(),
						StringUtils2.trimTrailing(s));
				return;
			}
		}
		StringBuilders.appendObject(context.getCurrent(), this.output);
	}


	private byte classify(String s) {
		return this.validatorFor().findHandler(s, 0).getType();
	}

	private String formatNumberLabel(DocumentProperties cdrData) {
		return this.buildLabel( cdrData.getSpacingBefore(),
				cdrData.getDateCode());
	}

	private void writeHeadingTag(boolean opening) {
		isInUnsupportedNode();
		StringBuilders.appendIfNotNull(context.getCurrent(),
				StringUtils2.format(opening ? "<h{0}>" : "</h{0}>",
						getHeadingLevel()));
	}

	private boolean needsBreak(StringBuilder sbParamLine, int iParamLine) {

		if (hasListFormat() && (iParamLine != 0 || !this.isContinuation())) {
			return true;
		}
	
		
		if (iParamLine <= getLabelIndex()) {
			return false;
		}
		
		if (!source.hasDefinedValue()) {
			return false;
		}
		
		if (EscapeUtil.isOrderedListStart(sbParamLine)) {
			if (sbParamLine.charAt(0) == '1' && EscapeUtil.isListMarkerEnd(sbParamLine.charAt(1))) {
				return true;
			}
		} else if (EscapeUtil.isBulletListStart(sbParamLine)) {
			return true;
		}
		return false;
	}

	private String buildLabel(int styleIndex, int levelNumber) {
		String s = "";
		if (styleIndex == 0 || this.context.getDocument2().getMode() == 1) {
			{
				return "";
			}
		}
		Element element =	this.context.getDocument().getLists().resolveList(styleIndex);
		int bullet;
		if ( element.getOwnerScope().get(0).getKind() == 23) {
			bullet = 1;
		} else {
			bullet = 0;
		}
		if (source.hasRootParent() && bullet == 0) {
			
			return StringUtils2.format("{0} ", source.getListLabel().getLabelText());
		}
		ItemList10 levels = element.getOwnerScope();
		ParagraphFormat level;
		if (bullet != 0) {
			level =	 levels.get(0);
		} else {
			level = levels.get(levelNumber);
		}
		
		if (level.getListLabelValue().length() <= 0) {
			{
				return "";
			}
		}
		
		char charAt = level.getListLabelValue().charAt(level.getListLabelValue().length() - 1);
		int flankClass;
		if (bullet != 0) {
			flankClass = EscapeUtil.getLeftFlankClass(charAt);
		} else {
			flankClass = EscapeUtil.getRightFlankClass(charAt);
		}
		
		s =	StringUtils2.format("{0}{1} ",(bullet == 0 ? NumberFormatHelper.intToString(level.getLineSpacing()) : s), EscapeUtil.listMarkerChar(flankClass));
		
		return s;
	}

	private boolean canBeBulletLike() {

		if (this.previous == null) {
			return false;
		}

		
		if (this.hasListFormat()) {
			return false;
		}
	
		if (this.source.hasRootParent() || this.previous.source.hasRootParent()) {
			return false;
		}
		
		if (source.hasOnlyLeafTypes() || this.previous.source.hasOnlyLeafTypes()) {
			return false;
		}
	
		if (this.isInUnsupportedNode() || this.previous.isInUnsupportedNode()) {
			return false;
		}
		

		if (this.quoteDepth > this.previous.quoteDepth) {
			return false;
		}
		
		if (this.previous.canMergeWithPrevious()) {
			return false;
		}
	
		if (this.hasEndRun()) {
			return false;
		}
	
		if (this.previous.codeBlock) {
			return false;
		}
		
		if (this.previous.source.hasDefinedValue()) {
			if (this.canMergeWithPrevious()) {
				return false;
			}
			if (source.hasDefinedValue()) {
				if (this.isFirstInList() && this.previous.isFirstInList() 
						&& getRawLevel() > this.previous.getRawLevel() 
							&& levelIndex != 1) {
					return true;
				}
			if (	this.hasNumberLabel() || countLabelSlots() == 0) {
					return false;
				}
			}
		}
		
		return true;
	}

	private int getLabelIndex() {
		if (lines.size() <= 1) {
			return lines.size() - 1;
		}
		if (StringUtils3.isBlank(lines.lineAt(0).toString())) {
			return 1;
		}
		return 0;
	}

	private ArrayList<String> getLabels() {
		if (this.labels == null) {
			this.labels = new ArrayList<String>();
		}
		return this.labels;
	}

	private HandlerRegistry validatorFor() {
		if (validator == null) {
			validator = new HandlerRegistry();
		}
		return validator;
	}

	private int getEffectiveLevel() {
		if (heading) {
			return Math.min(
					Math.max(getHeadingLevel(), 1),
					2);
		}
	
		return 0;
	}

	private int getHeadingLevel() {
		if (this.listBegin != null) {
			return this.listBegin.getHeadingLevel();
		}
		return 0;
	}

	private String getLabelText() {
		if (listLabel == null) {
			String s;
			if (!source.getProps().containsKey(1120)) {
				int i = 0;
				for (ElementNode style = source.getOrCreateStyle(0); style != null; style = style.getNextStyle()) {
	
					if (!style.getParagraphProps().containsKey(1120)) {
						continue;
					}
				
					int level = style.getParagraphProps().getSpacingBefore();
	
					if (i == 0) {
						i = level;
					}
				
					if (level == 0 || StringUtils2.contains(style.getName(), "List", SequenceConstants.FIVE)) {
						listLabel = "";
						break;
					}
	
				}
			
				if (listLabel == null) {
					s = this.buildLabel(i, this.getColumnCount());
				} else {
					return listLabel;
				}
			} else {
				s =	formatNumberLabel(source.getProps());
			}
			listLabel = s;
		
		}
		if (listLabel.length() > 0 && StringUtils3.isBlank(listLabel)) {
			listLabel = "";
		}
		return listLabel;
	}

	private String getSecondaryText() {
	
		if (!this.hasEndRun()) {
			return "";
		}
		
		if (this.secondaryText == null) {
			String s = endRun.getName();
			int i = 10;
			if (10 < s.length()	&& s.charAt(10) == '.') {
				i = 11;
			}
			this.secondaryText =  s.substring(
					i, (s.length() - i)
							+ i);
		}
		return this.secondaryText;
	}

	private String[] getColumnTexts() {
		if (this.columnTexts == null) {
			this.columnTexts = new String[9];
		}
		return this.columnTexts;
	}

	private int getRawLevel() {
		int i = 0;
		while (i < this.getColumnTexts().length) {
			if (!StringUtils3.isBlank(this.getColumnTexts()[i])) {
				return i;
			}
			i++;
		}
		return -1;
	}

	private boolean isContinuation() {
		if (hasListFormat()) {
			return this.previous == null || listFormat != this.previous.listFormat;
		}
	
		return false;
	}

	private boolean hasEndRun() {
		return this.endRun != null;
	}

	final void writeText(String s, boolean escapeEmphasis) {
		int i;
		if (!StringUtils3.isNotEmpty(s)) {
			return;
		}
		if (s.charAt(0) == '`' && this.wordWriter.isFinalized()) {
			this.lines.currentLine().append(' ');
		}
	
		i = 0;
		while (i < s.length()) {
		
			char charAt = s.charAt(i);
			if (charAt != '\u000b') {
				if (charAt != '\f') {
					if (charAt != '.') {
						if (!CharUtils.isWhitespace(charAt)) {
							int length = this.lines.currentLine().length();
							int skipEscape = 1;
							if (length > 0 && StringUtils3.isBlank(this.lines.currentLine().toString()) && (!this.hasListFormat()|| this.lines.currentLine().length() > 1)) {
								this.wrapCode();
							}
							this.wordWriter.finishAll();
						
							if (escapeEmphasis) {
								if (this.isFenced() || this.wordWriter.isDone()) {
									skipEscape = 1;
								} else {
									skipEscape = 0;
								}
								if (skipEscape == 0 && EscapeUtil.isEmphasisChar(charAt)) {
									this.lines.currentLine().append('\\');
								}
							}
						}
					
						this.lines.currentLine().append(
								FontMapper.fromPrivateRange(charAt));
					} else {
					
						if (this.classify(this.lines.currentLine() + ".") == 26 
								&& !source.hasDefinedValue()) {
							this.lines.currentLine().append('\\');
						}
						this.wordWriter.finishAll();
						this.lines.currentLine().append('.');
					}
				} else if (this.context.getDocument2().isForcePageBreaks()) {
				
					StringBuilders.appendIfNotNull(this.lines.currentLine(),
							ControlChars.charFf);
				}
			} else {
				this.lines.advance();
			}
			i++;
		
		}
		
	}

	final void write() {
		if (lines.size() == 0) {
			StringBuilders.appendIfNotNull(lines.currentLine(), "");
		}
		this.prepareLabel();

		if (hasEndRun()) {
			this.writeFenceBlock();
		}
		writeLines();
		if (hasEndRun()) {
			writeCodeClose();
		}

		if (heading) {
			writeCloseHeading();
		}
	}

	final void writeAnnotation(TableNode node) {
		if (this.codeBlock || this.hasEndRun()) {
			return;
		}
		wordWriter.process(node);
	}

	final void writeNode(TextRun2 run) {
		writeAnnotation(run);
		if (run == null) {
			return;
		}
		String s = AbstractTextRenderer.getCaseAdjustedText(run);
		if (isContinuation() && run.isFieldRun() && StringUtils2.equalsNullSafe(s, context.getTableWriter().getList().getText())) {
			return;
		}
		writeText(s, true);
	}


	private void writeLines() {
		for (int i = 0; i < lines.size(); i++) {

			StringBuilder sb = lines.lineAt(i);

			flushBuffer(sb);

			if (needsBreak(sb, i)) {
				if (hasListFormat()) {
					StringBuilders.appendIfNotNull(context.getCurrent(), this.getSeparator());
				}
				StringBuilders.appendRepeated(this.context.getCurrent(), ' ',
						4);
			}

			if (output.length() == 0)

			{

				if (sb.length() > 0) {
					writeFirstLineEscape(sb);
				}

			}

			StringBuilders.appendObject(this.context.getCurrent(), sb);

			if (this.isInUnsupportedNode()) {
				if (this.source.hasRootParent()) {
					this.writeHeadingTag(false);
				} else if (!this.heading) {
					this.writeTitleSpacer();
				}
			}
			if (i < lines.size() - 1) {
				StringBuilders.appendIfNotNull(this.context.getCurrent(),source.hasRootParent() ? "<br>" : this.getSeparator());
			}
	

			if (this.hasNumberLabel() && i == this.getLabelIndex()) {
				for (int k = 0; k < this.getLabelText().length() - 1; k++) {
					output.setCharAt(labelStart + k, ' ');
				}
			}

		}
	}

}
