/*
 * Holds an index, row and column triple, which sameAs compares field by field.
 */
package app.layout;

class TreeNode2
{
	int				index;
	int				row;
	int				column;
	
	TreeNode2(int i, int r, int c)
	{
		index = i;
		row = r;
		column = c;
	}
	
	boolean isSentinel()
	{
		return (row == column && (column & 0xffff) == 65535);
	}
	
	boolean isInvalidFor(Workbook2 b)
	{
		// Invalid when row or column has low 16 bits of 65535, or when the index's low bits name
		// no book; for an external book whose kind is not 1, column's low bits must be 65534 or an
		// index into its sheet names.
		if(((row & 0xffff) == 65535) || (column & 0xffff) == 65535)
		{
			return true;
		}
		int idx = index & 0xffff;
		if(idx == b.getSelfIndex())
		{
			return false;
		}
		if(idx >= b.getExternalBooks().getCount())
		{
			return true;
		}
		ExternalLink2 cs;
		
		cs = b.getExternalBooks().get(idx);
		if(b.getExternalBooks().get(idx).getKind() != 1)
		{
			int extCount = column & 0xffff;
			if(extCount != 65534 && (cs.getSheetNames() == null || extCount < 0 || extCount >= cs.getSheetNames().length))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean sameAs(TreeNode2 candidate)
	{
		return (candidate == this) || (index == candidate.index && row == candidate.row && column == candidate.column);
	}
}
