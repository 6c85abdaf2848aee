package provision;

/**
 * Supplies an instance.
 */
public interface InstanceFactory {
    Object get();
}
