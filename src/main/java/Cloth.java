/**
 * One piece of clothing from the clothing files. Its id is also its sprite id. A top whose
 * backIndex is above 0 is a dress: it has a back part reaching down over the bottom slot.
 */
public class Cloth
{
	/** [set][type][index]: the tables of tops (1), bottoms (2) and shoes (3) of set 0. */
	static Cloth[][][] clothes;

	short id;
	byte layer;
	byte backIndex;
	short[] attributes;
	short[] cancels;

	/** 1 top, 2 bottom, 3 shoes: the table that holds the id; 0 when none does. */
	static int getType(int id)
	{
		// Only set 0 is searched. Slot 0 of a set is not a type and is skipped.
		for (int type = 1; type < clothes[0].length; type++)
			if (indexOf(clothes[0][type], id) >= 0)
				return type;
		return 0;
	}

	static int indexOf(Cloth[] table, int id)
	{
		// A null table counts as empty, but its entries must not be null.
		for (int i = 0; table != null && i < table.length; i++)
			if (table[i].id == id)
				return i;
		return -1;
	}

	static Cloth getClothById(int id)
	{
		int type = getType(id);
		// getType found the id in that table, so the index here is never -1.
		return type == 0 ? null : clothes[0][type][indexOf(clothes[0][type], id)];
	}

	static boolean contains(short[] list, int value)
	{
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i] == value)
				return true;
		return false;
	}

	boolean hasAttribute(int attribute)
	{
		return contains(attributes, attribute);
	}

	/** True when wearing this spoils the style. */
	boolean hasCancels(int style)
	{
		return contains(cancels, style);
	}

	boolean isDress()
	{
		// backIndex alone is not enough: only a top can be a dress.
		return backIndex > 0 && getType(id) == 1;
	}
}
