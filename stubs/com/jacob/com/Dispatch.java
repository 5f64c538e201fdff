// Stand-in for the COM bridge's Dispatch: calls the stand-in automation object's method by name.
package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch {

    protected Object target;

    public Dispatch(Object target) {
        this.target = target;
    }

    /** Calls the public method of that name and argument count with the arguments' values. */
    public static Variant call(Dispatch d, String name, Object... args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Variant ? ((Variant) args[i]).getValue() : args[i];
        }
        // Matches the first public Java method by name and argument count through reflection,
        // where JACOB resolves the name through the COM object's IDispatch.
        for (Method m : d.target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == values.length) {
                try {
                    Object result = m.invoke(d.target, values);
                    return result instanceof Variant ? (Variant) result : new Variant(result);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(name + " failed: " + e.getCause(), e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(name + " failed: " + e, e);
                }
            }
        }
        throw new RuntimeException("No method " + name + " with " + values.length + " arguments on " + d);
    }

    public String toString() {
        return "Dispatch[" + target.getClass().getSimpleName() + "]";
    }
}
