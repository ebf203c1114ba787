/*
 * Groups Integer values under Integer keys in a HashMap of ArrayLists, creating a key's list on
 * its first add; getArrayList returns null for a key that was never added.
 */
package oracle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MultiValueMap extends HashMap
{
    public void add(Integer key, Integer value)
    {
        if (!containsKey(key))
        {
            put(key, new ArrayList<Object>());
        }
        ((ArrayList) get(key)).add(value);
    }

    public ArrayList getArrayList(Integer key)
    {
        if (!containsKey(key))
        {
            return null;
        }
        return (ArrayList) get(key);
    }

    /**
     * Prints one line per key in the form key: values, for example 3: 1, 2 after add(3,1) and
     * add(3,2); the keys come in HashMap order, not insertion order.
     */
    public void print()
    {
        Iterator k = keySet().iterator();
        while (k.hasNext())
        {
            Integer oneKey = (Integer) k.next();
            System.out.print(oneKey + ": ");
            ArrayList val = getArrayList(oneKey);
            for (int i = 0; i < val.size(); i++)
            {
                if (i > 0)
                    System.out.print(", ");
                System.out.print(val.get(i));
            }
            System.out.println("");
        }
    }
}
