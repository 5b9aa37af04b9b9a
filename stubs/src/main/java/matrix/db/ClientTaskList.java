// Stand-in for the platform: the messages that triggers raise for the client. The stand-in raises none.
package matrix.db;

import java.util.ArrayList;

public class ClientTaskList extends ArrayList<ClientTask> {
}
