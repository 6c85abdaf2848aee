/*
 * Message event kinds, each carrying a fixed int code that getCode returns, with 0 for unknown.
 */
package fcm;

public enum MessageEvent implements encoding.CodedEnum {
  UNKNOWN_EVENT(0),
  MESSAGE_DELIVERED(1),
  MESSAGE_OPEN(2);

  public final int code;

  MessageEvent(int code) {
    this.code = code;
  }

  @Override
  public final int getCode() {
    return code;
  }

}
