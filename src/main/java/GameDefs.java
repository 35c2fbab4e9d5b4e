/** Layout constants shared by the screens. */
public interface GameDefs
{
	/** The model's y on the runway screen, below the stars at y 50 and the labels under them. */
	int RUNWAY_MODEL_Y = 100;
}
