/*
 * Loads three short AMR clips (shoot, miss, hit) into one realized and prefetched Player each.
 * Each clip is played by number 1 to 3 and rewound when it ends so it can start again. loadSounds
 * must run before playSound does anything. releaseSounds closes the players and nulls the arrays,
 * after which playSound is silent until the next load.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {

	private static SoundManager instance;
	private Player[] shootSounds;
	private Player[] missSounds;
	private Player[] hitSounds;
	private int shootIndex;
	private int missIndex;
	private int hitIndex;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		if (SoundManager.instance == null) {
			SoundManager.instance = new SoundManager();
		}
		return SoundManager.instance;
	}

	public final void loadSounds() {
		this.shootSounds = this.createPlayers("/res/sound/shoot.amr", 1);
		this.shootIndex = 0;
		this.missSounds = this.createPlayers("/res/sound/miss.amr", 1);
		this.missIndex = 0;
		this.hitSounds = this.createPlayers("/res/sound/hit.amr", 1);
		this.hitIndex = 0;
	}

	private Player[] createPlayers(final String s, final int n) {
		final Player[] array = new Player[1];
		for (int i = 0; i <= 0; ++i) {
			array[0] = this.createPlayer(s);
		}
		return array;
	}

	/**
	 * Any failure while loading is printed, and the result is either null or a player set up only
	 * partway; startPlayer skips null entries.
	 */
	private Player createPlayer(final String s) {
		Player playerVolume = null;
		try {
			final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
			playerVolume = Manager.createPlayer(resourceAsStream, "audio/amr");
			// Realizing and prefetching up front leaves less work for start when the sound is
			// played.
			playerVolume.realize();
			playerVolume.prefetch();
			((VolumeControl) playerVolume.getControl("VolumeControl")).setLevel(100);
			playerVolume.addPlayerListener(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return playerVolume;
	}

	/**
	 * Numbers other than 1, 2 and 3 are ignored, as is any number before loadSounds has run.
	 */
	public final void playSound(final int n) {
		switch (n) {
			case 1:
				if (this.shootSounds != null) {
					startPlayer(this.shootSounds[this.shootIndex]);
					this.shootIndex++;
					this.shootIndex = 0;
					return;
				}
				break;
			case 2:
				if (this.missSounds != null) {
					startPlayer(this.missSounds[this.missIndex]);
					this.missIndex++;
					this.missIndex = 0;
					return;
				}
				break;
			case 3:
				if (this.hitSounds != null) {
					startPlayer(this.hitSounds[this.hitIndex]);
					this.hitIndex++;
					this.hitIndex = 0;
					return;
				}
				break;
		}
	}

	private static void startPlayer(final Player player) {
		if (player != null) {
			try {
				player.start();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void playerUpdate(final Player player, final String s, final Object o) {
		// At end of media the player is stopped and moved back to time 0, so the next start plays
		// from the beginning. Errors while doing so are ignored.
		if (s == PlayerListener.END_OF_MEDIA) {
			try {
				player.stop();
				player.setMediaTime(0L);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Each array holds one player, so only index 0 is closed before the arrays are dropped.
	 */
	public final void releaseSounds() {
		if (this.shootSounds != null) {
			for (int i = 0; i <= 0; ++i) {
				if (this.shootSounds[0] != null) {
					this.shootSounds[0].close();
				}
			}
		}
		if (this.missSounds != null) {
			for (int j = 0; j <= 0; ++j) {
				if (this.missSounds[0] != null) {
					this.missSounds[0].close();
				}
			}
		}
		if (this.hitSounds != null) {
			for (int k = 0; k <= 0; ++k) {
				if (this.hitSounds[0] != null) {
					this.hitSounds[0].close();
				}
			}
		}
		this.shootSounds = null;
		this.missSounds = null;
		this.hitSounds = null;
	}
}
