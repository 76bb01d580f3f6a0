/*
 * Turns the node tree from StyleTreeBuilder into a tree of layout elements and then resolves their
 * styles and sizes. Each node's algorithm code picks an element type. initElement links node and
 * element both ways, and box and grid nodes are also queued for later stages. build keeps a fixed
 * order: create elements recursively, log the node tree, give each grid element its endpoints,
 * then run the resolver passes over the whole tree.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.HashMap;

final class LayoutBuilder {
    private DocumentContext6 context;
    /**
     * Reverse link from element to node, filled by initElement and passed to the resolver passes
     * so they can get from an element back to its node.
     */
    private HashMap<LayoutItem2, KeyFeatures> nodeByElement = new HashMap();
    /**
     * Grid nodes (algorithm 1), whose endpoint lists are set in assignChildLists.
     */
    private ArrayList<KeyFeatures> hierarchyNodes = new ArrayList();
    /**
     * Box nodes (algorithm 0), the only nodes whose resolvers run resolveBoxes.
     */
    private ArrayList<KeyFeatures> pendingNodes = new ArrayList();

    public LayoutBuilder(DocumentContext6 context) {
        this.context = context;
    }

    /**
     * One-item child list, used when a node has no footnotes list.
     */
    private static ArrayList<StyleBox> listOf(StyleBox box) {
        ArrayList<StyleBox> list = new ArrayList();
        Lists.addAndGetIndex(list, box);
        return list;
    }

    /**
     * Box element: builds all children recursively and queues the node for the resolveBoxes stage.
     */
    private LayoutItem2 buildBoxNode(KeyFeatures node) {
        TableStyleSheet element = new TableStyleSheet(this.context);
        initElement(element, node);
        addChildElements(element, node);
        Lists.addAndGetIndex(this.pendingNodes, node);
        return element;
    }

    private LayoutItem2 buildRadialNode(KeyFeatures node) {
        LayoutSolver element = new LayoutSolver(this.context);
        initElement(element, node);
        NodeConstraints.applyRadial(node);
        addChildElements(element, node);
        return element;
    }

    private LayoutItem2 buildTreeNode(KeyFeatures node) {
        ScheduledTask element = new ScheduledTask(this.context);
        initElement(element, node);
        NodeConstraints.applyTree(node);
        addChildElements(element, node);
        return element;
    }

    /**
     * Grid element: after prepare, its key is rebuilt from its own style box and dimensionality,
     * replacing the key initElement set. Its children are not built recursively; at most the first
     * child, if it is a stack node, becomes its listener. The node is queued for endpoint
     * assignment.
     */
    private LayoutItem2 buildGridNode(KeyFeatures node) {
        ConnectorShape element = new ConnectorShape(this.context);
        initElement(element, node);
        element.prepare();
        element.setKey(makeStyleKey(element.getStyleBox(), node.numbering.getTitle(), element.isOneDimensional()));
        NodeConstraints.applyGrid(node);
        attachParallelChild(node.childNodes, element);
        Lists.addAndGetIndex(this.hierarchyNodes, node);
        return element;
    }

    /**
     * Stack and flow elements are leaves here: their child nodes never become elements.
     */
    private LayoutItem2 buildStackNode(KeyFeatures node) {
        ShapeTextLayout element = new ShapeTextLayout(this.context);
        initElement(element, node);
        NodeConstraints.applyStack(node);
        return element;
    }

    private LayoutItem2 buildFlowNode(KeyFeatures node) {
        ElementHandler element = new ElementHandler(this.context);
        initElement(element, node);
        NodeConstraints.applyFlow(node);
        return element;
    }

    /**
     * Picks the element type from the node's algorithm code: 0 box, 1 grid, 5 tree, 7 radial, 8
     * flow, 9 stack. Codes 2, 3, 4 and 6 are rejected as unsupported and any other code as
     * unexpected.
     */
    private LayoutItem2 createLayoutElement(KeyFeatures node) {
        StringHolder settings = node.settings;
        if (settings == null) {
            throw new IllegalStateException("Missing node algorithm.");
        }
        switch (settings.getStartOffset()) {
            case 0:
                return buildBoxNode(node);
            case 1:
                return buildGridNode(node);
            case 2:
            case 3:
            case 4:
            case 6:
                throw new IllegalStateException("Unsupported layout algorithm.");
            case 5:
                return buildTreeNode(node);
            case 7:
                return buildRadialNode(node);
            case 8:
                return buildFlowNode(node);
            case 9:
                return buildStackNode(node);
            default:
                throw new IllegalStateException("Unexpected layout algorithm type.");
        }
    }

    /**
     * Each stage finishes on every node before the next one starts. The order is marker reset,
     * root passes 61 then 16, local resolution, box resolution for queued box nodes, then
     * reference resolution, sizing and finishing over getAllNodes(true).
     */
    private void runPasses(KeyFeatures root) {
        for (KeyFeatures child : root.getAllNodes(false)) {
            child.sectionProperties.resetMarkers();
        }
        root.styleResolver.runPass(61);
        root.styleResolver.runPass(16);
        for (KeyFeatures child2 : root.getAllNodes(false)) {
            child2.styleResolver.resolveLocal();
        }
        for (KeyFeatures child3 : this.pendingNodes) {
            child3.styleResolver.resolveBoxes(this.nodeByElement);
        }
        for (KeyFeatures child4 : root.getAllNodes(true)) {
            child4.styleResolver.resolveReferences(this.nodeByElement);
        }
        for (KeyFeatures child5 : root.getAllNodes(true)) {
            child5.styleResolver.computeSizes();
        }
        for (KeyFeatures child6 : root.getAllNodes(true)) {
            child6.styleResolver.finish();
        }
    }

    private static ArrayList<LayoutItem2> collectChildren(KeyFeatures node) {
        ArrayList<LayoutItem2> items = new ArrayList();
        // Takes the elements of the nodes nested under the grid node's parent, not under the grid
        // node itself.
        for (KeyFeatures child : node.parentNode.getNestedNodes(false)) {
            Lists.addAndGetIndex(items, child.sectionProperties);
        }
        return items;
    }

    /**
     * Returns the title when it is non-empty; otherwise builds a key from the box mode and its
     * style depth capped at 4, with 1D or 2D chosen by flag. Example: mode 3, depth 6, flag false
     * gives parChTrans2D4; mode 2, depth 2 gives node2. Modes other than 1, 2, 3 and 5 give an
     * empty key.
     */
    private String makeStyleKey(StyleBox box, String value, boolean flag) {
        if (StringUtils3.isNotEmpty(value)) {
            return value;
        }
        int checkCondition = this.context.getStyleTable().depth(box);
        if (checkCondition > 4) {
            checkCondition = 4;
        }
        String delimiter = flag ? "1D" : "2D";
        switch (box.getMode()) {
            case 1:
                return "node1";
            case 2:
                return StringUtils2.format("node{0}", Integer.valueOf(checkCondition));
            case 3:
                return StringUtils2.format("parChTrans{0}{1}", delimiter, Integer.valueOf(checkCondition));
            case 5:
                return StringUtils2.format("sibTrans{0}{1}", delimiter, Integer.valueOf(checkCondition));
            default:
                return "";
        }
    }

    /**
     * Builds each child through createLayoutElement, in childNodes order, appends it to parent's
     * list and sets its parent link.
     */
    private void addChildElements(LayoutBlock2 parent, KeyFeatures children) {
        for (KeyFeatures child : children.childNodes) {
            LayoutItem2 item = createLayoutElement(child);
            Lists.addAndGetIndex(parent.getChildren3(), item);
            item.setParent(parent);
        }
    }

    /**
     * Copies the node's formats, label, key and section onto the element. Children come from
     * footnotes when present, else a one-item list of headerPart. The last two lines link node and
     * element both ways; later stages reach elements through sectionProperties and nodes through
     * nodeByElement.
     */
    private void initElement(LayoutItem2 element, KeyFeatures node) {
        element.setFormat(node.headerPart);
        element.setListFormat(node.footerPart);
        element.setLabel(node.numbering.getName());
        element.setKey(makeStyleKey(node.headerPart, node.numbering.getTitle(), false));
        element.setSection(node.styles);
        element.setChildren(node.footnotes != null ? node.footnotes : listOf(node.headerPart));
        element.collectStrings(node.settings.getNames());
        node.sectionProperties = element;
        this.nodeByElement.put(element, node);
    }

    /**
     * Only the first child is considered, and only when its algorithm is 9 (stack). It becomes the
     * grid's listener and takes the grid's connector key instead of the one initElement gave it.
     */
    private void attachParallelChild(ArrayList<KeyFeatures> nodes, ConnectorShape parent) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        KeyFeatures child = nodes.get(0);
        if (child.settings.getStartOffset() != 9) {
            return;
        }
        ShapeBuilder5 element = new ShapeBuilder5(this.context);
        initElement(element, child);
        NodeConstraints.applyStack(child);
        element.setKey(parent.getConnectorKey());
        parent.setListener(element);
        element.setParent(parent);
    }

    /**
     * The cast holds because only buildGridNode adds to hierarchyNodes, after initElement set
     * those nodes' sectionProperties to a ConnectorShape. build calls this only after the whole
     * element tree exists.
     */
    private void assignChildLists() {
        for (KeyFeatures node : this.hierarchyNodes) {
            ((ConnectorShape) node.sectionProperties).setEndpoints(collectChildren(node));
        }
    }

    /**
     * The node tree is logged after the element tree exists and before endpoints and style
     * passes. The root's element is returned through its sectionProperties link.
     */
    public final LayoutItem2 build() {
        KeyFeatures root = StyleTreeBuilder.build(this.context);
        // Recursion from the root builds the elements and fills the map and queues used by the
        // next steps.
        createLayoutElement(root);
        this.context.getListContext().logTree(root);
        assignChildLists();
        runPasses(root);
        return root.sectionProperties;
    }
}
