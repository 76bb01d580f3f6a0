package app.layout2;

/**
 * The state KeyedCache keeps per field start (GroupNode2): one instance per field, created on the
 * first request and handed out again for the same field. Callers add what they record per field.
 */
final class GroupInfo
{
	GroupInfo()
	{
	}
}
