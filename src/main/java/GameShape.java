import javax.microedition.lcdui.Graphics;

/** A rectangle, filled or outlined, placed by a MIDP anchor (0 means TOP|LEFT). */
public class GameShape extends BaseObject
{
	int mKind, mAnchor, mWidth, mHeight, mColour;
	boolean mFilled;

	/** kind 0 is the only shape, a rectangle. */
	public GameShape(int kind, int anchor)
	{
		mKind = kind;
		mAnchor = anchor;
	}

	public GameShape setRect(int w, int h, int colour, boolean filled)
	{
		mWidth = w;
		mHeight = h;
		mColour = colour;
		mFilled = filled;
		return this;
	}

	void onPaint(Graphics g, int x, int y)
	{
		// The anchor is applied to the rectangle's own size.
		x = GameSprite.anchorX(x, mWidth, mAnchor);
		y = GameSprite.anchorY(y, mHeight, mAnchor);
		g.setColor(mColour);
		// drawRect covers w+1 by h+1 pixels, so passing w-1 and h-1 keeps the outline the same
		// size as the fill.
		if (mFilled)
			g.fillRect(x, y, mWidth, mHeight);
		else
			g.drawRect(x, y, mWidth - 1, mHeight - 1);
	}
}
