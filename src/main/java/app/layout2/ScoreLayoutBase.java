package app.layout2;

import app.core.ByteArrayKey;
import app.core.Casts;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.SequenceConstants;
import app.core.SparseArray;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class ScoreLayoutBase implements LayoutHost, ResourceRegistry, IndexProvider
{
	protected ScoreLayoutBase(DocumentNode2 styles, LoadOptions fonts, int docType, NumberingState numbering, ElementVisitor2 styleResolver, SectPrParser eventSink)
	{
		this.context = styles;
		this.currentNode = this.context;
		this.nodeSelector = new RangeMarkupBuilder(fonts, docType);
		this.host = fonts;
		this.unitMetrics = numbering;
		this.styleResolver = styleResolver;
		this.eventSink = eventSink;
		this.layoutInfo = new MovedContentTracker(fonts.getSource(), docType);
		this.docType = docType;
	}

	final void setLeftHand(boolean leftHand)
	{
		this.leftHand = leftHand;
	}

	abstract boolean hasStaffBreak();

	abstract boolean hasSystemBreak();

	abstract boolean isSplitSystem();

	abstract boolean hasPendingTitle();

	final void resetEventSink()
	{
		this.nodeSelector.processPending();
	}

	final void mergePendingPairs()
	{
		StyledBox currentBox = Casts.castTo(this.currentNode, StyledBox.class);
		if (currentBox == null)
		{
			return;
		}
		int num = 0;
		Node2 gBar = currentBox.findParentOfType(0);
		if (gBar == null)
		{
			return;
		}
		while (num < this.pairs.size())
		{
			Node2 p = this.pairs.get(num).getFirst();
			if (this.pairs.get(num).getSecond() == gBar && currentBox.canInsertChild(p))
			{
				currentBox.appendChild(p);
				this.pairs.remove(num);
			}
			else
			{
				num++;
			}
		}
	}

	final void mergePendingBars()
	{
		if (this.pendingBars.size() == 0)
		{
			return;
		}
		HeaderFooterBuilder bodyNode = Casts.castTo(this.currentNode, HeaderFooterBuilder.class);
		if (bodyNode == null)
		{
			return;
		}
		StyledBox section = bodyNode.getLastParagraph();
		// A leading pending box is merged into the existing section instead of being added.
		if (section != null && this.pendingBars.get(0).getNodeType() == 8)
		{
			StyledBox subBody = (StyledBox) this.pendingBars.get(0);
			while (subBody.hasChildNodes())
			{
				section.appendChild(subBody.getFirstChild());
			}
			subBody.getProps().copyAllInto(section.getProps());
			subBody.getStyleProps().copyAllInto(section.getStyleProps());
			this.pendingBars.remove(0);
		}
		for (Node2 t : this.pendingBars)
		{
			bodyNode.appendChild(t);
		}
		this.pendingBars.clear();
	}

	@Override
	@Deprecated
	public abstract void clear();

	abstract Footnote createFontMetrics(int offset, int metricsType);

	abstract Comment createSlotNode(int kind);

	final void flushPendingNodes()
	{
		if (this.pendingNodes.size() == 0)
		{
			return;
		}
		this.appendPendingMeasure((StyledBox) (this.currentNode.getNodeType() == 8 ? this.currentNode : this.currentNode.getChild(8, -1, false)));
	}

	final void finishLayout(boolean copyStyles)
	{
		// The body's own w:sectPr: the last section's settings, given to it when the body ends.
		this.eventSink.readSection(this, this.fontA);
		if (copyStyles)
		{
			this.finished = true;
		}
	}

	/**
	 * Whether the document is read from DOCX (source 9): its form fields bring their settings as
	 * w:ffData elements, and w:fldData holds the binary data of the field itself. WordML (13)
	 * keeps the form field settings base64-encoded in w:fldData.
	 */
	final boolean hasBinaryData()
	{
		return this.docType == 9;
	}

	final NumberingState getUnitMetrics()
	{
		return this.unitMetrics;
	}

	final void replaceCurrentNode(ContentNode4 node)
	{
		this.currentNode.appendChild(node);
		this.currentNode = node;
	}

	final void setCurrentNode(ContentNode4 node)
	{
		this.currentNode = node;
	}

	final void setRenderState(NamedValueRef state)
	{
		this.renderState = state;
	}

	final NamedValueRef getRenderState()
	{
		return this.renderState;
	}

	final void applyDefaultFont(PropertySet4 props, int fontSlot)
	{
		int fontSetting;
		int defaultTypeName;
		if (fontSlot != 1)
		{
			if (fontSlot != 3)
			{
				throw new IllegalArgumentException(null + "\r\nParameter name: type\r\nParameter value: " + fontSlot);
			}
			fontSetting = 4005;
			defaultTypeName = 105;
		}
		else
		{
			fontSetting = 1000;
			defaultTypeName = 0;
		}
		if (!props.hasKey(fontSetting))
		{
			ElementNode defaultStyle = this.frameStyles.get(fontSlot);
			if (defaultStyle != null && defaultStyle.getStyleType() != defaultTypeName)
			{
				props.setValue(fontSetting, defaultStyle.getStyleId());
			}
		}
	}

	final void linkAlternateNotes(TextRun2 note)
	{
		for (int num : ScoreLayoutBase.ATTRIBUTE_IDS)
		{
			StyleCollection documentStyles = note.getDocument().getAttachments();
			if (!note.getRunPr().hasKey(num))
			{
				StyledBox parentPara = note.getCharStyle();
				if (parentPara != null)
				{
					ElementNode parentStyle = documentStyles.findStyleByStyleId(parentPara.getProps().getCellOffset(), false);
					if (parentStyle != null && parentStyle.getProperty(num, false) != null)
					{
						DocumentContext3 paraContext = (DocumentContext3) parentPara.getAncestorOfType(5);
						ElementNode runParentStyle;
						if (paraContext != null && ScoreLayoutBase.getTableStyleIndex(paraContext) != 11)
						{
							this.rangeIds.add(parentStyle.getStyleId());
							runParentStyle = documentStyles.findStyleByStyleId(note.getRunPr().getStyleId(), false);
							if (runParentStyle == null || runParentStyle.getProperty(num, false) == null)
							{
								continue;
							}
						}
						else
						{
							runParentStyle = documentStyles.findStyleByStyleId(note.getRunPr().getStyleId(), false);
							if (runParentStyle == null || runParentStyle.getProperty(num, false) == null)
							{
								continue;
							}
							this.rangeIds.add(parentStyle.getStyleId());
						}
						this.rangeIds.add(runParentStyle.getStyleId());
					}
				}
			}
		}
	}

	private static void clearFlagsOnNode(ElementNode n, int id)
	{
		BoolExpr oFlags = (BoolExpr) n.getRunProps().getValue(id);
		if (oFlags == BoolExpr.TRUE || oFlags == BoolExpr.FALSE)
		{
			BoolExpr oSetting = (BoolExpr) n.getEntry2(id);
			n.getRunProps().setValue(id, (oFlags == oSetting) ? BoolExpr.NULL_VALUE : BoolExpr.NULL_FLAGGED);
		}
	}

	protected final void clearFlagsOnAllNodes()
	{
		for (int flag : ScoreLayoutBase.ATTRIBUTE_IDS)
		{
			for (Integer id : this.rangeIds)
			{
				int styleId = id;
				ElementNode gcNode = this.getStyles().getAttachments().findStyleByStyleId(styleId, false);
				ScoreLayoutBase.clearFlagsOnNode(gcNode, flag);
				ElementNode baseStyle = gcNode.getBaseStyle();
				if (baseStyle != null)
				{
					ScoreLayoutBase.clearFlagsOnNode(baseStyle, flag);
				}
			}
		}
	}

	private void applyGroupedSlot(SparseArray<ShapeBase> voices, int groupIndex)
	{
		if (this.fixedSlots.size() > groupIndex)
		{
			TextboxLinkManager.linkShape(this.fixedSlots.get(groupIndex), voices, this.getStyles());
		}
	}

	final void pushContext(ContentNode4 node)
	{
		this.flushPendingNodes();
		ContentNode4 oldCurrent = this.currentNode;
		this.currentNode = node;
		this.styleResolver.exit(this);
		this.flushPendingNodes();
		this.currentNode = oldCurrent;
	}

	final void handleNodeEvent(Section2 style, Node2 container)
	{
		if (style.getSectionType() == 1)
		{
			this.closeNode(style.getNodeType());
		}
		this.nodeSelector.closeNode(style, container);
		if (style.getSectionType() != 1)
		{
			this.collectPendingFor(style);
		}
	}

	private void collectPendingFor(Section2 style)
	{
		ArrayList pending = new ArrayList<>();
		for (int i = 0; i < this.pendingNodes.size(); i++)
		{
			Node2 p = this.pendingNodes.get(i);
			ModeMarker marker = Casts.castTo(p, ModeMarker.class);
			if (marker != null && marker.getMode() == 0)
			{
				Lists.addAndGetIndex(pending, p);
			}
		}
		if (pending.size() != 0)
		{
			ContentNode4 gkParent = this.findLastContainer(style);
			if (gkParent != null)
			{
				for (Node2 p : (ArrayList<Node2>) pending)
				{
					gkParent.appendChild(p);
					this.pendingNodes.remove(p);
				}
			}
		}
	}

	private ContentNode4 findLastContainer(Sized target)
	{
		ArrayList<Node2> nodes = this.nodeSelector.commonRange(target);
		ContentNode4 gkParent = null;
		for (int j = nodes.size() - 1; j >= 0; j--)
		{
			if (nodes.get(j).isComposite())
			{
				gkParent = (ContentNode4) nodes.get(j);
				while (gkParent != null && gkParent.getNodeType() != 8)
				{
					gkParent = gkParent.getParentNode();
				}
				break;
			}
		}
		return gkParent;
	}

	private boolean tryAttachToRangeStart(Node2 node)
	{
		ModeMarker marker = Casts.castTo(node, ModeMarker.class);
		if (marker != null && marker.getMode() == 1 && !this.nodeSelector.hasPending() && this.currentNode.getLastChild() != null && this.currentNode.getLastChild() == this.nodeSelector.currentRange())
		{
			ContentNode4 container = this.findLastContainer(this.nodeSelector.currentNode());
			if (container != null)
			{
				container.appendChild(node);
				marker.setMode(2);
				return true;
			}
		}
		return false;
	}

	private void applyKeepTogether(Node2 node)
	{
		ModeMarker marker = Casts.castTo(node, ModeMarker.class);
		if (marker != null && this.nodeSelector.hasPending())
		{
			marker.setMode(2);
		}
	}

	private void createPageStyle(int index)
	{
		Element section = new Element(this.getStyles(), index);
		if (this.pageStyle == null)
		{
			int id = this.getStyles().getNodeMap().nextFormatId();
			this.pageStyle = new StyleNode3(this.getStyles(), id, 2, id);
			this.getStyles().getNodeMap().addFormat(this.pageStyle);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(0), "\0.", 36, 720);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(1), "\u0001.", 72, 1440);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(2), "\u0002.", 108, 2160);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(3), "\u0003.", 144, 2880);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(4), "\u0004.", 180, 3600);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(5), "\u0005.", 216, 4320);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(6), "\u0006.", 252, 5040);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(7), "\u0007.", 288, 5760);
			ScoreLayoutBase.setupPageHeader(this.pageStyle.getChildren().get(8), "\b.", 324, 6480);
		}
		else
		{
			ScoreLayoutBase.fillPageBlocks(section);
		}
		section.setRank(this.pageStyle.getPosition());
		this.getStyles().getNodeMap().addList(section);
	}

	private static void fillPageBlocks(Element page)
	{
		for (int i = 0; i < 9; i++)
		{
			ListFormat2 format = new ListFormat2(page.getOwner(), i);
			format.hasBold = true;
			page.getItemSet().add(format);
		}
	}

	private static void setupPageHeader(ParagraphFormat pageType, String text, int headerHeight, int paraAfter)
	{
		pageType.setKind(0);
		pageType.setName(text);
		TabList tabStops = new TabList();
		tabStops.add(new TabStop(headerHeight * 20, 6, 0));
		pageType.getSpacing().setTabs(tabStops);
		pageType.getSpacing().setBorderA(paraAfter);
		pageType.getSpacing().setBorderB(-720);
	}

	final void addEventNode(Section2 container)
	{
		if (container.getSectionType() == 1)
		{
			this.replaceCurrentNode(container);
		}
		this.nodeSelector.addPending(container);
	}

	final void removeNode(Node2 container)
	{
		this.nodeSelector.flushPending(container);
	}

	final void resetToStaffStart()
	{
		this.closeNode(3);
		this.closeNode(2);
		this.replaceCurrentNode(new FieldResult(this.getStyles()));
		this.replaceCurrentNode(new HeaderFooterBuilder(this.getStyles()));
	}

	final void adjustTable(DocumentContext3 table)
	{
		if (this.getStyles().getAttachments().containsIdentifier(105))
		{
			return;
		}
		if (ScoreLayoutBase.getTableStyleIndex(table) == 11)
		{
			Iterator<LayoutNode> iterator = table.getRows().iterator();
			while (iterator.hasNext())
			{
				PropertySet4 fieldOptions = iterator.next().getData();
				fieldOptions.setIfChanged(4020, 10);
				fieldOptions.setIfChanged(4320, 10);
				fieldOptions.setIfChanged(4300, 0);
				fieldOptions.setIfChanged(4310, 0);
			}
		}
		Document docProp = Casts.castTo(this.getStyles(), Document.class);
		if (docProp == null || docProp.getCompatibilityOptions().getCompatMode() >= 15)
		{
			return;
		}
		if (table.getFirstRow() == null || table.getFirstRow().getFirstCell() == null)
		{
			return;
		}
		ScoreLayoutBase.applyCellPaddingIndent(table);
	}

	/**
	 * The istd of the table's style, as its first row carries it (4005); 11, the Normal Table
	 * style, for a table without rows.
	 */
	private static int getTableStyleIndex(DocumentContext3 table)
	{
		LayoutNode first = table.getFirstRow();
		return first != null ? first.getData().getStyleIndex() : 11;
	}

	private static void applyCellPaddingIndent(DocumentContext3 table)
	{
		PropertyElement firstCell = table.getFirstRow().getFirstCell();
		if (firstCell == null)
		{
			return;
		}
		ParseContext rowData = table.getFirstRow().getData();
		StyleCollection data = table.getDocument().getAttachments();
		ElementNode foundStyle = data.findStyleByStyleId(rowData.getStyleIndex(), false);
		ElementNode oldParaStyle = foundStyle != null && foundStyle.getStyleType() == 1 ? foundStyle : null;
		// The value 3090 is only applied when neither the context nor its style sets one.
		boolean hasOwnIndent = rowData.getValue(4340) != null || (oldParaStyle != null && NodeUtils.hasAncestorFlag(firstCell.getDocument(), rowData));
		if (!hasOwnIndent && !data.containsIdentifier(105))
		{
			int leftPadding = (Integer) firstCell.getRaw(3090);
			if (leftPadding > 0)
			{
				// The table indent (4340, twips) of every row takes the first cell's left padding.
				for (LayoutNode row : table.getRows())
				{
					row.getData().setIndent(leftPadding);
				}
			}
			if (oldParaStyle == null && rowData.getStyleIndex() <= 14 && data.findStyleByStyleId(rowData.getStyleIndex(), false) != null)
			{
				data.removeStyle(table.getTableStyle());
			}
		}
	}

	final void addPairedNode(Node2 first, Node2 second)
	{
		if (second == null)
		{
			second = this.currentNode;
		}
		if (!NodeUtils2.isContentType(second.getNodeType()))
		{
			second = second.findParentOfType(0);
		}
		MeasurePair pair = new MeasurePair(first, second);
		Lists.addAndGetIndex(this.pairs, pair);
	}

	final void flushPendingMeasures(ContentNode4 node)
	{
		if (node != null && this.pendingMeasures.size() != 0 && (node.getNodeType() == 6 || node.getNodeType() == 7))
		{
			PropertyElement target;
			if (node.getNodeType() == 7)
			{
				target = (PropertyElement) node;
			}
			else
			{
				target = new PropertyElement(node.getDocument());
			}
			for (StyledBox measure : this.pendingMeasures)
			{
				target.appendChild(measure);
			}
			if (target.getParentNode() == null)
			{
				node.appendChild(target);
			}
			this.pendingMeasures.clear();
		}
	}

	final void addPendingMeasure(StyledBox measure)
	{
		Lists.addAndGetIndex(this.pendingMeasures, measure);
	}

	final void postLayoutEvent(int severity, int code, String message)
	{
		if (this.host.getSource() != null)
		{
			this.host.getSource().handle(new FormatMapper(severity, code, message));
		}
	}

	/**
	 * An element of a kind the reader does not handle: it is reported as unexpected (as the
	 * readers report unexpected tags) and nothing is added for it.
	 */
	final void handleUnknownElement(String name)
	{
		this.postLayoutEvent(16777216, 13, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", name));
	}

	private void appendPendingMeasure(StyledBox lastMeasure)
	{
		if (lastMeasure == null)
		{
			lastMeasure = new StyledBox(this.getStyles());
			this.currentNode.appendChild(lastMeasure);
		}
		for (Node2 node : this.pendingNodes)
		{
			this.applyKeepTogether(node);
			lastMeasure.appendChild(node);
		}
		this.pendingNodes.clear();
	}

	/**
	 * Puts node into parent before target, or after it; after the last child (appendNode) is an
	 * append.
	 */
	private void linkNode(ContentNode4 parent, Node2 node, Node2 target, boolean before)
	{
		if (before)
		{
			parent.insertBefore(node, target);
		}
		else
		{
			if (target == parent.getLastChild())
			{
				parent.appendChild(node);
			}
			else
			{
				parent.insertAfter(node, target);
			}
		}
		TextRunBase2 yieldNode = Casts.castTo(node, TextRunBase2.class);
		if (yieldNode != null)
		{
			RunSource runProps = yieldNode.getRunPr();
			this.layoutInfo.writeMovedMarkers(runProps, node);
		}
	}

	/**
	 * Links node in before target: a separator before the field end, a header or footer before the
	 * body of its section, a bookmark moved out in front of a field.
	 */
	final void appendLinkedNode(ContentNode4 parent, Node2 node, Node2 target)
	{
		this.linkNode(parent, node, target, true);
	}

	/**
	 * Links node in after target (appendNode passes the last child): the nodes of a field built
	 * around existing content follow one another.
	 */
	final void insertNode(ContentNode4 parent, Node2 node, Node2 target)
	{
		this.linkNode(parent, node, target, false);
	}

	final NodeMoveTracker getStyleSelector()
	{
		return this.nodeSelector.getRangeSet();
	}

	final void appendNode(Node2 node)
	{
		ContentNode4 parent = this.currentNode;
		this.insertNode(parent, node, parent.getLastChild());
	}

	final void addContentNode(Node2 node)
	{
		if (this.currentNode.canInsertChild(node))
		{
			this.appendNode(node);
			if (node.getRenderType() != 6)
			{
				// Not inline here: it waits, like a node that cannot be inserted, for the next paragraph.
				this.removeNode(node);
				Lists.addAndGetIndex(this.pendingNodes, node);
				return;
			}
		}
		else if (!this.tryAttachToRangeStart(node))
		{
			Lists.addAndGetIndex(this.pendingNodes, node);
		}
	}

	final void addBar(Node2 node)
	{
		Lists.addAndGetIndex(this.pendingBars, node);
	}

	final LoadOptions getHost()
	{
		return this.host;
	}

	final ContentNode4 getCurrentNode()
	{
		return this.currentNode;
	}

	final void closeNode(int nodeType)
	{
		if (this.currentNode.getNodeType() != nodeType)
		{
			throw new IllegalStateException(StringUtils2.format("End of node is out of sync. Expected {0} but got {1}.", Integer.valueOf(nodeType), Integer.valueOf(this.currentNode.getNodeType())));
		}
		if (this.currentNode.getNodeType() == 3 && (this.pairs.size() > 0 || this.pendingNodes.size() > 0))
		{
			this.closeEmptyBar((HeaderFooterBuilder) this.currentNode);
		}
		this.currentNode = this.currentNode.getParentNode();
	}

	final void closeEmptyBar(HeaderFooterBuilder bar)
	{
		if (bar.getLastChild() instanceof StyledBox)
		{
			return;
		}
		this.replaceCurrentNode(new StyledBox(bar.getDocument()));
		this.mergePendingPairs();
		this.flushPendingNodes();
		this.closeNode(8);
	}

	final void mergeFieldContainer(FieldResult field, ContentBlock part)
	{
		if (field.getHeadersFooters().findById(part.getStyleValue()) == null)
		{
			this.appendLinkedNode(field, part, field.getLastChild());
			return;
		}
		ContentBlock existing = field.getHeadersFooters().findById(part.getStyleValue());
		StyledBox box = new StyledBox(existing.getDocument());
		box.getProps().put(1000, field.getDocument().getAttachments().findStyleByIdentifier(0, true).getStyleId());
		existing.insertAfter(box, existing.getFirstChild());
		while (part.hasChildNodes())
		{
			existing.insertAfter(part.getLastChild(), existing.getFirstChild());
		}
	}

	final void setTitle(String value)
	{
		this.postLayoutEvent(16777216, 14, value);
	}

	private static void reindexList(ArrayList<ShapeBase> voices)
	{
		if (voices.size() == 0)
		{
			return;
		}
		NodeComparator.sortNodes(voices);
		for (int index = 0; index < voices.size(); index++)
		{
			voices.get(index).setZsValue(index);
		}
	}

	@Override
	@Deprecated
	public DocumentNode2 getStyles()
	{
		return this.context;
	}

	public final TextEncoding getLayoutListener()
	{
		return this.layoutListener;
	}

	public final void setLayoutListener(TextEncoding value)
	{
		this.layoutListener = value;
	}

	@Override
	public final boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public final void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	final boolean isFinished()
	{
		return this.finished;
	}

	@Override
	@Deprecated
	public final void put(ShapeBase voice)
	{
		Lists.addAndGetIndex(this.leftHand ? this.leftPending : this.rightPending, voice);
	}

	@Override
	public final void putNamedVoice(String voiceName, ShapeBase voice)
	{
		this.namedVoices.put(voiceName, voice);
		Lists.addAndGetIndex(this.orderedVoices, voice);
	}

	@Override
	public final FontFaceParser getPicture(String id)
	{
		if (StringUtils3.isNotEmpty(id) && id.startsWith("#"))
		{
			id = id.substring(1);
		}
		if (StringUtils3.isNotEmpty(id) && this.namedResources.containsKey(id))
		{
			return this.namedResources.get(id);
		}
		return null;
	}

	@Override
	public final void putPicture(String id, FontFaceParser tuple)
	{
		if (StringUtils3.isNotEmpty(id))
		{
			this.namedResources.put(id, tuple);
		}
	}

	@Override
	public final ShapeBase findNamedVoice(String voiceName)
	{
		return MapUtils.mapGetOrNull(this.namedVoices, voiceName);
	}

	@Override
	@Deprecated
	public final int computeIndex(Object key, int defaultValue)
	{
		return this.intProperties.getOrDefault(key, defaultValue).intValue();
	}

	@Deprecated
	public final void registerIndex(Object key, int value)
	{
		this.intProperties.put(key, value);
	}

	@Override
	@Deprecated
	public abstract String resolveName(String sourceName);

	final void registerShape(ShapeBase voice)
	{
		if (voice == null)
		{
			return;
		}
		// Only word-processing DrawingML shapes (object type 8 of the canvas snapshot) take part.
		if (voice.getCanvasSnapshot() == null || voice.getCanvasSnapshot().getObjectType() != 8)
		{
			return;
		}
		ChartPart options = (ChartPart) voice;
		if (options.getTextbox() != null && voice.getTempDepthValue() == 0)
		{
			HashMap<Integer, ChartPart> slots = this.fixedSlots;
			slots.put(slots.size(), options);
		}
		if (voice.getDepthValue() > 0)
		{
			this.voiceSlots.put(voice.getDepthValue(), voice);
		}
		if (voice.getTempDepthValue() > 0)
		{
			if (!this.groupedSlots.containsKey(voice.getTempDepthValue()))
			{
				this.groupedSlots.put(voice.getTempDepthValue(), new SparseArray<>());
			}
			MapUtils.mapGetOrNull(this.groupedSlots, voice.getTempDepthValue()).put(voice.getTempIndexValue(), voice);
		}
	}

	protected final void layoutGroupedSlots()
	{
		TextboxLinkManager.relinkAll(this.voiceSlots, this.groupedSlots);
		for (SparseArray<ShapeBase> group : this.groupedSlots.values())
		{
			int depth = ((ChartPart) group.valueAt(0)).getTempDepthValue();
			if (this.voiceSlots.get(depth) == null)
			{
				this.applyGroupedSlot(group, depth);
			}
		}
	}

	protected final void applyInstrumentIds()
	{
		if (StringUtils3.isNotEmpty(this.titleName))
		{
			int instrumentId = this.computeIndex(this.titleName, -1);
			if (instrumentId >= 0)
			{
				this.getStyles().getRangeSet().clickAndTypeStyle = instrumentId;
			}
		}
		if (StringUtils3.isNotEmpty(this.subtitleName))
		{
			int instrumentId = this.computeIndex(this.subtitleName, -1);
			if (instrumentId >= 0)
			{
				this.getStyles().getRangeSet().optionMask = instrumentId;
			}
		}
	}

	protected final void applyVoiceLinks()
	{
		for (Map.Entry<String, TextSegment> entry : this.staffFonts.entrySet())
		{
			String voiceName = entry.getKey();
			ShapeBase voice = MapUtils.mapGetOrNull(this.namedVoices, voiceName.substring(1));
			if (voice != null)
			{
				TextSegment segment = entry.getValue();
				ShapeBase firstVoice = MapUtils.mapGetOrNull(this.namedVoices, segment.text.substring(1));
				if (firstVoice != null)
				{
					segment.startIndex = firstVoice.getShapeId();
				}
				ShapeBase secondVoice = MapUtils.mapGetOrNull(this.namedVoices, segment.style.substring(1));
				if (secondVoice != null)
				{
					segment.endIndex = secondVoice.getShapeId();
				}
				voice.getPropertyTable().setValue(4156, entry.getValue());
			}
		}
	}

	protected final void fixVoiceReferences()
	{
		UniqueSet usedVoices = new UniqueSet<>();
		for (ShapeBase voice : this.orderedVoices)
		{
			String refId = (String) voice.getPropertyTable().get(142);
			if (StringUtils3.isNotEmpty(refId))
			{
				if (!StringUtils2.equalsNullSafe(voice.getName(), refId))
				{
					ShapeBase refVoice = MapUtils.mapGetOrNull(this.namedVoices, refId);
					if (refVoice != null && !usedVoices.contains(refVoice.getShapeId()))
					{
						voice.setProperty(138, refVoice.getShapeId());
						if (voice.getShapeId() != refVoice.getShapeId())
						{
							usedVoices.add(refVoice.getShapeId());
						}
					}
				}
			}
		}
	}

	protected final void reindexVoices()
	{
		ScoreLayoutBase.reindexList(this.leftPending);
		ScoreLayoutBase.reindexList(this.rightPending);
	}

	protected final void createInitialBars()
	{
		for (int i = 0; i < this.integerIds.size(); i++)
		{
			int barStyle = this.integerIds.get(i).intValue();
			if (this.getStyles().getNodeMap().findListById(barStyle) == null)
			{
				this.createPageStyle(barStyle);
			}
		}
	}

	// Returns an equal array already seen before, so equal contents share one instance.
	final byte[] internBytes(byte[] bytes)
	{
		ByteArrayKey key = new ByteArrayKey(bytes);
		byte[] cached = MapUtils.mapGetOrNull(this.byteCache, key);
		if (cached == null)
		{
			MapUtil.add(this.byteCache, key, bytes);
		}
		else
		{
			bytes = cached;
		}
		return bytes;
	}

	final Map<Integer, StyleNode3> getPageStyles()
	{
		return this.pageStyles;
	}

	final Map<Integer, String> getStringProperties()
	{
		return this.stringProperties;
	}

	final IntKeyDictionary<ElementNode> getFrameStyles()
	{
		return this.frameStyles;
	}

	final ColumnInfo getSecondaryFonts()
	{
		return this.secondaryFonts;
	}

	/** True once the body's own w:sectPr has been read (SectionPropsParser). */
	final boolean isPendingFlag()
	{
		return this.pendingFlag;
	}

	final void setPendingFlag(boolean value)
	{
		this.pendingFlag = value;
	}

	/** Same as {@link #getReader()}. */
	@Override
	@Deprecated
	public final ElementReader getFonts()
	{
		return getReader();
	}

	/**
	 * The reader of the part being imported.
	 */
	abstract ElementReader getReader();

	private static int[] ATTRIBUTE_IDS = new int[]
	{
		60,
		120,
		80,
		130,
		70,
		260
	};

	private DocumentNode2 context;

	private ContentNode4 currentNode;

	private RangeMarkupBuilder nodeSelector;

	private LoadOptions host;

	private NumberingState unitMetrics;

	private ElementVisitor2 styleResolver;

	private SectPrParser eventSink;

	private boolean pendingFlag;

	private boolean enabled;

	private boolean finished;

	private TextEncoding layoutListener;

	private StyleNode3 pageStyle;

	private NamedValueRef renderState;

	String titleName;

	String subtitleName;

	private boolean leftHand;

	ArrayList<Integer> integerIds = new ArrayList<>();

	ArrayList<DocumentContext3> notes = new ArrayList<>();

	HashMap<String, TextSegment> staffFonts = new HashMap<>();

	ColumnInfo fontA = new ColumnInfo();

	DocumentProperties fontB = new DocumentProperties();

	ParseContext fontC = new ParseContext();

	RunSource fontD = new RunSource();

	private UniqueSet<Integer> rangeIds = new UniqueSet<>();

	private ArrayList<Node2> pendingNodes = new ArrayList<>();

	private ArrayList<MeasurePair> pairs = new ArrayList<>();

	private ArrayList<Node2> pendingBars = new ArrayList<>();

	private ArrayList<StyledBox> pendingMeasures = new ArrayList<>();

	private ArrayList<ShapeBase> leftPending = new ArrayList<>();

	private ArrayList<ShapeBase> rightPending = new ArrayList<>();

	private HashMap<String, ShapeBase> namedVoices = new HashMap<>();

	private ArrayList<ShapeBase> orderedVoices = new ArrayList<>();

	private IntKeyDictionary<ShapeBase> voiceSlots = new IntKeyDictionary<>();

	private HashMap<Integer, SparseArray<ShapeBase>> groupedSlots = new HashMap<>();

	private HashMap<Integer, ChartPart> fixedSlots = new HashMap<>();

	private HashMap<Object, Integer> intProperties = new HashMap<>();

	private HashMap<Integer, String> stringProperties = new HashMap<>();

	private HashMap<Integer, StyleNode3> pageStyles = new HashMap<>();

	private HashMap<ByteArrayKey, byte[]> byteCache = new HashMap<>();

	private HashMap<String, FontFaceParser> namedResources = new HashMap<>();

	private ColumnInfo secondaryFonts = new ColumnInfo();

	private IntKeyDictionary<ElementNode> frameStyles = new IntKeyDictionary<>(4);

	MovedContentTracker layoutInfo;

	/** The format read, as a warning source: 9 DOCX, 13 WordML. */
	private int docType;

	private static final class MeasurePair
	{
		MeasurePair(Node2 first, Node2 second)
		{
			this.first = first;
			this.second = second;
		}

		final Node2 getSecond()
		{
			return this.second;
		}

		final Node2 getFirst()
		{
			return this.first;
		}

		private Node2 first;

		private Node2 second;
	}
}
