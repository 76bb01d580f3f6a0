/*
 * Exposes the data bytes of a TextFlowSettings instance and forwards a boolean flag to its visible
 * setting.
 */
package app.layout2;

public class DocumentWrapper {
	private TextFlowSettings document;
	
	DocumentWrapper(TextFlowSettings document) {
		this.document = document;
	}
	
	public byte[] getBytes() {
		return document.getData();
	}
	
	public void setFlag(boolean flag) {
		this.document.setVisible(flag);
	}
}
