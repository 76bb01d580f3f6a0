package app.layout2;

import app.core.FootnoteNode;
import app.core.Visitor;

/**
 * Hands each resource a save writes (an image, font or style sheet file) to the settings'
 * listener as an output target, and takes back what the listener chose: the stream to write to, and
 * a changed file name or address.
 */
final class ElementAdapter implements Visitor {
	private final Document document;
	private final SettingsListener listener;

	/**
	 * @param document the document being saved.
	 * @param listener the listener told of each resource; with null every resource keeps its name.
	 */
	ElementAdapter(Document document, SettingsListener listener) {
		this.document = document;
		this.listener = listener;
	}

	@Override
	public final void visit(FootnoteNode resource) {
		if (this.listener == null) {
			return;
		}
		OutputTarget target = new OutputTarget(this.document, resource.getFileName(), resource.getFileUri());
		this.listener.accept(target);
		if (target.getOutputStream() != null) {
			resource.setOutputStream(target.getOutputStream());
		}
		if (target.getName() != null && !target.getName().equals(resource.getFileName())) {
			resource.setFileName(target.getName());
		}
		if (target.getTitle() != null && !target.getTitle().equals(resource.getFileUri())) {
			resource.setFileUri(target.getTitle());
		}
	}
}
