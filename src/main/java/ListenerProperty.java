/** Reports its object to a listener with message 100 once, on the object's first update. */
public class ListenerProperty extends BaseObject
{
	public static final int MESSAGE = 100;

	UiListener mListener;
	boolean mReported;

	public ListenerProperty(UiListener listener)
	{
		mListener = listener;
	}

	void onUpdate(GameState gs)
	{
		if (!mReported)
		{
			// The flag is set before the call, so the listener can never get a second report.
			mReported = true;
			mListener.onMessage(mObject, MESSAGE);
		}
	}
}
