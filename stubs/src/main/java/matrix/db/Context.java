// Stand-in for the platform: a signed-in session on the stand-in database, with its user, its role
// (ctx::Role.Organization.CollaborativeSpace) and its transaction.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import matrix.util.MatrixException;

public class Context {
    /** The user that ContextUtil.pushContext switches to. */
    public static final String ADMIN_USER = "admin_platform";

    private String user;
    private String role;
    private Locale locale = Locale.ENGLISH;
    private final Deque<String[]> pushed = new ArrayDeque<>();
    private String snapshot;
    private boolean active;
    private boolean update;

    private Context(String user, String role) {
        this.user = user;
        this.role = role;
    }

    /**
     * Signs in: the person must exist, be Active and have that password; the role must be one of the
     * person's assignments, the first one when none is given. Any failure throws.
     */
    public static Context connect(String user, String password, String role) throws MatrixException {
        JSONObject person = StandinDb.get().person(user);
        if (person == null || !"Active".equals(person.optString("state"))
                || !person.optString("password").equals(password)) {
            throw new MatrixException("Authentication failed for user '" + user + "'");
        }
        List<String> assignments = StandinDb.get().selectList(person, "assignments");
        if (role == null || role.isEmpty()) {
            if (assignments.isEmpty()) {
                throw new MatrixException("User '" + user + "' has no security context");
            }
            role = assignments.get(0);
        } else if (!assignments.contains(role)) {
            throw new MatrixException("User '" + user + "' does not hold the security context '" + role + "'");
        }
        return new Context(user, role);
    }

    public String getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** Runs as the admin user until popUser; used by ContextUtil. */
    public void pushUser() {
        pushed.push(new String[] { user, role });
        user = ADMIN_USER;
    }

    public void popUser() throws MatrixException {
        if (pushed.isEmpty()) {
            throw new MatrixException("No context to pop");
        }
        String[] previous = pushed.pop();
        user = previous[0];
        role = previous[1];
    }

    /** Starts a transaction; an update transaction keeps a snapshot that abort restores. */
    public void start(boolean update) throws MatrixException {
        if (active) {
            throw new MatrixException("A transaction is already active");
        }
        this.active = true;
        this.update = update;
        this.snapshot = update ? StandinDb.get().snapshot() : null;
    }

    public boolean isTransactionActive() {
        return active;
    }

    /** 0 without a transaction, 1 for a read transaction, 2 for an update transaction. */
    public int getTransactionType() {
        return !active ? 0 : update ? 2 : 1;
    }

    public void abort() throws MatrixException {
        if (!active) {
            throw new MatrixException("No transaction is active");
        }
        if (snapshot != null) {
            StandinDb.get().restore(snapshot);
        }
        end();
    }

    public void commit() throws MatrixException {
        if (!active) {
            throw new MatrixException("No transaction is active");
        }
        end();
    }

    public boolean commitWithCheck() throws MatrixException {
        commit();
        return true;
    }

    private void end() {
        active = false;
        update = false;
        snapshot = null;
    }

    /** The stand-in raises no client tasks: the list is always empty. */
    public ClientTaskList getClientTasks() {
        return new ClientTaskList();
    }

    public void clearClientTasks() {
    }

    public void updateClientTasks() {
    }

    /** The stand-in keeps no custom data. */
    public String getCustomData(String key) {
        return null;
    }

    /** A new context of the same user and role, for a separate transaction. */
    public Context getFrameContext(String name) {
        Context frame = new Context(user, role);
        frame.locale = locale;
        return frame;
    }

    /** Ends the context; an open transaction is aborted. */
    public void shutdown() throws MatrixException {
        if (active) {
            abort();
        }
    }
}
