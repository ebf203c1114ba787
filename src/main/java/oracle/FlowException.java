/*
 * Checked exception type with no fields or constructors of its own.
 */
package oracle;

public class FlowException extends Exception
{
}
