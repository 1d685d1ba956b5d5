package unnamed;

// Training progress of each of the five skills (0 to 99); changed is raised when a rank changes.
public final class TrainingData {
    public static int[] progress = new int[5];
    public static boolean changed = false;
}
