package se.valtatix.commons.translation;

/**
 * Base of the classes that hold a group of Translatable constants.
 */
public abstract class TranslatableContainer
{
}
