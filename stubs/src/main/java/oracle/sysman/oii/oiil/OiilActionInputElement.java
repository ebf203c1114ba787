// Stand-in for Oracle Universal Installer's named input of a query.
package oracle.sysman.oii.oiil;

public class OiilActionInputElement
{
    private String m_name;
    private Object m_value;

    public OiilActionInputElement(String name, Object value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public Object getObject()
    {
        return m_value;
    }
}
