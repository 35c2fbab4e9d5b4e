import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Builds the objects that every screen is made of: images, labels, buttons and message boxes. */
public class Helper
{
	public static final int MESSAGE_FIRE = 5;
	static final byte HASH_TEXT = 5;
	static final byte HASH_YES_NO = 37;
	static final byte HASH_POPUP = 48;
	static final byte HASH_POPUP_OK = 35;
	/**
	 * The normal, focused and pressed images of the standard button, in the order Button reads
	 * them.
	 */
	static final short[] MENU_IMAGES = {59, 61, 60};

	//////////////////////////////////////////////////////////////////////////////
	// Images and labels
	//////////////////////////////////////////////////////////////////////////////

	public static GameObject createSimpleImage(short id, int x, int y, int anchor, int frame)
	{
		return new GameObject().setLocalXY(x, y).addProperty(new GameSprite(id, frame, anchor));
	}

	public static GameObject createSimpleImage(short id, int x, int y, int anchor, int frame, boolean mirror)
	{
		GameSprite sprite = new GameSprite(id, frame, anchor);
		// The |= keeps a mirror the sprite already has; passing false never clears it.
		sprite.mMirror |= mirror;
		return new GameObject().setLocalXY(x, y).addProperty(sprite);
	}

	public static GameObject createSimpleImage(short id, int x, int y, int anchor, int frame, byte hashName)
	{
		GameObject o = createSimpleImage(id, x, y, anchor, frame);
		o.mHashName = hashName;
		return o;
	}

	public static GameObject makeLabel(String text, byte hashName, int x, int y, int anchor, byte font)
	{
		return makeLabel(text, hashName, x, y, anchor, font, -1, -1, false);
	}

	/** A width or height of -1 leaves the text unwrapped or unclipped; scrollX keeps lines whole. */
	public static GameObject makeLabel(String text, byte hashName, int x, int y, int anchor, byte font, int width, int height, boolean scrollX)
	{
		GameText gt = new GameText(text, font, 0, anchor);
		// Zero or negative sizes are ignored, the same as -1.
		if (width > 0)
			gt.setWidth(width);
		if (height > 0)
			gt.setHeight(height);
		gt.setScrollX(scrollX);
		return new GameObject(hashName).setLocalXY(x, y).addProperty(gt);
	}

	public static void changeText(GameObject o, String text)
	{
		GameText.getGameText(o).setText(text);
	}

	//////////////////////////////////////////////////////////////////////////////
	// Buttons
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Image 0 normal, 1 focused, 2 pressed. FIRE while it is enabled and focused, or a tap on it,
	 * sends message 5 to the listener.
	 */
	static class Button extends BaseObject
	{
		static final byte HASH_TYPE = 18;
		short[] mImages;
		int mAnchor;
		UiListener mListener;

		byte getHashType()
		{
			return HASH_TYPE;
		}

		int left(int x)
		{
			// Hit testing and drawing use image 0's size for all three states, so the other two
			// images are placed as if they were that size.
			return GameSprite.anchorX(x, GameResourceMgr.getWidth(mImages[0]), mAnchor);
		}

		int top(int y)
		{
			return GameSprite.anchorY(y, GameResourceMgr.getHeight(mImages[0]), mAnchor);
		}

		void onUpdate(GameState gs)
		{
			// A tap is looked at only when FIRE has not fired this frame, so one frame never sends
			// the message twice.
			boolean fire = gs.keyClicked == GameState.ACTION_FIRE && takesKeys();
			if (!fire && gs.touchScreenOn && mObject.isShown()
				&& TouchScreen.PointerReleased(left(mObject.getGlobalX()), top(mObject.getGlobalY()), GameResourceMgr.getWidth(mImages[0]), GameResourceMgr.getHeight(mImages[0])))
			{
				// Clearing the tap keeps other buttons from reacting to the same release.
				TouchScreen.getInstance().resetState();
				fire = true;
			}
			if (fire && mListener != null)
				mListener.onMessage(mObject, MESSAGE_FIRE);
		}

		void onPaint(Graphics g, int x, int y)
		{
			GameState gs = GameState.getInstance();
			// Pressed shows only while focused with FIRE held; with no GameState a focused button
			// shows image 1.
			int state = mObject.hasFocus() ? (gs != null && gs.firePressed ? 2 : 1) : 0;
			Image img = GameResourceMgr.loadImage(mImages[state]);
			g.drawImage(img, left(x), top(y), Graphics.TOP | Graphics.LEFT);
		}
	}

	public static GameObject makeButton(String text, byte hashName, int x, int y, short[] images, UiListener listener, int anchor, byte font)
	{
		GameObject o = new GameObject(hashName).setLocalXY(x, y);
		Button b = new Button();
		b.mImages = images;
		b.mAnchor = anchor;
		b.mListener = listener;
		o.addProperty(b);
		if (text != null)
		{
			// the text sits on the centre of the image
			int cx = b.left(0) + GameResourceMgr.getWidth(images[0]) / 2;
			int cy = b.top(0) + GameResourceMgr.getHeight(images[0]) / 2;
			o.addChild(makeLabel(text, HASH_TEXT, cx, cy, Graphics.HCENTER | Graphics.VCENTER, font));
		}
		return o;
	}

	public static GameObject makeButton(String text, byte hashName, int x, int y, UiListener listener, byte font)
	{
		return makeButton(text, hashName, x, y, MENU_IMAGES, listener, Graphics.HCENTER | Graphics.VCENTER, font);
	}

	public static void buttonChangeText(GameObject button, String text)
	{
		// Only a button made with text has the HASH_TEXT child.
		changeText(button.getChildByHashName(HASH_TEXT), text);
	}

	public static void changeButtonImages(GameObject button, short[] images)
	{
		((Button) button.getPropertyByHashType(Button.HASH_TYPE)).mImages = images;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Message boxes
	//////////////////////////////////////////////////////////////////////////////

	/** The box behind a message: background, border, and the text scrolling with UP/DOWN. */
	static class MessageBox extends BaseObject
	{
		static final byte HASH_TYPE = 19;
		int mWidth, mHeight, mBackground, mBorder;
		boolean mBare;
		GameText mText;

		byte getHashType()
		{
			return HASH_TYPE;
		}

		void onUpdate(GameState gs)
		{
			// last is the highest first line that still fills the view, 0 when all the text fits:
			// 10 lines with 4 visible give 6.
			int last = Math.max(0, mText.getLineCount() - mText.getVisibleLines());
			if (takesKeys())
			{
				if (gs.keyClicked == GameState.ACTION_UP && mText.mFirstLine > 0)
					mText.mFirstLine--;
				else if (gs.keyClicked == GameState.ACTION_DOWN && mText.mFirstLine < last)
					mText.mFirstLine++;
			}
			// scroll arrows that a caller put in the box
			GameObject up = mObject.getChildByHashName((byte) 41), down = mObject.getChildByHashName((byte) 42);
			if (up != null)
				up.visible(mText.mFirstLine > 0);
			if (down != null)
				down.visible(mText.mFirstLine < last);
		}

		void onPaint(Graphics g, int x, int y)
		{
			if (mBare)
				return;
			g.setColor(mBackground);
			// The box is centred on x, y. The border uses width - 1 and height - 1 so that it lies
			// inside the filled area.
			g.fillRect(x - mWidth / 2, y - mHeight / 2, mWidth, mHeight);
			g.setColor(mBorder);
			g.drawRect(x - mWidth / 2, y - mHeight / 2, mWidth - 1, mHeight - 1);
		}
	}

	/** Sets one softkey to a text id, leaving the other as it is; a negative id changes nothing. */
	static void setSoftkey(int side, int textId)
	{
		GameState gs = GameState.getInstance();
		if (textId < 0 || gs == null)
			return;
		// setSoftkeys sets both sides, so the other side's visibility and text are saved first and
		// put back after.
		boolean visible = gs.mSoftkeyVisible[1 - side];
		String text = gs.mSoftkeyText[1 - side];
		gs.setSoftkeys(side == 0 ? textId : -1, side == 1 ? textId : -1);
		gs.mSoftkeyVisible[1 - side] = visible;
		gs.mSoftkeyText[1 - side] = text;
	}

	/** Full width box centred in the game area, as tall as its text needs and the area allows. */
	public static GameObject makeMessageBox(String text, int lskTextId, int rskTextId, byte hashName, UiListener listener, byte font, int margin, int background, int border, int anchor)
	{
		// 8 pixels each side, and the height is capped 16 pixels below the game area.
		int width = GameCanvas.WIDTH - 16;
		int height = getMessageBoxHeight(text, font, margin, width, GameCanvas.GAME_HEIGHT - 16);
		return makeMessageBox(text, lskTextId, rskTextId, hashName, listener, font, margin, width, height, background, border, anchor)
			.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.GAME_HEIGHT / 2);
	}

	/** A box of the given size centred on its object; anchor places the text inside it. */
	public static GameObject makeMessageBox(String text, int lskTextId, int rskTextId, byte hashName, UiListener listener, byte font, int margin, int width, int height, int background, int border, int anchor)
	{
		return makeMessageBox(text, lskTextId, rskTextId, hashName, listener, font, margin, width, height, background, border, anchor, false);
	}

	/**
	 * With bare set the box draws no background or border and its text fills the whole size: the
	 * caller draws the frame (the dialogue bubbles), so the margin is not used.
	 */
	public static GameObject makeMessageBox(String text, int lskTextId, int rskTextId, byte hashName, UiListener listener, byte font, int margin, int width, int height, int background, int border, int anchor, boolean bare)
	{
		if (bare)
			margin = 0;
		GameObject o = new GameObject(hashName);
		MessageBox box = new MessageBox();
		box.mWidth = width;
		box.mHeight = height;
		box.mBackground = background;
		box.mBorder = border;
		box.mBare = bare;
		int x = 0, y = 0;
		// The text origin moves from the box centre to the inner edge that anchor names; centre
		// anchors keep 0. Width 224 and margin 6 with LEFT give x -106.
		if ((anchor & Graphics.LEFT) != 0)
			x = -width / 2 + margin;
		else if ((anchor & Graphics.RIGHT) != 0)
			x = width / 2 - margin;
		if ((anchor & Graphics.TOP) != 0)
			y = -height / 2 + margin;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y = height / 2 - margin;
		box.mText = new GameText(text, font, 0, anchor, x, y).setWidth(width - 2 * margin).setHeight(height - 2 * margin);
		o.addProperty(box);
		o.addProperty(box.mText);
		// The softkeys change when the box is made, not when it shows.
		setSoftkey(0, lskTextId);
		setSoftkey(1, rskTextId);
		return o;
	}

	public static int getMessageBoxHeight(String text, byte font, int margin, int width, int maxHeight)
	{
		HFont f = GameText.font(font);
		// Lines times font height plus a margin above and below: 3 lines of 16 pixels with margin
		// 6 give 60.
		int h = GameText.wrap(text, f, width - 2 * margin, false).size() * f.getHeight() + 2 * margin;
		return Math.min(h, maxHeight);
	}

	/** The message box that holds o, o itself included. */
	public static GameObject getMessageBox(GameObject o)
	{
		// Walks up through the parents; null when none of them holds a box.
		while (o != null && o.getPropertyByHashType(MessageBox.HASH_TYPE) == null)
			o = o.mParent;
		return o;
	}

	/** A question answered through the Yes/No softkeys, which GameState.onKeyClicked reads. */
	public static GameObject makeYesNoMessageBox(int textId, UiListener listener)
	{
		// Text ids 8 and 9 label the left and right softkeys.
		GameObject box = makeMessageBox(GameState.getText(textId), 8, 9, HASH_YES_NO, listener, GameState.FONT_BIG, 6, 0xFFFFFF, 0xFF4492, Graphics.HCENTER | Graphics.VCENTER);
		return box.focus(true);
	}

	/**
	 * A box (hash 48) with the text (hash textHash) over an OK button (hash 35), centred y pixels
	 * below the middle of the game area.
	 */
	public static GameObject makePopup(String text, byte textHash, UiListener listener, byte font, int y, int background, int border)
	{
		int width = GameCanvas.WIDTH - 32;
		int buttonH = GameResourceMgr.getHeight(MENU_IMAGES[0]);
		// The text may take at most half the game area.
		int textH = getMessageBoxHeight(text, font, 6, width, GameCanvas.GAME_HEIGHT / 2);
		int height = textH + buttonH + 6;
		// The box's own text stays empty. The real text is the label child, which starts 6 pixels
		// below the top edge.
		GameObject popup = makeMessageBox("", -1, -1, HASH_POPUP, listener, font, 6, width, height, background, border, Graphics.HCENTER | Graphics.TOP);
		popup.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.GAME_HEIGHT / 2 + y).focus(true);
		popup.addChild(makeLabel(text, textHash, 0, 6 - height / 2, Graphics.HCENTER | Graphics.TOP, font, width - 12, -1, false));
		// The button's bottom edge sits 3 pixels above the box's bottom. The popup and its button
		// both take focus.
		popup.addChild(makeButton(GameState.getText(21), HASH_POPUP_OK, 0, height / 2 - 3 - buttonH / 2, listener, font).focus(true));
		return popup;
	}
}
