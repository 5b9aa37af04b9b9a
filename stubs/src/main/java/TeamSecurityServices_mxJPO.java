// Stand-in for the platform: the server program that checks and proposes the targets of an ownership
// transfer, computed from the stand-in database.
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import matrix.db.Context;
import matrix.db.StandinDb;

public class TeamSecurityServices_mxJPO {
    /** For ids: collaborative-space, organization and responsible transfer flags, and the error text, per id. */
    public ArrayList<String[]> canUserChangePOV_ChecksBeforeUserChoice_New(Context context, String[] args) {
        String[] flags = new String[args.length];
        String[] errors = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            errors[i] = objectError(context, args[i]);
            flags[i] = String.valueOf(errors[i].isEmpty());
        }
        return new ArrayList<>(Arrays.asList(flags, flags.clone(), flags.clone(), errors));
    }

    /** For {ids joined by ",", user, collaborative space, organization}: transfer flag and error text per id. */
    public ArrayList<String[]> canUserChangePOV_ChecksAfterUserChoice(Context context, String[] args) {
        StandinDb db = StandinDb.get();
        String[] ids = args[0] == null || args[0].isEmpty() ? new String[0] : args[0].split(",");
        String target = "";
        if (!blank(args[1]) && db.person(args[1]) == null) {
            target = "Person " + args[1] + " does not exist.";
        } else if (!blank(args[2]) && db.project(args[2]) == null) {
            target = "Collaborative space " + args[2] + " does not exist.";
        } else if (!blank(args[3]) && db.organization(args[3]) == null) {
            target = "Organization " + args[3] + " does not exist.";
        }
        String[] flags = new String[ids.length];
        String[] errors = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            errors[i] = objectError(context, ids[i]);
            errors[i] = errors[i].isEmpty() ? target : errors[i];
            flags[i] = String.valueOf(errors[i].isEmpty());
        }
        return new ArrayList<>(Arrays.asList(flags, errors));
    }

    /** For {ids, pattern, collaborative space, organization}: names, first and last names of the matching active persons. */
    public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnOwner(Context context, String[] args) {
        List<String> names = new ArrayList<>();
        List<String> firstNames = new ArrayList<>();
        List<String> lastNames = new ArrayList<>();
        for (JSONObject person : StandinDb.get().all("persons")) {
            String fullName = person.optString("firstName") + " " + person.optString("lastName");
            if ("Active".equals(person.optString("state")) && matches(args[1], person.optString("name"), fullName)) {
                names.add(person.optString("name"));
                firstNames.add(person.optString("firstName"));
                lastNames.add(person.optString("lastName"));
            }
        }
        return new ArrayList<>(Arrays.asList(array(names), array(firstNames), array(lastNames)));
    }

    /** For {ids, pattern, user, collaborative space}: names and titles of the matching active organizations. */
    public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnOrganizationTitle(Context context, String[] args) {
        return namesAndTitles("organizations", args[1]);
    }

    /** For {ids, pattern, user, organization}: names and titles of the matching active collaborative spaces. */
    public ArrayList<String[]> canUserChangePOV_ChecksWithUserQueryOnProjectTitle(Context context, String[] args) {
        return namesAndTitles("projects", args[1]);
    }

    /** Empty when the object exists and is not reserved by another user, else why not. */
    private static String objectError(Context context, String id) {
        JSONObject record = StandinDb.get().bus(id.trim());
        if (record == null) {
            record = StandinDb.get().connection(id.trim());
        }
        if (record == null) {
            return "Object " + id + " does not exist.";
        }
        String holder = record.optString("reservedby");
        if ("TRUE".equalsIgnoreCase(record.optString("reserved")) && !holder.equals(context.getUser())) {
            return "Object " + record.optString("name", id) + " is reserved by " + holder + ".";
        }
        return "";
    }

    private static ArrayList<String[]> namesAndTitles(String kind, String pattern) {
        List<String> names = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (JSONObject record : StandinDb.get().all(kind)) {
            if ("Active".equals(record.optString("maturity"))
                    && matches(pattern, record.optString("name"), record.optString("Title"))) {
                names.add(record.optString("name"));
                titles.add(record.optString("Title"));
            }
        }
        return new ArrayList<>(Arrays.asList(array(names), array(titles)));
    }

    private static boolean matches(String pattern, String name, String title) {
        return StandinDb.like(name, pattern) || StandinDb.like(title, pattern);
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    private static String[] array(List<String> values) {
        return values.toArray(new String[0]);
    }
}
