// Stand-in for the platform: the fluent form of MQLCommand.execWithBind.
package matrix.util;

import java.util.Arrays;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Mql;

public class MQLExecWithBindParams {
    private String command;
    private String[] args = new String[0];
    private String[] selects = new String[0];

    public static MQLExecWithBindParams getParams() {
        return new MQLExecWithBindParams();
    }

    public MQLExecWithBindParams setCmd(String command) {
        this.command = command;
        return this;
    }

    public MQLExecWithBindParams setArgs(String... args) {
        this.args = args;
        return this;
    }

    public MQLExecWithBindParams setSelects(String... selects) {
        this.selects = selects;
        return this;
    }

    public Map<String, String> exec(Context context) throws MatrixException {
        return Mql.print(command, Arrays.asList(args), Arrays.asList(selects));
    }
}
