/*
 * Parses formula tokens from nested record headers onto a stack and keeps the token left on top as
 * currentSheet. readRecord must run first. resolveCacheFields then turns each argument of that
 * token, when it is a function token, into a range and adds it to the sheet's dependencies, while
 * serializeSelection encodes the token through a parse context. Both return early when no token
 * was read. resolveCacheFields resolves against target, which only serializeSelection assigns.
 */
package app.layout;


import java.util.Stack;

class PivotRangeReader
{
    private ParserState workbook;
    ChartDocument context;
    private FormulaToken currentSheet;
    ParseContext target;
    
    PivotRangeReader(ParserState workbook, ChartDocument context)
    {
        this.workbook = workbook;
        this.context = context;
    }
    
    /**
     * Outer level: header id 1 opens a group read by readChildren, any other id is skipped by its
     * length, and id 0 ends the loop.
     */
    private void readRecords(TokenReader b, Stack stack,
            ParseContext l)
    {
        b.begin();
        RecordHeader2 pr = b.nextHeader();
        while (pr.id != 0)
        {
            if (pr.id == 1)
            {
                readChildren(b, stack, l);
            } 
            else
            {
                b.skip(
                    pr.length);
            }
            pr = b.nextHeader();
        }
    }

    void resolveCacheFields(Sheet sheet)
    {
        FuncToken function = ObjectLookup.castOrNull(currentSheet, FuncToken.class);
        if (function == null || function.args == null || function.args.length == 0)
            return;

        // Arguments that do not resolve to a range operand are passed over.
        for (FormulaToken formulaToken : function.args) {
            Reference designation = PtgRefCodec.toRangeOperand(formulaToken.resolve(null, target), target);
            if (designation != null) {
                CellRange area = designation.toCellRange();
                sheet.getDependencies().addRange(area);
            }
        }
    }

    void readRecord(TokenReader reader, ParseContext l)
    {
        Stack stack = new Stack();
        readRecords(reader, stack, l);
        // An empty stack leaves currentSheet unchanged, so a token from an earlier read stays in
        // place.
        if (stack.size() > 0)
        {
            currentSheet = (FormulaToken) stack.pop();
        }
    }
    
    /**
     * Inner level: each id 1 header holds one token, parsed by a new PtgParser that works on the
     * shared stack; other ids are skipped by length until id 0.
     */
    void readChildren(TokenReader reader, Stack stack,
            ParseContext l)
    {
        reader.begin();
        RecordHeader2 pr = reader.nextHeader();
        while (pr.id != 0)
        {
            if (pr.id == 1)
            {
                PtgParser pp = new PtgParser(this);
                pp.parseToken(reader, stack, l, workbook);
            } 
            else
            {
                reader.skip(pr.length);
            }
            pr = reader.nextHeader();
        }
    }

    byte[] serializeSelection(ParseContext l) {
        if (currentSheet == null) return null;
        // Kept so that a later resolveCacheFields resolves against this same context.
        this.target = l;
        return l.encodeToken(currentSheet, null, false);
    }
}
