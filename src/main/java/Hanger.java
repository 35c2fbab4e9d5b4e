/** A hanger on the rail (type 10): FIRE while it is enabled and focused sends message 5. */
public class Hanger extends BaseObject
{
	public static final byte HASH_TYPE = 10;

	/** The type of the last item hung here, so an item of that type can come back to it. */
	byte mClothType;
	UiListener mListener;

	byte getHashType()
	{
		return HASH_TYPE;
	}

	public Hanger setListener(UiListener listener)
	{
		mListener = listener;
		return this;
	}

	void onUpdate(GameState gs)
	{
		// Only a FIRE click counts, and only while takesKeys() holds. Without a listener nothing
		// is sent.
		if (mListener != null && gs.keyClicked == GameState.ACTION_FIRE && takesKeys())
			mListener.onMessage(mObject, Helper.MESSAGE_FIRE);
	}
}
