/**
 * The clothing property of an item (type 12). An item shows its hanger view (hash 28) on a rack
 * and its worn view (hash 29) on a model. While it is being tried on and has focus it passes its
 * keys to the listener: FIRE as message 5 (wear it), DOWN as message 4 (put it back).
 */
public class ClothingItem extends BaseObject
{
	public static final byte HASH_TYPE = 12;
	public static final int STATE_RACK = 1;
	public static final int STATE_WORN = 2;
	public static final int STATE_TRYING = 3;

	byte mType;
	short mClothId;
	int mState = STATE_RACK;
	UiListener mListener;

	public ClothingItem(int type, short clothId)
	{
		mType = (byte) type;
		mClothId = clothId;
	}

	byte getHashType()
	{
		return HASH_TYPE;
	}

	public byte getType()
	{
		return mType;
	}

	public boolean isDress()
	{
		Cloth cloth = Cloth.getClothById(mClothId);
		return cloth != null && cloth.isDress();
	}

	public ClothingItem setListener(UiListener listener)
	{
		mListener = listener;
		return this;
	}

	/** Sets the state and shows item's views to match. */
	public void setState(GameObject item, int state)
	{
		mState = state;
		showViews(item);
	}

	void showViews(GameObject item)
	{
		// Either view may be missing. Each view that is present is set on its own.
		GameObject hanger = item.getChildByHashName((byte) 28), worn = item.getChildByHashName((byte) 29);
		if (hanger != null)
			hanger.visible(mState == STATE_RACK);
		if (worn != null)
			worn.visible(mState != STATE_RACK);
	}

	void onUpdate(GameState gs)
	{
		// The views follow mState on every update, not only in setState.
		showViews(mObject);
		// Keys reach the listener only while trying on, with a listener set, and while the object
		// is enabled and focused.
		if (mState != STATE_TRYING || mListener == null || !takesKeys())
			return;
		// The key action itself is sent as the message.
		if (gs.keyClicked == GameState.ACTION_FIRE)
			mListener.onMessage(mObject, GameState.ACTION_FIRE);
		else if (gs.keyClicked == GameState.ACTION_DOWN)
			mListener.onMessage(mObject, GameState.ACTION_DOWN);
	}
}
