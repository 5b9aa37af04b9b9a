// Stand-in for the platform: one message raised for the client. The stand-in raises none (see ClientTaskList).
package matrix.db;

public class ClientTask {
    private String taskData;

    public String getTaskData() {
        return taskData;
    }
}
