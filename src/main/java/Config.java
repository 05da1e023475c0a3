/**
 * Plain holder for a threshold, an enabled flag and a count; threshold starts at -1.
 */
public final class Config {
	private float threshold;
    public boolean enabled;
    private int count;

    public Config() {
        threshold = -1;
        enabled = false;
        count = 0;
    }
}
