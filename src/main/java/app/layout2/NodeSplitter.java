/*
 * Splits a content tree in two by node type. splitNodes runs this visitor over a container and
 * collects into removed each node whose type bits meet the flag mask, returning false for it.
 * Nodes reached through the nine visit methods are collected into inserted. When something
 * matched, the first result slot holds a state copy taken while the matched nodes are detached.
 * The second slot holds the original container, with the matches put back and the collected nodes
 * taken out. With no match, the container comes back alone.
 */
package app.layout2;

import app.core.AnimatedShape;
import app.core.ContentVisitor;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.FontNameKey;
import app.core.RenderItem;
import app.core.Lists;
import app.core.Options;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.StyledText;
import app.core.StyledTextRun;
import app.core.TaggedValue;
import app.core.TextShape;
import java.util.ArrayList;
import java.util.Iterator;

final class NodeSplitter extends ContentVisitor {
    /**
     * Bit mask that shouldVisit tests against each node's getType(); any shared bit makes the node
     * a match.
     */
    private int flags;
    /**
     * Nodes of the nine visited kinds; after the copy is made they are detached from the original
     * container.
     */
    private ArrayList<Document> inserted = new ArrayList<>();
    /**
     * Matched nodes in visit order; the order matters because their recorded indices are replayed
     * backwards.
     */
    private ArrayList<Document> removed = new ArrayList<>();

    private NodeSplitter(int flags) {
        this.flags = flags;
    }

    /**
     * Detaches each listed node from its owning draw command. Null entries are skipped, as are
     * nodes with no owner and nodes their owner does not list (index below zero), so a node listed
     * twice is removed only once.
     */
    private static void detachNodes(ArrayList<Document> list) {
        DrawCommand2 drawCommand;
        int index;
        Iterator<Document> it = list.iterator();
        while (it.hasNext()) {
            Document node = it.next();
            if (node != null && (drawCommand = node.getDrawCommand()) != null && (index = drawCommand.indexOf(node)) >= 0) {
                node.getDrawCommand().removeAt(index);
            }
        }
    }

    static Options[] splitNodes(Options container, int flags) {
        NodeSplitter splitter = new NodeSplitter(flags);
        container.accept(splitter);
        Options[] result = new Options[2];
        // No match: the original goes back unchanged and the second slot stays null.
        if (splitter.removed.size() == 0) {
            result[0] = container;
            result[1] = null;
        } else {
            DrawCommand2[] drawCommands = new DrawCommand2[splitter.removed.size()];
            int[] indices = new int[splitter.removed.size()];
            for (int i = 0; i < splitter.removed.size(); i++) {
                Document removedNode = splitter.removed.get(i);
                drawCommands[i] = removedNode.getDrawCommand();
                // Each index is read after the earlier removals, so it fits the list as it is at
                // that moment. Example: with children [A,B,C] and matches A then C, A is recorded
                // at 0, leaving [B,C], and C at 1.
                indices[i] = drawCommands[i].indexOf(removedNode);
                drawCommands[i].removeAt(indices[i]);
            }
            // The copy is taken while the matched nodes are out, so it does not contain them.
            result[0] = (Options) container.copyState();
            // After the copy is made, the matched nodes go back, last first, to the places they
            // came from. Then the collected nodes are taken out of the original.
            for (int i = splitter.removed.size() - 1; i >= 0; i--) {
                // Backward replay restores the order: from [B], C goes back at 1 giving [B,C],
                // then A at 0 giving [A,B,C]. Replaying forward would give [A,B] and then [A,C,B].
                drawCommands[i].insert(indices[i], splitter.removed.get(i));
            }
            detachNodes(splitter.inserted);
            result[1] = container;
        }
        return result;
    }

    @Override // app.core.ContentVisitor
    public final boolean shouldVisit(Document kind) {
        // Example: flags 0b0110 with a node type of 0b0100 share a bit, so the node matches; a
        // type of 0b1000 does not.
        if ((this.flags & kind.getType()) != 0) {
            Lists.addAndGetIndex(this.removed, kind);
            return false;
        }
        return true;
    }

    /**
     * This and each visit method below only record the node; nothing is detached during the walk,
     * so the tree stays intact until splitNodes has copied it.
     */
    @Override // app.core.ContentVisitor
    public final void visitStyledTextRun(StyledTextRun run) {
        Lists.addAndGetIndex(this.inserted, run);
    }

    @Override // app.core.ContentVisitor
    public final void visitAnimatedShape(AnimatedShape shape) {
        Lists.addAndGetIndex(this.inserted, shape);
    }

    @Override // app.core.ContentVisitor
    public final void visitFontNameKey(FontNameKey fontKey) {
        Lists.addAndGetIndex(this.inserted, fontKey);
    }

    @Override // app.core.ContentVisitor
    public final void visitRenderItem(RenderItem record) {
        Lists.addAndGetIndex(this.inserted, record);
    }

    @Override // app.core.ContentVisitor
    public final void visitStyledText(StyledText text) {
        Lists.addAndGetIndex(this.inserted, text);
    }

    @Override // app.core.ContentVisitor
    public final void visitPathElement(PathElement element) {
        Lists.addAndGetIndex(this.inserted, element);
    }

    @Override // app.core.ContentVisitor
    public final void visitTaggedValue(TaggedValue value) {
        Lists.addAndGetIndex(this.inserted, value);
    }

    @Override // app.core.ContentVisitor
    public final void visitStreamObject(PdfStreamObject stream) {
        Lists.addAndGetIndex(this.inserted, stream);
    }

    @Override // app.core.ContentVisitor
    public final void visitTextShape(TextShape textShape) {
        Lists.addAndGetIndex(this.inserted, textShape);
    }
}
