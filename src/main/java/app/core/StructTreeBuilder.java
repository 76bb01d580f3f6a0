/*
 * Walks a document tree as a visitor and builds its PDF structure tree. A stack holds the open
 * path of structure elements. Each begin-style callback creates an element, adds it as a child of
 * the element on top and pushes it, and each matching end callback pops it, so the two must
 * balance. Marked content and links found along the way are recorded on the document's structure
 * tree, and after the walk buildTree turns those records into the parent tree.
 */
package app.core;

/*
 * 정보 저장 요소에 대한 노드를 방문하고 구조 트리를 빌드하는 클래스입니다.
 * */
final class StructTreeBuilder extends TreeVisitor
{
	// region Fields
	private StructTreeRootWriter root;
	/**
	 * The bottom of the stack is the root pushed by startTree, and currentElement reads the top.
	 */
	private ReverseStack<StructureElement> stack;
	/**
	 * Collects the elements made by pushNamedElement; buildTree hands this to the root as its ID
	 * tree.
	 */
	private NameTree parentTree;
	private PdfDocument document;
	// endregion

	// region Public Constructors
	public StructTreeBuilder(PdfDocument document)
	{
		this.stack = new ReverseStack<StructureElement>();
		this.parentTree = new NameTree();
		this.document = document;
	}
	// endregion

	// region Private Methods
	private void startTree(Position document)
	{
		root = new StructTreeRootWriter(this.document);
		stack.push(root);
		// accept drives the callbacks below. The root must already be on the stack so the first
		// pushed element has a parent.
		document.accept(this);
	}
	private static String structTypeName(IndexNode node)
	{
		// Indexes 0 to 5 become heading roles 1 to 6; for example, index 2 gives heading 3. Index
		// 6 and above become a paragraph.
		if (node.getIndex() >= 6)
		{
			return "/P";
		}
		return StructRoleNames.headingRole(node.getIndex() + 1);
	}
	private void pushElement(ObjectRef element)
	{
		// The new element is attached to the current top before it is pushed, so it becomes a
		// child of the enclosing element.
		currentElement().addObjectRef(element);
		stack.push(element);
	}
	private void pushTextElement(TableCellNode textNode)
	{
		pushElement(new TableStructureTag(document, textNode));
	}
	private void pushReference(NodeWithIndex reference)
	{
		pushElement(new ListNumberingAttr(document, reference.getIndex()));
	}
	private void pushMarkedContent(NamedRef reference)
	{
		pushElement(new FieldStart(document, StructRoleNames.figureRole(reference), reference.getName(), reference.getContext()));
	}
	private void pushNamedElement(String element)
	{
		ObjectRef item = pushNamedStructure(element, "");
		parentTree.add(item);
	}
	private void attachPage(ObjectRef e, IndexedElement link)
	{
		// A negative index means there is no page stream. A missing stream is also skipped, which
		// leaves the element without a page.
		if (link.getIndex() >= 0)
		{
			NamedHandler pageInfo = document.getStructureTree().getStream(link.getIndex());
			if (pageInfo != null)
			{
				e.setPage(pageInfo.getParent(), pageInfo.getName());
				// The stream keeps the element as its handler, and buildParentTree reads it back
				// later.
				pageInfo.setHandler(e);
			}
		}
	}
	private void popElement()
	{
		stack.pop();
	}
	private StructureElement currentElement()
	{
		return stack.peek();
	}
	private NumberTree buildParentTree()
	{
		NumberTree parentTree = new NumberTree(document);
		parentTree.setLimit(document.getStructureTree().getIdCount());
		for (ElementCollector tags : document.getStructureTree().getReferences())
		{
			ObjectDict linkDictionary = new ObjectDict(tags.getLevel());
			for (TagEntry tag : tags.getElements())
			{
				// Each marked-content code maps to the element that linkObject made its owner
				// during the walk.
				linkDictionary.put(tag.getCode(), tag.getOwner());
			}
			parentTree.addEntry(linkDictionary);
		}
		for (NamedHandler info : document.getStructureTree().getStreams().values())
		{
			// Streams with a negative parent index or no handler add no entry; this includes any
			// stream attachPage never matched.
			if (info.getParent().getIndex() >= 0 && info.getHandler() != null)
			{
				parentTree.addEntry(new SourceCommand(info.getHandler(), info.getParent().getIndex()));
			}
		}
		return parentTree;
	}
	private ObjectRef pushNamedStructure(String name, String altText)
	{
		ObjectRef element = new ObjectRef(document, name, altText);
		pushElement(element);
		return element;
	}
	// endregion
	
	// region Public Methods
	@Override
	public final void exitNode() {
		popElement();
	}
	@Override
	public final void endAnnotation() {
		popElement();
	}
	// (no hook) a spare pop: endVisit/exitNode/endAnnotation already close every push
	public final void popContent3() {
		popElement();
	}
	@Override
	public final void enterNode() {
		pushNamedStructure("/Document", "");
	}
	@Override
	public final void addText(TableCellNode textNode) {
		pushTextElement(textNode);
	}
	@Override
	public final void pushTable(Position table) {
		// The table node must be a TextNode2, and its text becomes the element's alternate text.
		pushNamedStructure("/Table", ((TextNode2) table).getText());
	}
	@Override
	public final void visitText(TextElement tableRow) { 
		pushElement(new SpanStructureElement(document, tableRow.getText()));
	}
	@Override
	public final void visitIndexNode(IndexNode structElement) {
		pushNamedStructure(structTypeName(structElement), "");
	}
	@Override
	public final void visitNode(NodeWithIndex reference) {
		pushReference(reference); 
	}
	@Override
	public final void visitNamedNode(NamedNode link) {
		// The link element is pushed first and then tied to the page given by the node's index.
		attachPage(pushNamedStructure("/Link", link.getName()), link);
	}
	@Override
	public final void visitNamedRef(NamedRef reference) {
		pushMarkedContent(reference);
	}
	@Override
	public final void linkObject(WrapperNode reference)
	{
		// This is a leaf callback and pushes nothing. An index with no recorded tag is ignored.
		TagEntry tag = document.getStructureTree().getObject(reference.getIndex());
		if (tag == null)
			return;

		StructureElement owner = currentElement();
		owner.addMarkedContent(tag.getCode(), tag.getName());
		// The owner set here is what buildParentTree writes for this tag's code.
		tag.setOwner(owner);
	}
	@Override
	public final void visitAnnotation(VisitableNode annotation) {
		attachPage(pushNamedStructure("/Annot", null), annotation);
	}
	public final StructTreeRootWriter buildTree(Position document)
	{
		// The order matters: the walk must finish before the parent tree is built, because the
		// owners and handlers it reads are set during the walk.
		startTree(document);
		root.setIdTree(parentTree);
		root.setParentTree(buildParentTree());
		return root;
	}
	@Override
	public final void popText() {
		popElement();
	}
	@Override
	public final void popTable() {
		popElement();
	}
	@Override
	public final void enter() {
		pushNamedStructure("/TOCI", "");
	}
	@Override
	public final void exit() {
		popElement();
	}
	// (no hook) no node class raises a TOC bracket yet
	public final void pushToc() {
		pushNamedStructure("/TOC", "");
	}
	// (no hook) no node class raises a TOC bracket yet
	public final void popToc() {
		popElement();
	}
	@Override
	public final void endVisit() {
		popElement();
	}
	// (no hook) endVisit closes what visitIndexNode opened
	public final void popStructElement() {
		popElement();
	}
	// (no hook) no node class raises a text box bracket yet
	public final void pushTextbox() {
		pushNamedStructure("/Textbox", "");
	}
	// (no hook) no node class raises a text box bracket yet
	public final void popTextbox() {
		popElement();
	}
	@Override
	public final void saveState() {
		pushNamedStructure("/Annotation", "");
	}
	@Override
	public final void restoreState() {
		popElement();
	}
	// (no hook) endnote stories come as WrappedWriter, whose begin/end is the list body
	public final void pushEndnote() {
		pushNamedElement("/Endnote");
	}
	// (no hook) endnote stories come as WrappedWriter, whose begin/end is the list body
	public final void popEndnote() {
		popElement();
	}
	@Override
	public final void openBracket() {
		pushNamedElement("/Footnote");
	}
	@Override
	public final void closeBracket() {
		popElement();
	}
	@Override
	public final void leaveNode() {
		popElement();
	}
	@Override
	public final void pushState() {
		pushNamedStructure("/TR", "");
	}
	@Override
	public final void popState() {
		popElement();
	}
	@Override
	public final void endNode() {
		popElement();
	}
	@Override
	public final void begin() {
		pushNamedStructure("/LBody", "");
	}
	@Override
	public final void end() {
		popElement();
	}
	@Override
	public final void beginScope() {
		pushNamedStructure("/Lbl", "");
	}
	@Override
	public final void endScope() {
		popElement();
	}
	@Override
	public final void beginGroup() {
		pushNamedStructure("/LI", "");
	}
	@Override
	public final void endGroup() {
		popElement();
	}
	// endregion
}
