package maps;

/**
 * Base of the availability kinds. It holds nothing: their bodies were empty.
 */
public class BaseComponent {
}
