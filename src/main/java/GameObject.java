import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A node of the scene graph: an id (mHashName), a position relative to its parent, flags, a list
 * of properties and a list of children. Later children are drawn on top.
 */
public class GameObject
{
	public static final int FLAG_VISIBLE = 1;
	public static final int FLAG_FOCUS = 2;
	public static final int FLAG_ENABLED = 4;
	public static final int FLAG_DESTROYED = 8;

	public byte mHashName;
	public GameObject mParent;
	public GameObject mChild;
	public GameObject mNext;
	/**
	 * New objects are visible and enabled, but not focused.
	 */
	int mFlags = FLAG_VISIBLE | FLAG_ENABLED;
	int mX, mY;
	Vector mProperties = new Vector();
	/** The integers that DataTable keeps for this object. */
	Hashtable mData;

	public GameObject()
	{
	}

	public GameObject(byte hashName)
	{
		mHashName = hashName;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Tree
	//////////////////////////////////////////////////////////////////////////////

	/** Appends o as the last child, taking it from its old parent first. */
	public GameObject addChild(GameObject o)
	{
		return addChild(o, true, null);
	}

	/** With atEnd false, o is inserted before ref (or first when ref is not a child). */
	public GameObject addChild(GameObject o, boolean atEnd, GameObject ref)
	{
		// An object has one parent, so it is unlinked first and never sits in two child lists.
		if (o.mParent != null)
			o.mParent.removeChild(o);
		o.mParent = this;
		// The object goes first when there are no children yet, or when it is placed before the
		// first child, before null, or before an object that is not a child.
		if (mChild == null || (!atEnd && (ref == mChild || ref == null || ref.mParent != this)))
		{
			o.mNext = mChild;
			mChild = o;
			return this;
		}
		GameObject prev = mChild;
		// With atEnd this walks to the last child; otherwise it stops at the child just before
		// ref.
		while (prev.mNext != null && (atEnd || prev.mNext != ref))
			prev = prev.mNext;
		o.mNext = prev.mNext;
		prev.mNext = o;
		return this;
	}

	public void removeChild(GameObject o)
	{
		if (o == null || o.mParent != this)
			return;
		// o is known to be a child here. When it is not the first child, it has a previous
		// sibling.
		if (mChild == o)
			mChild = o.mNext;
		else
			getPrevChild(o).mNext = o.mNext;
		// Cleared so the removed object can be added elsewhere without carrying its old siblings.
		o.mParent = null;
		o.mNext = null;
	}

	public GameObject[] getChildArray()
	{
		// getChildPosition(null) counts the children.
		GameObject[] children = new GameObject[getChildPosition(null)];
		int i = 0;
		for (GameObject c = mChild; c != null; c = c.mNext)
			children[i++] = c;
		return children;
	}

	public GameObject getChildByHashName(byte hash)
	{
		for (GameObject c = mChild; c != null; c = c.mNext)
			if (c.mHashName == hash)
				return c;
		return null;
	}

	/** Searches the children, then their subtrees, depth first. */
	public GameObject getChildTreeByHashName(byte hash)
	{
		for (GameObject c = mChild; c != null; c = c.mNext)
		{
			if (c.mHashName == hash)
				return c;
			GameObject found = c.getChildTreeByHashName(hash);
			if (found != null)
				return found;
		}
		return null;
	}

	public GameObject getPrevChild(GameObject c)
	{
		for (GameObject p = mChild; p != null; p = p.mNext)
			if (p.mNext == c)
				return p;
		return null;
	}

	/** The index of c among the children; with c null or absent, the number of children. */
	public int getChildPosition(GameObject c)
	{
		int i = 0;
		// Stops at c or at the end of the list, so an absent c gives the number of children.
		for (GameObject p = mChild; p != null && p != c; p = p.mNext)
			i++;
		return i;
	}

	/** True when o is this object or one of its ancestors. */
	public boolean isOnParentsTree(GameObject o)
	{
		for (GameObject p = this; p != null; p = p.mParent)
			if (p == o)
				return true;
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////
	// State
	//////////////////////////////////////////////////////////////////////////////

	public boolean isFlag(int flag)
	{
		return (mFlags & flag) != 0;
	}

	GameObject setFlag(int flag, boolean b)
	{
		if (b)
			mFlags |= flag;
		else
			mFlags &= ~flag;
		return this;
	}

	public GameObject focus(boolean b)
	{
		return setFlag(FLAG_FOCUS, b);
	}

	public boolean hasFocus()
	{
		return isFlag(FLAG_FOCUS);
	}

	public GameObject enable(boolean b)
	{
		return setFlag(FLAG_ENABLED, b);
	}

	public boolean isEnabled()
	{
		return isFlag(FLAG_ENABLED);
	}

	public GameObject visible(boolean b)
	{
		return setFlag(FLAG_VISIBLE, b);
	}

	public GameObject enableAndVisible(boolean b)
	{
		return enable(b).visible(b);
	}

	/** True when this object and all its ancestors are visible, so a player can see and tap it. */
	boolean isShown()
	{
		for (GameObject p = this; p != null; p = p.mParent)
			if (!p.isFlag(FLAG_VISIBLE) || p.isFlag(FLAG_DESTROYED))
				return false;
		return true;
	}

	public GameObject setLocalX(int x)
	{
		mX = x;
		return this;
	}

	public GameObject setLocalY(int y)
	{
		mY = y;
		return this;
	}

	public GameObject setLocalXY(int x, int y)
	{
		mX = x;
		mY = y;
		return this;
	}

	public int getLocalX()
	{
		return mX;
	}

	public int getLocalY()
	{
		return mY;
	}

	public int getGlobalX()
	{
		// Adds the local positions up the parents: x 10 under a parent at global x 30 gives 40.
		return mParent == null ? mX : mX + mParent.getGlobalX();
	}

	public int getGlobalY()
	{
		return mParent == null ? mY : mY + mParent.getGlobalY();
	}

	//////////////////////////////////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////////////////////////////////

	public GameObject addProperty(BaseObject p)
	{
		// An object moves under one ObjectExtension at a time: a new one replaces the old.
		if (p.getHashType() == ObjectExtension.HASH_TYPE)
		{
			BaseObject old = getPropertyByHashType(ObjectExtension.HASH_TYPE);
			if (old != null)
				mProperties.removeElement(old);
		}
		p.mObject = this;
		mProperties.addElement(p);
		return this;
	}

	/** The first live property of that type, or null. */
	public BaseObject getPropertyByHashType(byte type)
	{
		for (int i = 0; i < mProperties.size(); i++)
		{
			BaseObject p = (BaseObject) mProperties.elementAt(i);
			// Destroyed properties are skipped here, though they stay in the list until their
			// object's update removes them.
			if (p.getHashType() == type && !p.mDestroyed)
				return p;
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Life
	//////////////////////////////////////////////////////////////////////////////

	/** Marks the object; its parent removes it after the current update. It is no longer drawn. */
	public void destroy()
	{
		// The object stays in the tree until its parent's next update removes it.
		setFlag(FLAG_DESTROYED, true);
	}

	public void destroyNow()
	{
		// Unlinked at once, so walking the siblings by mNext no longer meets it.
		if (mParent != null)
			mParent.removeChild(this);
		setFlag(FLAG_DESTROYED, true);
	}

	public void destroyAllChildrenNow()
	{
		// Each destroyNow unlinks mChild, so the loop ends once the list is empty.
		while (mChild != null)
			mChild.destroyNow();
	}

	private void removeDestroyedChildren()
	{
		GameObject c = mChild;
		while (c != null)
		{
			// next is read first because removeChild clears c.mNext.
			GameObject next = c.mNext;
			if (c.isFlag(FLAG_DESTROYED))
				removeChild(c);
			c = next;
		}
	}

	/** Updates the properties, then the children; a disabled object stops here. */
	public void onUpdate(GameState gs)
	{
		// A disabled or destroyed object skips its properties and its whole subtree.
		if (!isEnabled() || isFlag(FLAG_DESTROYED))
			return;
		// Children destroyed since the last update are dropped before anything runs.
		removeDestroyedChildren();
		for (int i = 0; i < mProperties.size(); i++)
		{
			BaseObject p = (BaseObject) mProperties.elementAt(i);
			// A property destroyed earlier in this loop is not run.
			if (!p.mDestroyed)
				p.onUpdate(gs);
		}
		// Removed from the back so the indexes still to be checked stay valid.
		for (int i = mProperties.size() - 1; i >= 0; i--)
			if (((BaseObject) mProperties.elementAt(i)).mDestroyed)
				mProperties.removeElementAt(i);
		// The children are taken up front: handlers may move, add or remove children meanwhile.
		GameObject[] children = getChildArray();
		// A child that a handler moved to another parent during this loop is skipped.
		for (int i = 0; i < children.length; i++)
			if (children[i].mParent == this)
				children[i].onUpdate(gs);
		// Removes the children destroyed during this update.
		removeDestroyedChildren();
	}

	public static void onPaintNext(GameObject o, Graphics g)
	{
		// Subtracting o's own offset gives its parent's global position, and paint adds the offset
		// back.
		o.paint(g, o.getGlobalX() - o.mX, o.getGlobalY() - o.mY);
	}

	private void paint(Graphics g, int parentX, int parentY)
	{
		if (!isFlag(FLAG_VISIBLE) || isFlag(FLAG_DESTROYED))
			return;
		// One hiding property leaves out the object and its whole subtree for this frame.
		for (int i = 0; i < mProperties.size(); i++)
			if (((BaseObject) mProperties.elementAt(i)).hidesObject())
				return;
		int x = parentX + mX, y = parentY + mY;
		for (int i = 0; i < mProperties.size(); i++)
		{
			BaseObject p = (BaseObject) mProperties.elementAt(i);
			// A property that is not visible is not drawn, but it is still updated.
			if (p.mVisible && !p.mDestroyed)
				p.onPaint(g, x, y);
		}
		// Children are drawn after the properties, so on top of them, in list order.
		for (GameObject c = mChild; c != null; c = c.mNext)
			c.paint(g, x, y);
	}
}
