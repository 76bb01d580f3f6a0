package app.layout2;

public interface ResultFactory {
	/**
	 * Builds the NameGroup (the data source rows) for a DATABASE field: its table name, column list and sort key; the field is passed as the group.
	 */
	NameGroup create(String prefix, String name, String display_name, ReportSource group);
}
