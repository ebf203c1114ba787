/*
 * Looks up localized strings and objects in a bundle obtained once from ThisResourceBundle,
 * returning the key itself when a lookup throws, so a missing entry shows up in the output as its
 * key.
 */
package oracle;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RBMgr
{

    private static ResourceBundle s_rb = ThisResourceBundle.getResBundle();

    public ResourceBundle getJarBundle()
    {
        return s_rb;
    }

    public static String getString(String key)
    {
        try
        {
            return s_rb.getString(key);
        } catch (Exception ex)
        {
            return key;
        }
    }

    public static Object getObject(String key)
    {
        try
        {
            return s_rb.getObject(key);
        } catch (Exception ex)
        {
            return key;
        }
    }

    /**
     * Uses the looked-up text as a MessageFormat pattern: the pattern {0} failed with args {x}
     * gives x failed, and a key with no entry is used as the pattern itself.
     */
    public static String getString(String key, Object[] args)
    {
        MessageFormat formatter = new MessageFormat("");
        try
        {
            formatter.applyPattern(getString(key));
            return formatter.format(args);
        } catch (Exception ex)
        {
            return key;
        }
    }
}
