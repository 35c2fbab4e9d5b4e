/**
 * Pointer input, fed by GameCanvas and read once a frame: onUpdate makes the pointer events that
 * came in since the last frame current. A release close to its press is a tap (state 2 for that
 * frame, at _pointer_x/_pointer_y); a longer move is a drag in one of four directions.
 */
public class TouchScreen
{
	public static final int DRAG_UP = 1;
	public static final int DRAG_DOWN = 2;
	public static final int DRAG_LEFT = 3;
	public static final int DRAG_RIGHT = 4;
	/** A move shorter than this many pixels is a tap. */
	static final int DRAG_DISTANCE = 12;

	static TouchScreen gInstance;

	public static int _pointer_x, _pointer_y;
	/** 0 none, 1 down, 2 released this frame. */
	public int _pointer_state;
	int mDrag;

	// events from the canvas, waiting for the next frame
	int mPressX, mPressY;
	boolean mDown;
	int mPendingState, mPendingX, mPendingY, mPendingDrag;

	public static TouchScreen getInstance()
	{
		if (gInstance == null)
			gInstance = new TouchScreen();
		return gInstance;
	}

	/**
	 * The canvas calls these on its event thread while onUpdate runs in the frame loop, hence
	 * synchronized.
	 */
	synchronized void pointerPressed(int x, int y)
	{
		mDown = true;
		mPressX = x;
		mPressY = y;
	}

	synchronized void pointerReleased(int x, int y)
	{
		// A release without a press is ignored.
		if (!mDown)
			return;
		mDown = false;
		int dx = x - mPressX, dy = y - mPressY;
		// Under 12 pixels on both axes is a tap. Otherwise the longer axis gives the direction,
		// and a tie counts as vertical.
		if (Math.abs(dx) < DRAG_DISTANCE && Math.abs(dy) < DRAG_DISTANCE)
		{
			mPendingState = 2;
			mPendingX = x;
			mPendingY = y;
		}
		else if (Math.abs(dx) > Math.abs(dy))
			mPendingDrag = dx < 0 ? DRAG_LEFT : DRAG_RIGHT;
		else
			mPendingDrag = dy < 0 ? DRAG_UP : DRAG_DOWN;
	}

	public synchronized void onUpdate()
	{
		// A pending release wins over the down state, so a press and release within one frame
		// still gives a tap.
		_pointer_state = mPendingState != 0 ? mPendingState : (mDown ? 1 : 0);
		// The coordinates stay those of the last tap in the frames after it.
		_pointer_x = mPendingX;
		_pointer_y = mPendingY;
		mDrag = mPendingDrag;
		// Cleared so that a tap or drag lasts for a single frame.
		mPendingState = 0;
		mPendingDrag = 0;
	}

	/** Forgets this frame's tap and drag once something has used them. */
	public void resetState()
	{
		_pointer_state = 0;
		mDrag = 0;
	}

	/** True on the frame a tap is released inside the rectangle. */
	public static boolean PointerReleased(int x, int y, int w, int h)
	{
		TouchScreen t = getInstance();
		// The rectangle includes its left and top edges but not its right and bottom.
		return t._pointer_state == 2 && _pointer_x >= x && _pointer_x < x + w && _pointer_y >= y && _pointer_y < y + h;
	}

	public static boolean PointerDragged(int dir)
	{
		return getInstance().mDrag == dir;
	}
}
