// Stand-in for the platform: one row of a lifecycle completion table.
package com.lanvebex.lifecycle.itf;

import java.util.ArrayList;

public class CompletionData {
    final int row;
    boolean valid;
    private ArrayList<String> objectSource;

    CompletionData(int row, ArrayList<String> objectSource) {
        this.row = row;
        this.objectSource = objectSource;
    }

    /** The rows whose completion added this one; null for a row of the input. */
    public ArrayList<String> getObjectSource() {
        return objectSource;
    }

    /** Nothing reads the flag, so the stand-in keeps none. */
    public void setProcessedByWebcore(boolean processedByWebcore) {
    }

    @Override
    public String toString() {
        return (valid ? "valid" : "invalid") + (objectSource == null ? "" : " from " + objectSource);
    }
}
