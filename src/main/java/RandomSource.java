/*
 * Shared Random instance for the whole program.
 */
import java.util.Random;

public final class RandomSource
{
    public static Random random = new Random();
}
