// Stand-in for the platform: walks the selected objects of a query.
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class QueryIterator implements AutoCloseable {
    private final List<BusinessObjectWithSelect> objects;
    private final Iterator<BusinessObjectWithSelect> cursor;

    QueryIterator(List<BusinessObjectWithSelect> objects) {
        this.objects = objects;
        this.cursor = objects.iterator();
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    public BusinessObjectWithSelect next() {
        return cursor.next();
    }

    public Iterator<BusinessObjectWithSelect> iterator() {
        return cursor;
    }

    public Stream<BusinessObjectWithSelect> stream() {
        return objects.stream();
    }

    /**
     * Closing does nothing here because the results are already held in memory, unlike the
     * platform's iterator, which must be closed to release the cursor it holds on the server.
     */
    @Override
    public void close() {
    }
}
