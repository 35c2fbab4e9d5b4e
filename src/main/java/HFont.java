import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font. The bitmap fonts "/small", "/big" and "/medium" have no art, so each draws with the
 * device font of the matching size. drawString places the text for every anchor itself, VCENTER
 * and 0 (TOP|LEFT) included.
 */
public class HFont
{
	Font mFont;
	int mCharSpacing;

	public HFont(String name)
	{
		int size = Font.SIZE_MEDIUM;
		if ("/small".equals(name))
			size = Font.SIZE_SMALL;
		else if ("/big".equals(name))
			size = Font.SIZE_LARGE;
		mFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
	}

	/** Changes the advance between characters by spacing pixels. */
	public void setCharSpacing(int spacing)
	{
		mCharSpacing = spacing;
	}

	public int getHeight()
	{
		return mFont.getHeight();
	}

	public int stringWidth(String s)
	{
		if (s.length() == 0)
			return 0;
		// Spacing goes only between characters, not after the last one: 3 characters 30 pixels
		// wide with spacing 2 give 34. The empty check matters because a length of 0 would
		// otherwise subtract one spacing.
		return mFont.stringWidth(s) + mCharSpacing * (s.length() - 1);
	}

	/** Draws in black, the ink of the bitmap fonts. */
	public void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		drawString(g, s, x, y, anchor, 0x000000);
	}

	/** The glyphs have a white edge, as the bitmap fonts do, so they read on dark and light screens. */
	public void drawString(Graphics g, String s, int x, int y, int anchor, int colour)
	{
		if (s == null)
			return;
		x = GameSprite.anchorX(x, stringWidth(s), anchor);
		// Runs are drawn from their top, so a BASELINE anchor lifts y by the baseline position.
		if ((anchor & Graphics.BASELINE) != 0)
			y -= mFont.getBaselinePosition();
		else
			y = GameSprite.anchorY(y, getHeight(), anchor);
		g.setFont(mFont);
		// The edge is four copies shifted one pixel each way. The coloured run is drawn last so
		// that it covers their middle.
		g.setColor(0xFFFFFF);
		drawRun(g, s, x - 1, y);
		drawRun(g, s, x + 1, y);
		drawRun(g, s, x, y - 1);
		drawRun(g, s, x, y + 1);
		g.setColor(colour);
		drawRun(g, s, x, y);
	}

	void drawRun(Graphics g, String s, int x, int y)
	{
		// With no spacing the device draws the whole string; otherwise each character is placed by
		// hand, advancing by its width plus the spacing.
		if (mCharSpacing == 0)
		{
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
			x += mFont.charWidth(c) + mCharSpacing;
		}
	}
}
