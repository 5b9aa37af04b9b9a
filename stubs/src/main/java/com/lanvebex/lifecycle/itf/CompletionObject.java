// Stand-in for the platform: a lifecycle completion request, its table of rows and its origin.
package com.lanvebex.lifecycle.itf;

import java.util.Hashtable;

public class CompletionObject {
    private Hashtable<String, CompletionData> completionTable;
    private String origin;

    public Hashtable<String, CompletionData> getCompletionTable() {
        return completionTable;
    }

    public void setCompletionTable(Hashtable<String, CompletionData> completionTable) {
        this.completionTable = completionTable;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public String toString() {
        return "CompletionObject[origin=" + origin + ", table=" + completionTable + "]";
    }
}
