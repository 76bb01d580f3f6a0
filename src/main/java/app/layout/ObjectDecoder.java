/*
 * Decodes formula bytes into cell references and turns them into object data from a workbook. Each
 * decode builds an EvalContext, runs FrameAnalyzer over the byte slice, resolves the operand, and
 * keeps only frozen range values. decodeRefs is the shared step behind decodeObject and
 * decodeObjects, which pass each reference to resolveObject to pick a sheet and build a cell
 * range.
 */
package app.layout;

import java.util.ArrayList;

/*
 * Decodes formula bytes into cell ranges and resolves those ranges to object data.
 */
class ObjectDecoder {
	/**
	 * An external-sheet reference is followed only when it points at this workbook and its first
	 * and last sheet match; that sheet then replaces index. Example: row 2 and column 2 select
	 * sheet 2, while row 1 and column 3 give null.
	 */
	static ObjectData resolveObject(Workbook2 source, Reference ref, int index) {

		ObjectData result = null;
		if (ref.getExternalSheet() != null) {
			if ((0xFFFF & ref.getExternalSheet().index) != source.getSelfIndex()) {
				return null; // not resolving external references
			}
			if ((0xFFFF & ref.getExternalSheet().row) == (0xFFFF & ref.getExternalSheet().column)) {
				index = 0xFFFF & ref.getExternalSheet().row;
			} else {
				return null; // ranges over several sheets are not resolved
			}
		}
		// An index outside 0 to getCount() - 1, including the caller's fallback index, leaves the
		// result null.
		if (index >= 0 && index < source.getCount()) {
			result = source.get(index).getCells().createRange(ref.getRow(), ref.getColumn(), ref.getRowCount(),
					ref.getColumnCount());
		}

		return result;
	}

	static EvalContext createFrame(int rt, Object UNUSED, Workbook2 source, int sheet, int offset, int recordIndex) {

		EvalFlags flags = new EvalFlags();
		flags.active = true;
		flags.strict = false;
		int localSheet = sheet;
		// Out-of-range sheets fall back to sheet 0, so with three sheets a request for sheet 5
		// evaluates on sheet 0.
		if (localSheet <= 0 || localSheet >= source.getCount()) {
			localSheet = 0;
		}
		EvalContext result = new EvalContext(source.get(localSheet), 3, flags);
		result.setKey(rt, UNUSED);
		result.startOffset = offset;
		// The cast keeps only the low 16 bits of recordIndex.
		result.editorContext = (short) recordIndex;

		return result;
	}

	static Object decodeValue(Sheet sheet, int rt, Object key, byte[] data, int startIndex, int len, int formulaLen,
			int recordIndex, boolean bFromDocument) {

		EvalFlags flags = new EvalFlags();
		flags.strict = false;
		flags.active = true;
		EvalContext frame = new EvalContext(sheet, 3, flags);
		frame.startOffset = formulaLen;
		frame.editorContext = (short) recordIndex;
		frame.setKey(rt, key);
		Operand exp = FrameAnalyzer.analyze(frame, data, startIndex, len);

		if (exp == null) {
			return null;
		}
		exp = ArgumentHelper.resolveCycle(exp, frame);
		// we look for a cursor range
		Object result = null;
		// Only a frozen operand counts as a range; when bFromDocument is set its bounds are
		// replaced by the range evaluated in this frame.
		if (exp.isFrozen()) {
			Reference arg = ((RangeValue) exp).getBounds();
			result = arg;
			if (bFromDocument && result != null) {
				result = arg.evaluateRange(frame);
			}
		}

		frame.close();
		return result;

	}

	/**
	 * Returns one normalized reference for a single range, several for a type-16 list, else null;
	 * the frame is closed on every return path.
	 */
	static Reference[] decodeRefs(int rt, Object key, boolean UNUSED, byte[] data, int startIndex, int len,
			int formulaLen, int recordIndex, Workbook2 source, int sheet) {

		EvalContext frame = createFrame(rt, key, source, sheet, formulaLen, recordIndex);
		Operand exp = FrameAnalyzer.analyze(frame, data, startIndex, len);
		if (exp == null) {
			frame.close();
			return null;
		}
		exp = ArgumentHelper.resolveFully(exp, frame);
		// we look for one or more cursor ranges
		if (exp.isFrozen()) {
			// one range
			frame.close();
			Reference arg = ((RangeValue) exp).getBounds();
			arg = arg.normalize();
			return new Reference[] { arg };
		} else if (exp.isValid()) {
			BaseNode2 vectorExp = (BaseNode) exp;
			if (vectorExp.getType() == 16) {
				// we get a list of expressions
				CompositePath pairExp = (CompositePath) vectorExp;
				// List items that do not resolve to a frozen range are skipped, so a list of three
				// with one plain value yields two references.
				Operand[] ops = ArgumentHelper.flatten(pairExp);
				ArrayList args = new ArrayList(ops.length);
				for (int i = 0; i < ops.length; i++) {
					Operand op = ArgumentHelper.resolveFully(ops[i], frame);
					if (op.isFrozen()) {
						Reference arg = ((RangeValue) op).getBounds();
						ListUtil.add(args, arg.normalize());
					}
				}
				if (args.size() > 0) {
					int size = args.size();
					Reference[] refs = new Reference[size];
					for (int i = 0; i < refs.length; i++) {
						refs[i] = (Reference) args.get(i);
					}
					frame.close();
					return refs;
				}
			}
		}
		frame.close();
		return null;
	}

	/**
	 * Only the first decoded reference is used, and index is the sheet chosen when the reference
	 * names no external sheet.
	 */
	static ObjectData decodeObject(int rt, Object key, boolean nullAll, byte[] data, int startIndex, int len,
			int formulaLen, int recordIndex, Workbook2 source, int index) {
		Reference[] refs = decodeRefs(rt, key, nullAll, data, startIndex, len, formulaLen, recordIndex, source, index);
		if (refs == null) {
			return null;
		}
		Reference inst = refs[0];
		return resolveObject(source, inst, index);
	}

	static ObjectData[] decodeObjects(int rt, Object key, boolean UNUSED,
			byte[] data, int startIndex, int len, int formulaLen, int recordIndex, Workbook2 source, int index) {

		Reference[] refs = decodeRefs(rt, key, UNUSED, data, startIndex, len, formulaLen, recordIndex, source, index);
		// References that resolve to nothing are dropped, and an all-empty result gives null
		// rather than an empty array.
		if (refs == null || refs.length == 0) {
			return null;
		}
		ArrayList vec = new ArrayList(refs.length);
		ObjectData inst = null;
		for (int i = 0; i < refs.length; i++) {
			inst = resolveObject(source, refs[i], index);
			if (inst != null) {
				vec.add(inst);
			}
		}
		if (vec.size() > 0) {
			ObjectData[] objs = new ObjectData[vec.size()];

			for (int i = 0; i < objs.length; i++) {
				objs[i] = (ObjectData) vec.get(i);
			}
			return objs;
		}
		return null;
	}
}
