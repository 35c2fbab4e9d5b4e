import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Images by id ("/img/<id>.png", loaded once and kept until destroyImages), their sizes from
 * bbox.bin (a short count, then a short width and a short height per id from 0), data files, and
 * records in the MIDP record store.
 */
public class GameResourceMgr
{
	static Hashtable images = new Hashtable();
	static short[] bboxWidth = new short[0], bboxHeight = new short[0];

	public static Image loadImage(short id)
	{
		Short key = new Short(id);
		Image img = (Image) images.get(key);
		// Only a miss loads. A failed load is not cached, so it is tried again on the next call.
		if (img == null)
		{
			try
			{
				img = Image.createImage("/img/" + id + ".png");
				images.put(key, img);
			}
			catch (Exception e)
			{
				Tools.println("missing image " + id);
				return null;
			}
		}
		return img;
	}

	public static void loadImages(short[] ids)
	{
		for (int i = 0; i < ids.length; i++)
			loadImage(ids[i]);
	}

	public static boolean isLoaded(short id)
	{
		return images.containsKey(new Short(id));
	}

	public static void destroyImages()
	{
		images.clear();
		// Half-size images are keyed by their full image, so both caches are dropped together.
		GameSprite.halfImages.clear();
	}

	public static int getWidth(short id)
	{
		// Ids outside the table give 0.
		return id >= 0 && id < bboxWidth.length ? bboxWidth[id] : 0;
	}

	public static int getHeight(short id)
	{
		return id >= 0 && id < bboxHeight.length ? bboxHeight[id] : 0;
	}

	public static boolean loadBBox(String name)
	{
		// loadBin gives null for a missing file. The exception that follows is caught below, and
		// the old sizes stay.
		DataInputStream is = loadBin(name);
		try
		{
			int count = is.readShort();
			short[] w = new short[count], h = new short[count];
			for (int i = 0; i < count; i++)
			{
				w[i] = is.readShort();
				h[i] = is.readShort();
			}
			is.close();
			// The tables are swapped in only after a full read, so a short file leaves the old
			// ones.
			bboxWidth = w;
			bboxHeight = h;
			return true;
		}
		catch (Exception e)
		{
			Tools.println("Error load bbox " + name);
			return false;
		}
	}

	/** A stream on resource "/" + name, or null when there is none. */
	public static DataInputStream loadBin(String name)
	{
		InputStream is = GameResourceMgr.class.getResourceAsStream("/" + name);
		return is == null ? null : new DataInputStream(is);
	}

	/** Keeps the bytes as the one record of the record store name. */
	public static void saveRecord(String name, ByteArrayOutputStream data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			byte[] bytes = data.toByteArray();
			// An empty store gets its first record; otherwise the record with the last id given
			// out is overwritten.
			if (rs.getNumRecords() == 0)
				rs.addRecord(bytes, 0, bytes.length);
			else
				rs.setRecord(rs.getNextRecordID() - 1, bytes, 0, bytes.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			Tools.println("Error save record " + name);
		}
	}

	/** The record saved under name, or null when there is none. */
	public static DataInputStream openRecord(String name)
	{
		try
		{
			// With false, a missing store throws and gives null instead of creating an empty
			// store.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// Reads the record with the last id given out, the one saveRecord writes.
			byte[] bytes = rs.getNumRecords() == 0 ? null : rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();
			return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
