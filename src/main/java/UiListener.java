/** Receives the messages of buttons, boxes and properties: 5 fire, 4 back, 100 report, 105 tap. */
public interface UiListener
{
	/**
	 * message is one of 5, 4, 100 or 105.
	 */
	void onMessage(GameObject sender, int message);
}
