/*
 * A structure node tagged /Table that keeps its own ordered list of child nodes and also hands
 * each child to the base class's attach methods. Its index and parent index stay at -1 until set.
 */
package app.font.cff;

import app.layout.ListUtil;

import java.util.ArrayList;

public class StructTable extends StructNode {

	private int index = -1;

	private int parentIndex = -1;

	private ArrayList kids = new ArrayList();

	public StructTable(Encryptor cySecurityHandler) {
		super(cySecurityHandler, "/Table");
	}

	public int getIndex() {
		return index;
	}

	public int addKid(StructNode kid) {
		ListUtil.add(kids, kid);
		return attachKid(kid);
	}

	public void setIndex(int n) {
		index = n;
	}

	public void insertKid(int n, StructNode kid) {
		kids.add(n, kid);
		attachKidAt(n, kid);
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(int n) {
		parentIndex = n;
	}

	public ArrayList getKids() {
		return kids;
	}
}
