/*
 * Counts down once per timer run, starting at n+1 so the first run leaves n, and cancels itself at
 * zero.
 */
import java.util.TimerTask;

public final class CountdownTask extends TimerTask {
	
	private int remaining;

	public CountdownTask(final int n) {
		this.remaining = n + 1;
	}

	public final void run() {
		--this.remaining;
		if (this.remaining == 0) {
			super.cancel();
		}
	}
	
	public final int getRemaining() {
		return this.remaining;
	}
}
