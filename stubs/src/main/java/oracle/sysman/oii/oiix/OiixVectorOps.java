// Stand-in for Oracle Universal Installer's Vector helpers.
package oracle.sysman.oii.oiix;

import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

public class OiixVectorOps
{
    /**
     * @return the index of the input element named name, -1 where there is none
     */
    public static int vectIndexOf(Vector inputs, String name)
    {
        for (int i = 0; i < inputs.size(); i++)
        {
            Object o = inputs.elementAt(i);
            if ((o instanceof OiilActionInputElement)
                    && name.equals(((OiilActionInputElement) o).getName()))
                return i;
        }
        return -1;
    }
}
