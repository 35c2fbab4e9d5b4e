import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The device profile and the sound player. The profile is a keypad phone with navigation and
 * number keys and a centre select key, no touch screen, music and effects on. Sounds are MIDP
 * players; where the machine has no sound device a player fails to start and the game goes on
 * silently.
 */
public class Boxal
{
	public static boolean bInfNavKeys = true;
	public static boolean bInfNumKeys = true;
	public static boolean bInfNoTouch = true;
	/** Softkeys on the letters Q (A on French keyboards) and P. */
	public static boolean bInfPandQ = false;
	/** A centre key on the navigation pad selects. */
	public static boolean bInfCNK = true;
	/** A separate OK key selects. */
	public static boolean bInfOkKey = false;
	public static boolean bInfMusicOn = true;
	public static boolean bInfSFXOn = true;
	/** One music file serves the menu, the game, win and lose. */
	public static boolean bInfOneMusic = false;
	/** Music is restarted by the game after its length instead of looped by the player. */
	public static boolean bInfSoundLoopfix = false;
	public static boolean bInfCacheStrings = false;
	public static boolean bInfNoSystemGC = false;
	/** A frame longer than iInfWatchdogTimeout ms counts as no time passed. */
	public static boolean bInfUseWatchdog = true;
	public static int iInfWatchdogTimeout = 1000;

	/** French keyboards have A where the left softkey letter Q would be. */
	public static boolean frenchSoftkeys;

	static Player[] players = new Player[0];

	public static void setFrenchSoftkeys(boolean b)
	{
		frenchSoftkeys = b;
	}

	/** A player for each named sound; types marks the effects (true) among the music. */
	public static void initSound(String[] names, boolean[] types)
	{
		// Replaces all earlier players. A null name leaves its slot with no player.
		players = new Player[names.length];
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] == null)
				continue;
			try
			{
				InputStream is = Boxal.class.getResourceAsStream(names[i]);
				// Every sound is opened as MIDI. A missing resource or a failing player is caught
				// below and leaves the slot null.
				players[i] = Manager.createPlayer(is, "audio/midi");
				players[i].realize();
				// effects are made ready to start at once
				if (types[i])
					players[i].prefetch();
			}
			catch (Throwable e)
			{
				Tools.println("no sound " + names[i]);
				players[i] = null;
			}
		}
	}

	/** The player of sound i, or null when it has none. */
	static Player player(int i)
	{
		// Out-of-range ids give null, so callers may pass any index.
		return i >= 0 && i < players.length ? players[i] : null;
	}

	/** Plays sound i loops times, -1 for ever. */
	public static void play(int i, int loops)
	{
		Player p = player(i);
		if (p == null)
			return;
		try
		{
			// MIDP refuses a new loop count on a started player, so a playing sound is stopped
			// first and then restarts from the beginning.
			if (p.getState() == Player.STARTED)
				p.stop();
			p.setLoopCount(loops);
			p.setMediaTime(0);
			p.start();
		}
		catch (Throwable e)
		{
			Tools.println("sound failed " + i);
		}
	}

	public static boolean isPlaying(int i)
	{
		return player(i) != null && player(i).getState() == Player.STARTED;
	}

	public static void stopAll()
	{
		for (int i = 0; i < players.length; i++)
		{
			// Each player has its own try, so one failure does not leave the rest playing.
			try
			{
				if (players[i] != null && players[i].getState() == Player.STARTED)
					players[i].stop();
			}
			catch (Throwable e)
			{
			}
		}
	}
}
