// Stand-in for the platform: an MQL command run on the stand-in kernel; a failure leaves getResult() null
// and its message in getError().
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class MQLCommand {
    private String result;
    private String error = "";

    public boolean executeCommand(Context context, String command, List<String> args) {
        return executeCommand(context, command, args.toArray(new String[0]));
    }

    public boolean executeCommand(Context context, String command, String... args) {
        try {
            result = Mql.run(context, command, args);
            error = "";
            return true;
        } catch (MatrixException e) {
            result = null;
            error = e.getMessage();
            return false;
        }
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public static String exec(Context context, String command, String[] args) throws MatrixException {
        return Mql.run(context, command, args);
    }

    /** The selects of a 'print KIND $1' command, keyed by select. */
    public static Map<String, String> execWithBind(Context context, String command, StringList args, StringList selects)
            throws MatrixException {
        return Mql.print(command, args, selects);
    }
}
