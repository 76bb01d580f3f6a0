/*
 * Builds the evaluator for a field from its field code, where the \o switch enables result caching
 * and the \d switch supplies the digits. createFieldFor gets the name resolver from the main
 * document and resolves the field's value with the digits. With \o set and the list manager
 * enabled, it reads and stores results per start node. createField then picks the evaluator class
 * from the field's start token, which must be 38 or 39.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.ArrayAccessor;

final class FieldFactory
{
	/**
	 * indexOf gives 0 for \o and 1 for \d, which typeOf maps to 1 and 2.
	 */
	private static final StringIndexMap2 separatorPattern = new StringIndexMap2("\\o", "\\d");

	/**
	 * Returns 1 when the code matches the \o switch, 2 when it matches the \d switch,
	 * otherwise 0.
	 */
	static int typeOf(String code)
	{
		switch (separatorPattern.indexOf(code))
		{
			case 0:
				return 1;
			case 1:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Creates an instance of the appropriate field.
	 */
	private static Evaluator createField(FieldBase field, String result)
	{
		// A null result, whether missing or cached as missing, gives a BlockElement instead of an
		// evaluated field.
		if (result == null)
		{
			return new BlockElement(field);
		}
		else
		{
			switch (field.getStartToken())
			{
				case 38:
					return new CodeEvaluator(field, ((DefaultLineItem)field).getText(), result);
				default:
					throw wrongFieldType();
				case 39:
					return new TextRunBuilder(field, result);
			}
		}
	}

	private static IllegalStateException wrongFieldType()
	{
		return new IllegalStateException("Wrong field type for this operation.");
	}

	static String getDigits(FieldBase field)
	{
		return field.getResultObject().getValue("\\d", false);
	}

	static boolean hasFlag(FieldBase field)
	{
		return field.getResultObject().contains("\\o");
	}

	static Evaluator createFieldFor(FieldBase field)
	{
		Document doc = field.getStartNode().requireMainDocument();
		NameResolver resolver = doc.getTableHelper().getBorder();

		// Without a resolver no lookup happens and the field gets a BlockElement.
		if (resolver == null)
		{
			return new BlockElement(field);
		}
		else
		{
			boolean cached = hasFlag(field) && doc.getListManager().isEnabled();
			String result;

			if (cached)
			{
				ArrayAccessor holder = new ArrayAccessor<>(null);
				boolean found = doc.getListManager().lookupMapped(field.getStartNode(), holder);

				result = (String)holder.get();
				// A cache hit returns the stored result even if it is null; only a miss resolves
				// again.
				if (found)
				{
					return createField(field, result);
				}
			}

			result = resolver.resolve(getValue(field), getDigits(field));

			if (cached)
			{
				// The fresh result is stored for the start node, so later calls with the same node
				// hit the cache.
				doc.getListManager().putMapping(field.getStartNode(), result);
			}

			return createField(field, result);
		}
	}

	static String getValue(FieldBase field)
	{
		return field.getResultObject().nameAt(fieldKind(field));
	}

	/**
	 * Token 38 reads name index 1 and token 39 reads index 0; any other token throws the same
	 * error as createField.
	 */
	private static int fieldKind(FieldBase field)
	{
		switch (field.getStartToken())
		{
			case 38:
				return 1;
			case 39:
				return 0;
			default:
				throw wrongFieldType();
		}
	}
}
