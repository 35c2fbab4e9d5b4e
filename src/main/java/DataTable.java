import java.util.Hashtable;

/** Named integers kept per object, for the values the screens attach to buttons and models. */
public class DataTable
{
	public static void setInteger(GameObject o, String key, int value)
	{
		// The table is made on the first write, so objects that never store data keep none.
		if (o.mData == null)
			o.mData = new Hashtable();
		o.mData.put(key, new Integer(value));
	}

	public static int getInteger(GameObject o, String key, int defaultValue)
	{
		Integer v = o.mData == null ? null : (Integer) o.mData.get(key);
		// A missing key, or no table at all, gives defaultValue.
		return v == null ? defaultValue : v.intValue();
	}
}
