// Stand-in for Oracle Universal Installer's exception of a query that fails.
package oracle.sysman.oii.oiil;

public class OiilQueryException extends Exception
{
}
