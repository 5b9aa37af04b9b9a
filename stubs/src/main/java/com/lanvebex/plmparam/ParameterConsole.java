// Stand-in for the platform: the parameter administration, as a console that runs one parameter plug-in.
package com.lanvebex.plmparam;

import java.util.List;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.StandinDb;

/**
 * Signs in as the system properties standin.user and standin.password name (a person of the data file), loads the
 * plug-in named by the first argument (a class of com.lanvebex.collaborative, or a full class name) and runs the
 * actions that follow, in order, printing each result:
 * values | get [PARAMETER_NAME] | set VALUE | default | mql "COMMAND".
 * Each run starts from the data file.
 */
public final class ParameterConsole {
    private static final List<String> ACTIONS = List.of("values", "get", "set", "default", "mql");

    private ParameterConsole() {
    }

    public static void main(String[] args) throws Exception {
        StandinDb.reload();
        Context context = Context.connect(System.getProperty("standin.user"), System.getProperty("standin.password"), null);
        System.out.println("signed in as " + context.getUser() + " (" + context.getRole() + ")");
        Object plugin = Class.forName(args[0].contains(".") ? args[0] : "com.lanvebex.collaborative." + args[0])
                .getDeclaredConstructor().newInstance();
        IParamAccessor accessor = (IParamAccessor) plugin;
        System.out.println("parameter " + accessor.GetName());
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "values":
                    System.out.println("values -> " + String.join(", ", accessor.GetPossibleValues()));
                    break;
                case "get":
                    String name = i + 1 < args.length && !ACTIONS.contains(args[i + 1]) ? args[++i] : accessor.GetName();
                    System.out.println("getValue(" + name + ") -> " + ((ITeamEngineeringParameter) plugin).getValue(context, name));
                    System.out.println("GetValue -> " + accessor.GetValue(context));
                    break;
                case "set":
                    String value = args[++i];
                    System.out.println("set " + value + " -> " + accessor.SetValue(context, value));
                    break;
                case "default":
                    System.out.println("default -> " + accessor.RestoreFactoryDefault(context));
                    break;
                case "mql":
                    String command = args[++i];
                    String result;
                    try {
                        result = MqlUtil.mqlCommand(context, command);
                    } catch (FrameworkException e) {
                        result = e.getMessage();
                    }
                    System.out.println("mql " + command + " -> " + result);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown action: " + args[i]);
            }
        }
    }
}
