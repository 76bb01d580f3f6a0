package app.font.cff;

import app.layout.ImageResource;

/**
 * Makes, or finds again, the pattern and image form resources a page draws with.
 */
public interface XObjectFactory {

	PatternResource getPattern(ImageResource paint);

	FormFieldNode getForm(ImageSource image);

	/**
	 * Like getForm, with id telling images of equal content apart.
	 */
	FormFieldNode getFormWithId(ImageSource image, long id);
}
