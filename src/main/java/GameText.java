import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in one of GameState.gFonts, placed as a block by a MIDP anchor. With a width it wraps at
 * words, or with setScrollX(true) keeps each line whole and scrolls a line wider than the width
 * sideways; with a height the lines past it are clipped off.
 */
public class GameText extends BaseObject
{
	public static final byte HASH_TYPE = 15;

	String mText;
	byte mFont;
	int mColour, mAnchor, mX, mY, mWidth, mHeight;
	boolean mScrollX;
	int mScrollOffset;
	/** Scroll rows up from the first line, for message boxes. */
	int mFirstLine;
	Vector mLines;

	public GameText(String text, byte font)
	{
		this(text, font, 0, 0);
	}

	public GameText(String text, byte font, int colour, int anchor)
	{
		this(text, font, colour, anchor, 0, 0);
	}

	public GameText(String text, byte font, int colour, int anchor, int x, int y)
	{
		// Null text is kept as empty text.
		mText = text == null ? "" : text;
		mFont = font;
		mColour = colour;
		mAnchor = anchor;
		mX = x;
		mY = y;
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	public GameText setWidth(int w)
	{
		mWidth = w;
		// Changing the width or the wrap mode drops the cached lines, so they are wrapped again.
		mLines = null;
		return this;
	}

	public GameText setHeight(int h)
	{
		mHeight = h;
		return this;
	}

	public GameText setScrollX(boolean b)
	{
		mScrollX = b;
		mLines = null;
		return this;
	}

	public void setText(String text)
	{
		mText = text == null ? "" : text;
		mLines = null;
		mFirstLine = 0;
	}

	public static GameText getGameText(GameObject o)
	{
		return (GameText) o.getPropertyByHashType(HASH_TYPE);
	}

	HFont font()
	{
		return font(mFont);
	}

	/** The font, loaded again when a state change dropped it. */
	static HFont font(byte font)
	{
		// font must be a valid index into gFonts.
		if (GameState.gFonts[font] == null)
			GameState.getInstance().loadFonts();
		return GameState.gFonts[font];
	}

	/** Splits at line breaks, then, unless scrolling sideways, wraps at spaces to the width. */
	static Vector wrap(String text, HFont font, int width, boolean keepLines)
	{
		Vector lines = new Vector();
		int start = 0;
		// The <= keeps a last, empty line after a trailing break: "a\n" gives "a" and an empty
		// line.
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String para = text.substring(start, end);
			while (!keepLines && width > 0 && font.stringWidth(para) > width)
			{
				int cut = para.length();
				// Backs up to the last space that fits. lastIndexOf gives -1 when no space is
				// left.
				while (cut > 0 && font.stringWidth(para.substring(0, cut)) > width)
					cut = para.lastIndexOf(' ', cut - 1);
				if (cut <= 0)
				{
					// one word wider than the line: cut it by characters
					cut = 1;
					// At least one character per line, so the loop ends even when a single
					// character is wider than the width.
					while (cut < para.length() && font.stringWidth(para.substring(0, cut + 1)) <= width)
						cut++;
				}
				lines.addElement(para.substring(0, cut));
				// The rest is trimmed, so a new line never starts with the space it broke at.
				para = para.substring(cut).trim();
			}
			lines.addElement(para);
			start = end + 1;
		}
		return lines;
	}

	Vector getLines()
	{
		if (mLines == null)
			mLines = wrap(mText, font(), mWidth, mScrollX);
		return mLines;
	}

	int getLineCount()
	{
		return getLines().size();
	}

	int getVisibleLines()
	{
		int h = font().getHeight();
		// With a height, as many whole lines as fit, and at least 1. Height 50 with 12 px lines
		// shows 4.
		return mHeight > 0 ? Math.max(1, mHeight / h) : getLineCount();
	}

	void onUpdate(GameState gs)
	{
		// Grows by one per update, and paint turns it into 2 px per frame.
		if (mScrollX)
			mScrollOffset++;
	}

	void onPaint(Graphics g, int x, int y)
	{
		HFont f = font();
		Vector lines = getLines();
		int lineH = f.getHeight();
		// Fewer lines are drawn when scrolled near the end. mFirstLine must not pass the line
		// count.
		int count = Math.min(getVisibleLines(), lines.size() - mFirstLine);
		x += mX;
		// BASELINE puts the first line's bottom at y; other anchors place the whole block by its
		// height.
		int top = (mAnchor & Graphics.BASELINE) != 0 ? y + mY - lineH : GameSprite.anchorY(y + mY, count * lineH, mAnchor);
		int boxW = mWidth > 0 ? mWidth : 0;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		for (int i = 0; i < count; i++)
		{
			String line = (String) lines.elementAt(mFirstLine + i);
			int lineY = top + i * lineH;
			int w = f.stringWidth(line);
			// Only sideways text with a width scrolls, and only its lines wider than the box.
			// Other lines keep the horizontal anchor and are placed from their own top.
			if (mScrollX && boxW > 0 && w > boxW)
			{
				// The line runs past the box: it is clipped to the box and slides through it.
				int left = GameSprite.anchorX(x, boxW, mAnchor);
				g.clipRect(left, lineY, boxW, lineH);
				// The line enters at the right edge and has fully left at the left after w + boxW
				// pixels. With w 150 and box 100, it repeats every 250 px, which is 125 frames.
				int shift = (mScrollOffset * 2) % (w + boxW);
				f.drawString(g, line, left + boxW - shift, lineY, Graphics.TOP | Graphics.LEFT, mColour);
				// The clip is restored for the following lines and the rest of the frame.
				g.setClip(clipX, clipY, clipW, clipH);
			}
			else
				f.drawString(g, line, x, lineY, (mAnchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP, mColour);
		}
	}
}
