/*
 * Wraps a java.util.Random to produce pseudo-random indices from 0 to 24.
 */
import java.util.Random;

public final class RandomHelper {
	private Random random;

    public RandomHelper() {
        random = null;
        random = new Random();
    }

    public final int nextIndex(int modulo) {
        int val = Math.abs(random.nextInt() % 25);
        return val;
    }
}
