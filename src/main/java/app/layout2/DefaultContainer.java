/*
 * Declares no members; all behaviour comes from BaseProperty.
 */
package app.layout2;

final class DefaultContainer extends BaseProperty
{
}
