/*
 * Checks that the loader hands back the very ResourceBundle instance that getBundle caches for
 * resources/libRes.
 */
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class OiJarResourceLoaderTest
{
    @Test
    void jarBundleIsTheLoadedLibRes()
    {
        assertSame(ResourceBundle.getBundle("resources/libRes"), new OiJarResourceLoader().getJarBundle());
    }
}
