/*
 * Extends ShadowBuffer so that selected argument positions take captured values instead of being
 * evaluated. apply writes a captured value into the snapshot at its mapped position. withParent
 * clones the node from a copy of the current argument values. detachFrom resolves again every
 * argument whose position is not in the slot map.
 */
package app.layout;

class MappedSlotNode extends ShadowBuffer
{

    // source positions whose values are captured instead of evaluated
    private final int[] slotMap;

    public MappedSlotNode(EvalContext cntext, ArrayReference dependency,
        Operand[] sources, int start, int end, int[] slotmap)
    {
        super(cntext, dependency, sources, start, end);
        this.slotMap = slotmap;
        // This node's names for the base's arguments as given, the live argument array, the call
        // and the cell's row and column.
        this.sources = this.originals;
        this.values = this.args;
        this.reference = this.function;
        this.start = this.argStart;
        this.end = this.argEnd;
    }

    private final Operand[] sources;
    private final Operand[] values;
    private final ArrayReference reference;
    private final int start;
    private final int end;

    @Override
    public boolean apply(int slot, Operand capVal)
    {
        // slot indexes the map, not the arguments: with slotMap {2, 5}, slot 1 fills snapshot[5];
        // false is returned in every case.
        snapshot[slotMap[slot]] = capVal;
        return false;
    }


    @Override
    public ChartElement withParent(EvalContext context)
    {
        // The copy of the live values becomes the new node's source operands, so the clone starts
        // from the values as they stand now.
        int valueslen = sources.length;
        Operand[] valuesCopy = new Operand[valueslen];
        System.arraycopy(values, 0, valuesCopy, 0, valueslen);
        // A null context keeps this node's own context.
        MappedSlotNode result = new MappedSlotNode(
            (context == null) ? this.context : context,
            this.reference, 
            valuesCopy, start, end, slotMap);
        return result;
    }

    
    @Override
    public void detachFrom(EvalContext context)
    {
        super.detachFrom(context);
        // When there are no more sources than map entries the loop is skipped; otherwise each
        // position missing from slotMap, found by a linear scan, is resolved against the given
        // context.
        if (sources.length > slotMap.length)
        {
            for (int i = 0; i < sources.length; i++)
            {
                boolean evaluate = true;
                for (int j = 0; j < slotMap.length; j++)
                {
                    if (i == slotMap[j])
                    {
                        evaluate = false;
                        break;
                    }
                }
                if (evaluate)
                {
                    values[i] = sources[i].resolve(context);
                }
            }
        }
    }
}
