// Stand-in for the platform: one message of a MatrixException.
package matrix.util;

public class ErrorMessage {
    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
