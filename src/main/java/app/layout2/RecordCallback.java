/*
 * Callback that receives a container record together with an int argument.
 */
package app.layout2;

interface RecordCallback  {
	void handleRecord(ContainerNode5 record, int i);
}
