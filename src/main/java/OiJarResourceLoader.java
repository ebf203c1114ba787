/*
 * Exposes a single resource bundle, loaded once from resources/libRes when the class initializes,
 * through the jar-resource interface, and offers static string and object lookups that return the
 * key itself whenever the lookup throws.
 */
import java.util.ResourceBundle;

import oracle.sysman.oii.oiix.OiixJarResourceIF;

public class OiJarResourceLoader implements OiixJarResourceIF
{

    private static ResourceBundle s_rb = ResourceBundle.getBundle( "resources/libRes" );

    public ResourceBundle getJarBundle( )
    {
        return s_rb;
    }

    public static String getString( String key )
    {
        try
        {
            return s_rb.getString(key);
        }
        catch( Exception ex )
        {
            return key;
        }
    }

    public static Object getObject( String key )
    {
        try
        {
            return s_rb.getObject( key );
        }
        catch( Exception ex )
        {
            return key;
        }
    }



}
