/*
 * Checked exception carrying a text message; getLocalizedMessage returns the public message field,
 * which can be reassigned.
 */
package error;

public final class MessageException extends Exception {
  public String message;

  public MessageException(String message) {
    super(message);
    this.message = message;
  }
  @Override
  public final String getLocalizedMessage() {
    return message;
  }
}
