// Stand-in for Oracle Universal Installer's query interface: the installer calls
// performQuery on the class that a query names, with the query's inputs.
package oracle.sysman.oii.oiil;

import java.util.Vector;

public interface OiilQuery
{
    Object performQuery(Vector inputs) throws OiilQueryException;
}
