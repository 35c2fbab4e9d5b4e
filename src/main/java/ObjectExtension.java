/**
 * Moves its object's local position to (x, y), covering 1/speed of the distance left each frame
 * (speed 1 jumps there at once), then stays on the object, idle.
 */
public class ObjectExtension extends BaseObject
{
	public static final byte HASH_TYPE = 44;

	int mTargetX, mTargetY, mSpeed;

	public ObjectExtension(int x, int y, int speed)
	{
		mTargetX = x;
		mTargetY = y;
		// Speeds below 1 become 1, which also keeps step from dividing by zero.
		mSpeed = speed < 1 ? 1 : speed;
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	static int step(int from, int to, int speed)
	{
		// Integer division: once the distance left is less than speed, d is 0 and the object snaps
		// to the target. From 0 to 100 at speed 4: 25, 43, 57.
		int d = (to - from) / speed;
		if (d == 0)
			return to;
		return from + d;
	}

	void onUpdate(GameState gs)
	{
		mObject.setLocalXY(step(mObject.getLocalX(), mTargetX, mSpeed), step(mObject.getLocalY(), mTargetY, mSpeed));
	}
}
