// Stand-in for Oracle Universal Installer's interface of a jar's resource bundle.
package oracle.sysman.oii.oiix;

import java.util.ResourceBundle;

public interface OiixJarResourceIF
{
    ResourceBundle getJarBundle();
}
