/*
 * Checks every parameter plug-in listed in plugins() against a database reloaded before each test,
 * signed in as pparam. setGetDefault reads the factory default first. It then applies each
 * possible value and checks three things: SetValue returns 0, every command or expression the row
 * names holds the mapped users or flag, and GetValue reads the value back. It ends by checking
 * RestoreFactoryDefault the same way. errorPaths checks that a bad value or a null context gives 4
 * and leaves the targets unchanged, and that null contexts, another parameter name or a junk
 * stored value make the getters answer null.
 */
package com.lanvebex.collaborative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.StandinDb;

/** The twelve parameter plug-ins on the stand-in: plug-in, factory default, then the commands or expression it writes. */
class TeamEngineeringParameterTest {
    /**
     * The factory default of five rows; expected() splits it on underscores into the five role
     * users.
     */
    private static final String ALL = "Owner_Leader_Author_Contributor_Reader";
    /**
     * Map.of gives null, not an error, for a word that is not a key.
     */
    private static final Map<String, String> ROLES = Map.of("Owner", "VPLMProjectAdministrator", "Leader", "VPLMProjectLeader",
            "Author", "VPLMCreator", "Contributor", "VPLMExperimenter", "Reader", "VPLMViewer");
    private Context ctx;

    static Stream<String> plugins() {
        // Words of a row: class suffix, factory default, then the targets, where a vplm:: prefix
        // marks a command and anything else names a schema property of an expression.
        return Stream.of("AccessRightsAuthoringCommand " + ALL + " vplm::ENOVIA_Ownership_ManageAccess",
                "ChangeResponsibleAuthoringCommand " + ALL + " vplm::TransferUser",
                "DuplicateAdvancedAuthoringCommand Owner_Leader_Author_Contributor vplm::Duplicate",
                "DuplicateAuthoringCommand Owner_Leader_Author_Contributor vplm::Duplicate",
                "IterationAuthoringCommand Owner_Leader_Author vplm::ENOVIA_Lifecycle_RestoreIteration",
                "MinorRevisionAuthoringCommands DisableMinorRevisionAuthoringCommands expression_EnableMinorRevisionAuthoringCommands",
                "NewEvolutionAuthoringCommand Leader_Author_Contributor vplm::NewEvolution",
                "NewRevisionAuthoringCommands DisableNewRevisionAuthoringCommands expression_EnableNewRevisionAuthoringCommands",
                "NewRevisionFromAuthoringCommand Leader_Author vplm::NewVersionUsingDistantData",
                "ReserveUnreserveAuthoringCommand " + ALL + " vplm::ENOVIA_Reservation_Lock vplm::ENOVIA_Reservation_Unlock",
                "SwitchToEditionReadOnlyAuthoringCommand " + ALL
                        + " vplm::ENOVIA_Editability_SwitchToEdition vplm::ENOVIA_Editability_SwitchToReadOnly",
                "TransferOwnershipAuthoringCommand " + ALL + " vplm::TransferOwnership");
    }

    @BeforeEach
    void signIn() throws Exception {
        // Reloading before each test keeps values written by an earlier test from showing up in
        // the next one.
        StandinDb.reload();
        ctx = Context.connect("pparam", "pparam123", null);
    }

    private static IParamAccessor plugin(String row) throws Exception {
        // For example, the first row loads TeamEngineeringParameter_AccessRightsAuthoringCommand,
        // which needs a public no-argument constructor.
        return (IParamAccessor) Class.forName("com.lanvebex.collaborative.TeamEngineeringParameter_" + row.split(" ")[0])
                .getDeclaredConstructor().newInstance();
    }

    /** What the plug-in wrote: each command's users, or the expression's value. */
    private List<String> written(String row) throws Exception {
        List<String> out = new ArrayList<>();
        // subList(2, length) skips the class suffix and default, keeping the targets in row order.
        for (String target : Arrays.asList(row.split(" ")).subList(2, row.split(" ").length)) {
            out.add(target.startsWith("vplm::") ? MqlUtil.mqlCommand(ctx, "print command $1 select user dump", target)
                    : MqlUtil.mqlCommand(ctx, "print expression $1 select value dump", PropertyUtil.getSchemaProperty(ctx, target)));
        }
        return out;
    }

    /** The users (or expression value) that ApplyParam writes for a value. */
    private static String expected(String value) {
        // For example, EnableMinorRevisionAuthoringCommands gives "true" and
        // DisableNewRevisionAuthoringCommands gives "false", matching the expression's value.
        if (value.matches("(En|Dis)able.*")) {
            return String.valueOf(value.startsWith("En"));
        }
        // For example, Leader_Author gives "VPLMProjectLeader,VPLMCreator", in the order of the
        // words.
        return String.join(",", Stream.of(value.split("_")).map(ROLES::get).toArray(String[]::new));
    }

    @ParameterizedTest
    @MethodSource("plugins")
    void setGetDefault(String row) throws Exception {
        IParamAccessor p = plugin(row);
        String dflt = row.split(" ")[1];
        assertEquals(dflt, ((ITeamEngineeringParameter) p).getValue(ctx, p.GetName()));
        for (String value : p.GetPossibleValues()) {
            assertEquals(0, p.SetValue(ctx, value), value);
            // Every target must hold the same users, so the Reserve and SwitchTo rows check both
            // of their commands.
            written(row).forEach(w -> assertEquals(expected(value), w, value));
            assertEquals(value, p.GetValue(ctx), value);
        }
        assertEquals(0, p.RestoreFactoryDefault(ctx));
        written(row).forEach(w -> assertEquals(expected(dflt), w));
        assertEquals(dflt, p.GetValue(ctx));
    }

    @ParameterizedTest
    @MethodSource("plugins")
    void errorPaths(String row) throws Exception {
        IParamAccessor p = plugin(row);
        List<String> before = written(row);
        // Nobody is not a possible value, so SetValue answers 4, and the next line checks that
        // nothing was written.
        assertEquals(4, p.SetValue(ctx, "Nobody"));
        assertEquals(before, written(row));
        // A null context fails even with a valid value.
        assertEquals(4, p.SetValue(null, row.split(" ")[1]));
        assertNull(p.GetValue(null));
        assertNull(((ITeamEngineeringParameter) p).getValue(ctx, "TeamEngineeringParameter_Other"));
        // Overwrites the third word's schema property with junk, which GetValue must then report
        // as null.
        MqlUtil.mqlCommand(ctx, "modify expression $1 value $2", PropertyUtil.getSchemaProperty(ctx, row.split(" ")[2]), "junk");
        assertNull(p.GetValue(ctx));
    }
}
