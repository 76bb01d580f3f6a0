/*
 * Collects field pairs during a node traversal and rewrites them once the traversal reports its
 * range. visitPair queues kind-83 pairs for a plain-text replacement and records other supported
 * kinds in a map from end node to source node. accept then processes the queued runs first and the
 * mapped pairs second, skipping outermost nodes in both.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class NodeCollector
        implements PairCallback {
    private FieldBase document;
    private HashMap<GroupNode2, GroupNode2> parentMap;
    private ArrayList<Node2> collectedRuns;
    private NodeConsumer listener;

    NodeCollector(FieldBase document) {
        this(document, null);
    }

    NodeCollector(FieldBase document, NodeConsumer listener) {
        this.document = document;
        this.listener = listener;
    }

    /**
     * Inserts the parsed group's display value at the node through a document builder; nodes whose
     * group does not parse are left alone.
     */
    private static void attachParent(GroupNode2 code) {
        FormTextField key = code.parseGroup();
        if (key == null) {
            return;
        }
        DocumentBuilder builder = new DocumentBuilder(code.requireMainDocument());
        builder.moveCursorToNode(code);
        builder.insertText(key.getDisplayValue());
    }

    private void collectFrom(GroupNode2 format, GroupNode2 field) {
        format.requireMainDocument();
        field.requireMainDocument();
        // Each resolved run is passed to the listener, when one is set, before it is inserted
        // ahead of the target node.
        for (TextRun2 ref : ReferenceResolver2.resolveReferences(format, this.document)) {
            if (this.listener != null) {
                this.listener.accept(ref);
            }
            field.getParentNode().insertBefore(ref, field);
        }
    }

    private void recordParent(GroupNode2 format, GroupNode2 fieldCode) {
        GroupNode2 existing;
        // The map and the run list are created on first use, so both flush methods return early
        // when nothing was collected.
        if (!this.hasParentMap()) {
            this.parentMap = new HashMap<GroupNode2, GroupNode2>();
            existing = null;
        } else {
            existing = app.core.MapUtils.mapGetOrNull(this.parentMap, format);
        }
        Map<GroupNode2, GroupNode2> hashMap = this.parentMap;
        // If the source is itself a key, its own source is stored instead: after B is recorded
        // with source A, recording C with source B stores A for C.
        GroupNode2 fieldCode2 = existing != null ? existing : format;
        hashMap.put(fieldCode, fieldCode2);
    }

    private void addRun(Node2 fieldCode) {
        this.collectedRuns = !this.hasRuns() ? new ArrayList<Node2>() : this.collectedRuns;
        app.core.Lists.addAndGetIndex(this.collectedRuns, fieldCode);
    }

    private boolean hasParentMap() {
        return this.parentMap != null;
    }

    private boolean hasRuns() {
        return this.collectedRuns != null;
    }

    private void flushParents() {
        if (!this.hasParentMap()) {
            return;
        }
        Iterator<Map.Entry<GroupNode2, GroupNode2>> iterator = this.parentMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<GroupNode2, GroupNode2> entry = iterator.next();
            GroupNode2 fieldCode = entry.getKey();
            if (fieldCode.isOutermost()) continue;
            GroupNode2 fieldCode2 = entry.getValue();
            fieldCode.getKind();
            this.collectFrom(fieldCode2, fieldCode);
        }
    }

    private void flushRuns() {
        if (!this.hasRuns()) {
            return;
        }
        for (Node2 fieldCode : this.collectedRuns) {
            GroupNode2 fieldCode2 = (GroupNode2)fieldCode;
            if (fieldCode2.isOutermost()) continue;
            fieldCode2.getKind();
            NodeCollector.attachParent(fieldCode2);
        }
    }

    @Override
    public final void accept(NodeRange rangeStart, NodeRange rangeEnd) {
        this.flushRuns();
        this.flushParents();
    }

    @Override
    public final void visitPair(Node2 start, Node2 end) {
        if (start.getNodeType() != 22) {
            return;
        }
        GroupNode2 fieldCode = (GroupNode2)start;
        if (fieldCode.isBlank()) {
            return;
        }
        // Kind 83 is queued only when the document's start token is not 13; other kinds are
        // recorded only when the resolver supports them.
        if (fieldCode.getKind() != 83) {
            if (ReferenceResolver2.isSupportedOperation(fieldCode.getKind())) {
                this.recordParent(fieldCode, (GroupNode2)end);
            }
            return;
        }
        int fmt = this.document.getStartToken();
        if (fmt != 13) {
            this.addRun(end);
        }
    }
}
