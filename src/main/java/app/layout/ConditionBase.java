/*
 * Empty abstract base type with no members of its own.
 */
package app.layout;

abstract class ConditionBase
{
}
