// Stand-in for the platform: the platform's checked exception, with its list of messages.
package matrix.util;

import java.util.Vector;

public class MatrixException extends Exception {
    private final Vector<ErrorMessage> messages = new Vector<>();

    public MatrixException() {
        super();
    }

    public MatrixException(String message) {
        super(message);
        addMessage(message);
    }

    public void addMessage(String message) {
        messages.add(new ErrorMessage(message));
    }

    public Vector<ErrorMessage> getMessages() {
        return messages;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message != null || messages.isEmpty() ? message : messages.lastElement().getMessage();
    }
}
