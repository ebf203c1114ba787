// Stand-in for Oracle Universal Installer's access to this process's own environment,
// handing on to libc through JNA, so that a program started afterwards inherits it.
package oracle.sysman.oii.oiip.oiipg;

import com.sun.jna.platform.unix.LibC;

public class OiipgEnvironment
{
    public static String getEnv(String name)
    {
        return LibC.INSTANCE.getenv(name);
    }

    public static void setEnv(String name, String value)
    {
        LibC.INSTANCE.setenv(name, value, 1);
    }
}
