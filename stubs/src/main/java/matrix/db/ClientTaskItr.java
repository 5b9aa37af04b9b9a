// Stand-in for the platform: the cursor over a ClientTaskList (while (itr.next()) { itr.obj() }).
package matrix.db;

public class ClientTaskItr {
    private final ClientTaskList list;
    private int index = -1;

    public ClientTaskItr(ClientTaskList list) {
        this.list = list;
    }

    public boolean next() {
        return ++index < list.size();
    }

    public ClientTask obj() {
        return list.get(index);
    }
}
