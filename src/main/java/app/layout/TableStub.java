/*
 * Declares an empty package-private subclass of BaseStub.
 */
package app.layout;

class TableStub extends BaseStub {}
