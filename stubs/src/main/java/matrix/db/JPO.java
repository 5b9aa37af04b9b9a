// Stand-in for the platform: runs a server program, a class named by the program name, loaded by reflection.
package matrix.db;

import java.lang.reflect.InvocationTargetException;

import matrix.util.MatrixException;

public final class JPO {
    private JPO() {
    }

    /** Calls the public method methodName(Context, String[]) on a new instance of the program's class. */
    public static Object invoke(Context context, String program, String[] initArgs, String methodName, String[] args,
            Class<?> returnType) throws MatrixException {
        try {
            // Ignores initArgs; the platform's JPO passes them to a (Context, String[])
            // constructor.
            Object instance = Class.forName(program).getDeclaredConstructor().newInstance();
            return instance.getClass().getMethod(methodName, Context.class, String[].class).invoke(instance, context, args);
        } catch (InvocationTargetException e) {
            throw new MatrixException("Error: " + program + "." + methodName + ": " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new MatrixException("Error: no program method " + program + "." + methodName + ": " + e);
        }
    }

    /** The stand-in runs every program in this JVM. */
    public static Object invokeLocal(Context context, String program, String[] initArgs, String methodName, String[] args,
            Class<?> returnType) throws MatrixException {
        return invoke(context, program, initArgs, methodName, args, returnType);
    }
}
