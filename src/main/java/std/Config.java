package std;

/**
 * The flag is a compile-time constant.
 */
public class Config {
    /**
     * Return null when getting a not existing key from map or when requesting index out of bounds.
     */
    public static final boolean RETURN_NULL = true;
}
