/*
 * PDF GoTo action that writes "/D " and then its destination as the action body; a null
 * destination is rejected at construction.
 */
package app.core;

import java.util.Objects;

final class GoToAction extends PdfAction {
	private PdfDestination destination;

	GoToAction(PdfDestination destination) {
		Objects.requireNonNull(destination, "destination");
		this.destination = destination;
	}

	@Override
	final void writeActionBody(PdfWriter writer) {
		writer.append("/D ");
		this.destination.write(writer);
	}

	@Override
	final String getActionType() {
		return "GoTo";
	}
}
