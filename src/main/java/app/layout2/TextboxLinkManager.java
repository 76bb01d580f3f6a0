/*
 * Reconciles text-box link chains between shapes. addShape must be called for every shape before
 * relink. relink then gives top-level shapes unique ids in property 4124 and collects heads and
 * targets. rebuildLinks follows each head's link values through the targets into chains, and
 * relinkAll writes the new ids along every chain through linkShape and relinkChain.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.SparseArray;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages text-box link chains between shapes. Tracks shapes that participate in linked
 * chains and reconciles their IDs and link references.
 */
final class TextboxLinkManager
{
    /**
     * Every shape passed to addShape, in order; relink visits this list.
     */
    private ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>();
    /**
     * Shapes with a non-zero link value, bucketed by that value; updateGroup removes buckets as it
     * settles them, and any bucket still present at rebuild time loses all its links.
     */
    private HashMap<Integer, ArrayList<ShapeBase>> shapesByGroup = new HashMap<Integer, ArrayList<ShapeBase>>();
    /**
     * Created on first use and then reused, so ids stay unique across the whole relink pass.
     */
    private IdGenerator idGenerator;

    private void updateGroup(int groupId, int id)
    {
        if (!shapesByGroup.containsKey(groupId))
        {
            return;
        }

        ArrayList<ShapeBase> group = shapesByGroup.get(groupId);
        // The first shape in the group takes the id as its link value; every other shape has
        // property 138 cleared and is logged.
        ShapeBase first = group.get(0);
        first.setRawWidthCode(id);

        for (int j = 1; j < group.size(); j++)
        {
            removeLink(group.get(j));
        }

        // Removing the bucket makes any later call with the same group id do nothing.
        MapUtil.remove(shapesByGroup, groupId);
    }

    private static void relinkChain(ShapeBase shape, SparseArray<ShapeBase> chain, DocumentNode2 document)
    {
        int level = shape.getHeightLevel();
        // Property 138 of the head must hold an Integer; it becomes the 4124 value of the first
        // chain member.
        int id = (Integer) shape.getPropertyTable().get(138);

        for (int i = 0; i < chain.size(); i++)
        {
            ShapeBase linked = (ShapeBase) chain.valueAt(i);

            linked.setTempDepthValue(level);
            linked.getPropertyTable().setValue2(4124, id);

            ShapeBase parent = linked.getParentVb();
            if (parent != null)
            {
                parent.getPropertyTable().setValue2(4124, id);
            }

            // Each member except the last gets a new 138 that the next member takes as its 4124.
            // With head id 7 and three members, the 4124 values are 7, n1, n2 and the new 138
            // values are n1 and n2; the last member keeps its old 138.
            if (i < chain.size() - 1)
            {
                id = document.bumpNextId();
                linked.getPropertyTable().setValue2(138, id);

                if (parent != null)
                {
                    parent.getPropertyTable().setValue2(138, id);
                }
            }
        }
    }

    private static ShapeBase nextInGroup(ShapeBase shape, IntKeyDictionary<ShapeBase> targets)
    {
        // A positive link id (property 138) is the key of the next target. Zero or less ends the chain.
        return (shape.getRawWidthCode() > 0) ? targets.get(shape.getRawWidthCode()) : null;
    }

    static void linkShape(ShapeBase shape, SparseArray<ShapeBase> chain, DocumentNode2 document)
    {
        if (shape.getHeightLevel() > 0)
        {
            shape.setDepthValue(document.nextShapeId());
        }

        // The head's 4124 comes from ensureCapacity over the next id and the chain size, and its
        // 138 from bumpNextId.
        int i = document.ensureCapacity(document.getNextId(), chain.size());
        int id = document.bumpNextId();

        shape.getPropertyTable().setValue2(4124, i);
        shape.getPropertyTable().setValue2(138, id);

        if (shape.getParentVb() != null)
        {
            shape.getParentVb().getPropertyTable().setValue2(4124, i);
            shape.getParentVb().getPropertyTable().setValue2(138, id);
        }

        relinkChain(shape, chain, document);
    }

    private void rebuildLinks(IntKeyDictionary<ShapeBase> targets, IntKeyDictionary<ShapeBase> heads)
    {
        // Every group still present is dissolved first, so links that no updateGroup call settled
        // are cleared before the chains are rebuilt.
        for (ArrayList<ShapeBase> group : shapesByGroup.values())
        {
            for (ShapeBase shape : group)
            {
                removeLink(shape);
            }
        }
        shapesByGroup.clear();

        HashMap<Integer, SparseArray<ShapeBase>> chains = new HashMap<Integer, SparseArray<ShapeBase>>();

        for (ShapeBase head : heads.values())
        {
            // The chain is followed through the targets until nextInGroup returns null; a head
            // with no target gets no chain id.
            ShapeBase next = nextInGroup(head, targets);
            int chainId = 0;
            int index = 1;

            if (next != null)
            {
                chainId = head.getDocument().nextShapeId();
            }

            while (next != null)
            {
                head.setDepthValue(chainId);

                // Followers carry the chain id and a 1-based position: the first follower is 1,
                // the second 2.
                next.setTempDepthValue(chainId);
                next.setTempIndexValue(index++);

                if (!chains.containsKey(head.getHeightLevel()))
                {
                    chains.put(head.getHeightLevel(), new SparseArray<ShapeBase>());
                }

                // Followers are stored by position in one SparseArray per head height level.
                chains.get(head.getHeightLevel()).put(next.getTempIndexValue(), next);
                next = nextInGroup(next, targets);
            }
        }

        relinkAll(heads, chains);
    }

    static void relinkAll(IntKeyDictionary<ShapeBase> heads, HashMap<Integer, SparseArray<ShapeBase>> chains)
    {
        for (ShapeBase shape : heads.values())
        {
            // A head whose height level has no stored chain is left as it is.
            SparseArray<ShapeBase> chain = MapUtils.mapGetOrNull(chains, shape.getHeightLevel());
            if (chain != null)
            {
                linkShape(shape, chain, shape.getDocument());
            }
        }
    }

    private IdGenerator getIdGenerator()
    {
        if (idGenerator == null)
        {
            idGenerator = new IdGenerator();
        }
        return idGenerator;
    }

    private static void removeLink(ShapeBase shape)
    {
        shape.clearProperty(138);
        DiagnosticLog.logFormatted(shape.getDocument().getExporterValue(), 65536, 17,
                "Invalid textbox link for shape {0}, removed.", shape.getShapeId());
    }

    /**
     * Shapes with no link (property 138 is 0) are never grouped.
     */
    private void addToGroup(ShapeBase shape)
    {
        // Only 0 is excluded here, so a negative link value still forms a group.
        if (shape.getRawWidthCode() == 0)
        {
            return;
        }

        int groupId = shape.getRawWidthCode();

        if (!shapesByGroup.containsKey(groupId))
        {
            shapesByGroup.put(groupId, new ArrayList<ShapeBase>());
        }

        Lists.addAndGetIndex(shapesByGroup.get(groupId), shape);
    }

    final int addShape(ShapeBase shape)
    {
        addToGroup(shape);
        Lists.addAndGetIndex(shapes, shape);
        return 0;
    }

    final void relink()
    {
        IntKeyDictionary<ShapeBase> targets = new IntKeyDictionary<ShapeBase>();
        IntKeyDictionary<ShapeBase> heads = new IntKeyDictionary<ShapeBase>();

        for (ShapeBase shape : shapes)
        {
            // 0 when the shape has no property 4124.
            int groupId = 0;

            if (shape.getPropertyTable().containsKey(4124))
            {
                groupId = (Integer) shape.getPropertyTable().get(4124);
            }

            if (shape.isTopLevel())
            {
                // The generator is seeded with the current group id; a result of 0 is requested
                // again with 0.
                int uniqueId = getIdGenerator().uniqueId(groupId);

                if (uniqueId == 0)
                {
                    uniqueId = getIdGenerator().uniqueId(uniqueId);
                }

                // The id replaces the one the shape may already have (put adds a new key only).
                shape.getPropertyTable().setValue(4124, uniqueId);
            }

            if (shape.getCanvasSnapshot().getShapeInfo() != null)
            {
                if (shape.getCanvasSnapshot().getShapeInfo().getOwner() != null)
                {
                    TextStyle3 textStyle = shape.getCanvasSnapshot().getShapeInfo().getOwner();
                    int id = 0;

                    // A top-level shape's text style takes its new 4124 id, while other shapes get
                    // a unique id derived from the style's own index.
                    if (shape.isTopLevel())
                    {
                        id = (Integer) shape.getPropertyTable().get(4124);
                    }
                    else
                    {
                        id = getIdGenerator().uniqueId(textStyle.getIndex());

                        if (id == 0)
                        {
                            id = getIdGenerator().uniqueId(id);
                        }
                    }

                    textStyle.setIndex(id);
                }
            }

            // Uses the 4124 value read before a top-level shape received its new unique id.
            updateGroup(groupId, shape.getShapeId());

            // A head must be renderable, have a positive link value and height level 0, and not
            // yet belong to a chain.
            if (shape.isRenderable() && shape.getRawWidthCode() > 0 && shape.getHeightLevel() == 0 && shape.getTempDepthValue() == 0)
            {
                heads.put(shape.getShapeId(), shape);
            }

            // A shape can be both a head and a target.
            if (shape.getCanvasSnapshot().getObjectType() == 8)
            {
                targets.put(shape.getShapeId(), shape);
            }
        }

        // Chains are rebuilt only after every shape has been visited, so the heads and targets are
        // complete.
        rebuildLinks(targets, heads);
    }
}
