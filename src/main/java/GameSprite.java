import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws image mId from GameResourceMgr at its object's position, placed by a MIDP anchor (0 means
 * TOP|LEFT), optionally mirrored. With a touch listener, a tap inside its box sends message 105.
 */
public class GameSprite extends BaseObject
{
	public static final byte HASH_TYPE = 13;
	public static final int MESSAGE_TOUCHED = 105;
	/** Drawn at half size: a cloth on its hanger uses the image that the model wears. */
	public static final int FLAG_HALF_SIZE = 4096;

	/** Sprites made while this is set are drawn mirrored. */
	public static boolean flagMirror;

	static Hashtable halfImages = new Hashtable();

	short mId;
	int mAnchor, mX, mY, mFlags, mWidth, mHeight;
	boolean mMirror;
	UiListener mTouchListener;
	/**
	 * A box width of -1 means no tap box is set.
	 */
	int mBoxX, mBoxY, mBoxW = -1, mBoxH;

	public GameSprite(short id)
	{
		this(id, 0, 0);
	}

	/** Every image holds one frame, so frame is always 0. */
	public GameSprite(short id, int frame, int anchor)
	{
		this(id, frame, anchor, 0, 0);
	}

	public GameSprite(short id, int frame, int anchor, int x, int y)
	{
		mId = id;
		mAnchor = anchor;
		mX = x;
		mY = y;
		// Mirroring is fixed when the sprite is made, so later changes to flagMirror leave this
		// sprite as it is.
		mMirror = flagMirror;
		reposition();
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	public GameSprite setFlag(int flag)
	{
		// The size is not worked out again here, so call reposition after setting FLAG_HALF_SIZE.
		mFlags |= flag;
		return this;
	}

	/** Takes the drawn size again from the image table and the flags. */
	public void reposition()
	{
		// Half size halves the table sizes: a 31 by 20 image counts as 15 by 10.
		int shift = (mFlags & FLAG_HALF_SIZE) != 0 ? 1 : 0;
		mWidth = GameResourceMgr.getWidth(mId) >> shift;
		mHeight = GameResourceMgr.getHeight(mId) >> shift;
	}

	public GameSprite setTouchListener(UiListener listener)
	{
		mTouchListener = listener;
		return this;
	}

	/** The tap box, relative to the sprite's position; without one the drawn image is the box. */
	public GameSprite setBBox(int x, int y, int w, int h)
	{
		mBoxX = x;
		mBoxY = y;
		mBoxW = w;
		mBoxH = h;
		return this;
	}

	static int anchorX(int x, int w, int anchor)
	{
		// HCENTER wins over RIGHT. Centring x 100 with w 30 gives 85.
		if ((anchor & Graphics.HCENTER) != 0)
			return x - w / 2;
		if ((anchor & Graphics.RIGHT) != 0)
			return x - w;
		return x;
	}

	static int anchorY(int y, int h, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0)
			return y - h / 2;
		// An image is placed by BASELINE as by BOTTOM.
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			return y - h;
		return y;
	}

	void onUpdate(GameState gs)
	{
		// Only a shown sprite on a touch screen checks for a tap.
		if (mTouchListener == null || !gs.touchScreenOn || !mObject.isShown())
			return;
		int x = mObject.getGlobalX() + mX, y = mObject.getGlobalY() + mY;
		// Without a box, the tap area uses the table size, not the size of the drawn image.
		boolean hit = mBoxW < 0
			? TouchScreen.PointerReleased(anchorX(x, mWidth, mAnchor), anchorY(y, mHeight, mAnchor), mWidth, mHeight)
			: TouchScreen.PointerReleased(x + mBoxX, y + mBoxY, mBoxW, mBoxH);
		if (hit)
			mTouchListener.onMessage(mObject, MESSAGE_TOUCHED);
	}

	Image getImage()
	{
		Image img = GameResourceMgr.loadImage(mId);
		if (img == null || (mFlags & FLAG_HALF_SIZE) == 0)
			return img;
		// Keyed by the full image, so each image is halved only once.
		Image half = (Image) halfImages.get(img);
		if (half == null)
		{
			int w = img.getWidth(), h = img.getHeight();
			int[] src = new int[w * h];
			img.getRGB(src, 0, w, 0, 0, w, h);
			// At least 1 pixel each way. Odd sizes drop the last column or row, so 31 by 20
			// becomes 15 by 10.
			int hw = Math.max(1, w / 2), hh = Math.max(1, h / 2);
			int[] dst = new int[hw * hh];
			// Keeps every second pixel of every second row, with no blending.
			for (int j = 0; j < hh; j++)
				for (int i = 0; i < hw; i++)
					dst[j * hw + i] = src[(j * 2) * w + i * 2];
			// true keeps the alpha of the source pixels.
			half = Image.createRGBImage(dst, hw, hh, true);
			halfImages.put(img, half);
		}
		return half;
	}

	void onPaint(Graphics g, int x, int y)
	{
		Image img = getImage();
		if (img == null)
			return;
		// Drawn at the image's real size, which can differ from the table size used for taps.
		int w = img.getWidth(), h = img.getHeight();
		x = anchorX(x + mX, w, mAnchor);
		y = anchorY(y + mY, h, mAnchor);
		// The anchor is applied by hand, so drawRegion always gets TOP|LEFT.
		g.drawRegion(img, 0, 0, w, h, mMirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
