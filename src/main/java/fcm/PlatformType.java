/*
 * Platform kinds, each carrying a fixed int code that getCode returns, with 0 for unknown.
 */
package fcm;

public enum PlatformType implements encoding.CodedEnum {
  UNKNOWN_OS(0),
  ANDROID(1),
  IOS(2),
  WEB(3);

  public final int code;

  PlatformType(int code) {
    this.code = code;
  }

  @Override
  public final int getCode() {
    return code;
  }

}
