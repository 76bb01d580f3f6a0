/*
 * Builds a record with id 20 and assigns no data to it.
 */
package app.layout;

class ProtectionRecord extends BaseRecord {
	ProtectionRecord(Object pr) {
		sid = 20;
	}
}
