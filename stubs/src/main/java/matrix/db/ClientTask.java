// Stand-in for the platform: one message raised for the client.
package matrix.db;

public class ClientTask {
    private final String taskData;

    public ClientTask(String taskData) {
        this.taskData = taskData;
    }

    public String getTaskData() {
        return taskData;
    }
}
