package encoding;

/**
 * An enum constant with the fixed number that stands for it.
 */
public interface CodedEnum {
    int getCode();
}
