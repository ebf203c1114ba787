// Stand-in for Oracle Universal Installer's part in the Shutdown query: takes name=value
// arguments, hands each in as a named input and prints what the query returns.
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

public class InstallerRunner
{
    public static void main(String args[]) throws Exception
    {
        Vector v = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            v.addElement(new OiilActionInputElement(args[i].substring(0, eq), args[i].substring(eq + 1)));
        }
        System.out.println("Return value from Query: " + new oracle.Shutdown().performQuery(v));
    }
}
