import javax.microedition.lcdui.Graphics;

/**
 * A property carried by a GameObject. Properties are updated before the object's children and
 * drawn at the object's global position.
 */
public class BaseObject
{
	GameObject mObject;
	boolean mDestroyed;
	boolean mVisible = true;

	/** The type id that GameObject.getPropertyByHashType looks for. */
	byte getHashType()
	{
		return 0;
	}

	void onUpdate(GameState gs)
	{
	}

	void onPaint(Graphics g, int x, int y)
	{
	}

	/** True while this property wants its object left out of the frame (blinking). */
	boolean hidesObject()
	{
		return false;
	}

	/** Removes the property after the current update of its object. */
	public void destroy()
	{
		// The property stays in its object's list until that object's update has run its
		// properties; it is skipped from now on.
		mDestroyed = true;
	}

	public BaseObject visible(boolean b)
	{
		mVisible = b;
		return this;
	}

	/** True when the key action is meant for this property: its object is enabled and focused. */
	boolean takesKeys()
	{
		// mObject is set only by GameObject.addProperty, so this throws before the property has
		// been added to an object.
		return mObject.isEnabled() && mObject.hasFocus();
	}
}
