/**
 * Makes its object blink while the object has focus, or all the time. The blink only leaves the
 * object out of some frames, so a destroyed blink leaves the object shown.
 */
public class BlinkOnFocus extends BaseObject
{
	public static final byte HASH_TYPE = 20;
	static final int PERIOD = 300;

	boolean mAlways;

	public BlinkOnFocus()
	{
		this(false);
	}

	public BlinkOnFocus(boolean always)
	{
		mAlways = always;
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	boolean hidesObject()
	{
		// Never hides once destroyed, nor while the object is unfocused unless it blinks always.
		if (mDestroyed || !(mAlways || mObject.hasFocus()))
			return false;
		// Hidden in every odd 300 ms slice of the clock: 300 to 599 ms hidden, 600 to 899 shown.
		return (System.currentTimeMillis() / PERIOD) % 2 == 1;
	}

	public static BlinkOnFocus getBlinkOnFocus(GameObject o)
	{
		return (BlinkOnFocus) o.getPropertyByHashType(HASH_TYPE);
	}
}
