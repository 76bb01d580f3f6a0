package app.core;

/*
 * 정보 저장 요소에 대한 노드를 방문하고 구조 트리를 빌드하는 클래스입니다.
 * */
final class StructTreeBuilder extends TreeVisitor
{
	// region Fields
	private StructTreeRootWriter root;
	/**
	 * Stack of open structure elements. The top is the parent of whatever is pushed next, so every
	 * push must be matched by one pop.
	 */
	private ReverseStack<StructureElement> stack;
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
	private void startTree(TreeNode2 document)
	{
		root = new StructTreeRootWriter(this.document);
		// The root sits at the bottom of the stack so that the first pushed element has a parent.
		stack.push(root);
		document.accept(this);
	}
	private static String structTypeName(IndexNode node)
	{
		// Indexes 0 to 5 map to heading levels 1 to 6, so index 2 gives level 3. Anything higher
		// becomes a paragraph.
		if (node.getIndex() >= 6)
		{
			return "/P";
		}
		return StructRoleNames.headingRole(node.getIndex() + 1);
	}
	private void pushElement(ObjectRef element)
	{
		// The element is attached to its parent before it becomes the new top.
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
		pushElement(new LayoutBoundsWriter(document, StructRoleNames.figureRole(reference), reference.getName(), reference.getContext()));
	}
	private void pushNamedElement(String element)
	{
		ObjectRef item = pushNamedStructure(element, "");
		// Endnotes and footnotes are also recorded in the tree that buildTree sets as the ID tree.
		parentTree.add(item);
	}
	private void attachPage(ObjectRef e, IndexedElement link)
	{
		// A negative index means no page, and the element is then left without one.
		if (link.getIndex() >= 0)
		{
			NamedHandler pageInfo = document.getStructInfo().getPageInfo(link.getIndex());
			if (pageInfo != null)
			{
				e.setPage(pageInfo.getParent(), pageInfo.getName());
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
		parentTree.setLimit(document.getStructInfo().getParentTreeLimit());
		// Marked-content entries go in first, then page handlers, all into the same number tree.
		for (ObjectDef tags : document.getStructInfo().getObjectDefs())
		{
			ObjectDict linkDictionary = new ObjectDict(tags.getLevel());
			for (TagEntry tag : tags.getElements())
			{
				linkDictionary.put(tag.getCode(), tag.getOwner());
			}
			parentTree.addEntry(linkDictionary);
		}
		for (NamedHandler info : document.getStructInfo().getPageTree().getPageInfos())
		{
			// Pages without a valid parent index or a handler are skipped.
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
	public final void popContent() {
		popElement();
	}
	@Override
	public final void popContent2() {
		popElement();
	}
	@Override
	public final void popContent3() {
		popElement();
	}
	@Override
	public final void pushDocument() {
		pushNamedStructure("/Document", "");
	}
	@Override
	public final void addText(TableCellNode textNode) {
		pushTextElement(textNode);
	}
	@Override
	public final void pushTable(Position table) {
		pushNamedStructure("/Table", ((TextNode2) table).getText());
	}
	@Override
	public final void pushTableRow(TextElement tableRow) { 
		pushElement(new SpanStructureElement(document, tableRow.getText()));
	}
	@Override
	public final void pushStructElement(IndexNode structElement) {
		pushNamedStructure(structTypeName(structElement), "");
	}
	@Override
	public final void pushObjectReference(NodeWithIndex reference) {
		pushReference(reference); 
	}
	@Override
	public final void pushLink(NamedNode link) {
		attachPage(pushNamedStructure("/Link", link.getName()), link);
	}
	@Override
	public final void pushMarkedItem(NamedRef reference) {
		pushMarkedContent(reference);
	}
	@Override
	public final void linkObject(WrapperNode reference)
	{
		TagEntry tag = document.getStructInfo().getTagEntry(reference.getIndex());
		// Tags that cannot be found are ignored instead of being linked.
		if (tag == null)
			return;

		StructureElement owner = currentElement();
		owner.addMarkedContent(tag.getCode(), tag.getName());
		// buildParentTree later reads this owner, so linking must finish before it runs.
		tag.setOwner(owner);
	}
	@Override
	public final void pushAnnotation(VisitableNode annotation) {
		// Annotations are pushed with null alt text, not the empty text used elsewhere.
		attachPage(pushNamedStructure("/Annot", null), annotation);
	}
	public final StructTreeRootWriter buildTree(TreeNode2 document)
	{
		// The visit must complete before the parent tree is built, since that reads owners set
		// during the visit.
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
	public final void pushTocItem() {
		pushNamedStructure("/TOCI", "");
	}
	@Override
	public final void popTocItem() {
		popElement();
	}
	@Override
	public final void pushToc() {
		pushNamedStructure("/TOC", "");
	}
	@Override
	public final void popToc() {
		popElement();
	}
	@Override
	public final void popTableRow() {
		popElement();
	}
	@Override
	public final void popStructElement() {
		popElement();
	}
	@Override
	public final void pushTextbox() {
		pushNamedStructure("/Textbox", "");
	}
	@Override
	public final void popTextbox() {
		popElement();
	}
	@Override
	public final void pushAnnotationElement() {
		pushNamedStructure("/Annotation", "");
	}
	@Override
	public final void popAnnotationElement() {
		popElement();
	}
	@Override
	public final void pushEndnote() {
		pushNamedElement("/Endnote");
	}
	@Override
	public final void popEndnote() {
		popElement();
	}
	@Override
	public final void pushFootnote() {
		pushNamedElement("/Footnote");
	}
	@Override
	public final void popFootnote() {
		popElement();
	}
	@Override
	public final void popObjectReference() {
		popElement();
	}
	@Override
	public final void pushTableRowElement() {
		pushNamedStructure("/TR", "");
	}
	@Override
	public final void popTableRowElement() {
		popElement();
	}
	@Override
	public final void popLink() {
		popElement();
	}
	@Override
	public final void pushListBody() {
		pushNamedStructure("/LBody", "");
	}
	@Override
	public final void popListBody() {
		popElement();
	}
	@Override
	public final void pushLabel() {
		pushNamedStructure("/Lbl", "");
	}
	@Override
	public final void popLabel() {
		popElement();
	}
	@Override
	public final void pushListItem() {
		pushNamedStructure("/LI", "");
	}
	@Override
	public final void popListItem() {
		popElement();
	}
	// endregion
}
