package messages;

/**
 * A message that reaches a MessageListener.
 */
public interface IncomingMessage {
}
