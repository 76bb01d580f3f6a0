/*
 * Contract for an ordered colour adjustment that writes itself, transforms a colour and copies
 * itself.
 */
package app.layout2;

interface ColorTransform {
	void apply(String name, AttributeWriter writer);

	int getOrder();

	app.core.Color2 transform(app.core.Color2 color);

	ColorTransform copy();
}
