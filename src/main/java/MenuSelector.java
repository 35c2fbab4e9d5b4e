/**
 * Chooses one child of its object as the current one. Type 1 is a horizontal list and type 3 a
 * vertical one: the children are laid out along the axis elementSize apart, centred on the object,
 * and only those inside the visible length are shown, scrolled so that the current one is among
 * them. Type 0 is a group that its caller lays out. While the object has focus, LEFT/RIGHT (or
 * UP/DOWN) move to the next enabled child, and the current child has focus exactly while the
 * object has it.
 */
public class MenuSelector extends BaseObject
{
	public static final byte HASH_TYPE = 17;
	public static final byte TYPE_GROUP = 0;
	public static final byte TYPE_HORIZONTAL = 1;
	public static final byte TYPE_VERTICAL = 3;

	byte mType;
	int mLength, mCrossSize, mElementSize;
	/** A vertical list runs upwards with UP to the next entry until reverse() turns it over. */
	boolean mReversed;
	/** Touch: no child is highlighted, entries are tapped. */
	public boolean mDontHighlight;
	public GameObject current;
	GameObject mBefore, mAfter;
	boolean mHideArrows = true;
	int mFirst;

	public MenuSelector(byte type)
	{
		this(type, 0, 0, 0);
	}

	public MenuSelector(byte type, int length, int crossSize, int elementSize)
	{
		mType = type;
		mLength = length;
		mCrossSize = crossSize;
		mElementSize = elementSize;
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	public static MenuSelector getMenuSelector(GameObject o)
	{
		return (MenuSelector) o.getPropertyByHashType(HASH_TYPE);
	}

	public void reverse()
	{
		mReversed = !mReversed;
	}

	/** The arrows show while entries lie beyond the visible part that way; with hide false, always. */
	public void setArrows(GameObject before, GameObject after, boolean hide)
	{
		mBefore = before;
		mAfter = after;
		mHideArrows = hide;
	}

	public void setCurrent(GameObject o)
	{
		current = o;
	}

	public GameObject getCurrent()
	{
		return current;
	}

	public int getCurrentPosition(GameObject obj)
	{
		// -1 when nothing is chosen or the chosen child belongs to another object.
		if (current == null || current.mParent != obj)
			return -1;
		return obj.getChildPosition(current);
	}

	/** Back to the first enabled child. */
	public void reset()
	{
		current = null;
		if (mObject == null)
			return;
		for (GameObject c = mObject.mChild; c != null; c = c.mNext)
			if (c.isEnabled() && !c.isFlag(GameObject.FLAG_DESTROYED))
			{
				current = c;
				return;
			}
	}

	/** The next enabled child after (dir 1) or before (dir -1) the current one. */
	void move(int dir)
	{
		GameObject[] children = mObject.getChildArray();
		int i = mObject.getChildPosition(current);
		// Stops at either end without wrapping; if no enabled child lies that way, current stays.
		for (i += dir; i >= 0 && i < children.length; i += dir)
			if (children[i].isEnabled() && !children[i].isFlag(GameObject.FLAG_DESTROYED))
			{
				current = children[i];
				return;
			}
	}

	void onUpdate(GameState gs)
	{
		// Chooses again when the current child was destroyed or no longer belongs to this object.
		if (current == null || current.mParent != mObject || current.isFlag(GameObject.FLAG_DESTROYED))
			reset();
		boolean focused = mObject.hasFocus();
		if (focused && current != null)
		{
			int key = gs.keyClicked;
			int prev = GameState.ACTION_LEFT, next = GameState.ACTION_RIGHT;
			if (mType == TYPE_VERTICAL)
			{
				// Vertical offsets are negated, so a higher index sits higher: unreversed, DOWN
				// goes back and UP forward.
				prev = mReversed ? GameState.ACTION_UP : GameState.ACTION_DOWN;
				next = mReversed ? GameState.ACTION_DOWN : GameState.ACTION_UP;
			}
			if (key == prev)
				move(-1);
			else if (key == next)
				move(1);
		}
		for (GameObject c = mObject.mChild; c != null; c = c.mNext)
			c.focus(focused && c == current && !mDontHighlight);
		sortItems(mObject);
	}

	/** Lays the children out again and shows the arrows. */
	public void sortItems(GameObject obj)
	{
		if (mType == TYPE_GROUP)
			return;
		GameObject[] children = obj.getChildArray();
		int n = 0;
		for (int i = 0; i < children.length; i++)
			if (!children[i].isFlag(GameObject.FLAG_DESTROYED))
				children[n++] = children[i];
		// elementSize 0 shows every child. Length 200 with elementSize 60 shows 3.
		int visibleCount = mElementSize > 0 ? Math.max(1, mLength / mElementSize) : n;
		int index = 0;
		while (index < n && children[index] != current)
			index++;
		if (index < n)
		{
			if (index < mFirst)
				mFirst = index;
			if (index >= mFirst + visibleCount)
				mFirst = index - visibleCount + 1;
		}
		// The window follows current, then is clamped so it never runs past the end; with fewer
		// children than fit, mFirst is 0.
		mFirst = Math.max(0, Math.min(mFirst, n - visibleCount));
		int shown = Math.min(n, visibleCount);
		for (int i = 0; i < n; i++)
		{
			int p = i - mFirst;
			// Centres the shown entries on the object: 3 shown 60 apart sit at -60, 0 and 60.
			int offset = p * mElementSize - (shown - 1) * mElementSize / 2;
			if (mType == TYPE_VERTICAL)
				children[i].setLocalXY(0, mReversed ? offset : -offset);
			else
				children[i].setLocalXY(offset, 0);
			children[i].visible(p >= 0 && p < visibleCount);
		}
		// The arrows change only while the list has focus.
		if (!obj.hasFocus())
			return;
		GameObject before = mBefore, after = mAfter;
		// The parent's arrows 41 and 42 are used only when no before arrow was set.
		if (before == null && obj.mParent != null)
		{
			before = obj.mParent.getChildByHashName((byte) 41);
			after = obj.mParent.getChildByHashName((byte) 42);
		}
		if (before != null)
			before.visible(!mHideArrows || mFirst > 0);
		if (after != null)
			after.visible(!mHideArrows || mFirst + visibleCount < n);
	}
}
