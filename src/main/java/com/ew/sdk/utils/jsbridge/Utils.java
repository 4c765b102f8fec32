/*
 * Builds a name-to-JsMethod table for a bridge class by reflection, registering only exactly
 * public static methods whose ParameterType code is listed. It also offers a subtype check that
 * tolerates null.
 */
package com.ew.sdk.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

final class Utils {
    public static HashMap<String, JsMethod> getAllMethod(String host, Class jsBridge) {
        HashMap<String, JsMethod> functions = new HashMap<>();

        Method[] methods = jsBridge.getDeclaredMethods();
        for(Method method : methods) {
            // This is an exact equality test, so public static methods that also carry final,
            // synchronized or similar modifiers are skipped.
            if(method.getModifiers() == (Modifier.STATIC | Modifier.PUBLIC)) {
                String name = method.getName();
                if(name != null) {
                    int type = ParameterType.getParameterType(method.getParameterTypes());
                    // parameter types that are dispatched with true / false as the first argument
                    switch (type) {
                        case 21:
                        case 31:
                        case 32:
                        case 41:
                            // Overloads share a name, so a later one replaces an earlier one in
                            // the map, and getDeclaredMethods gives no fixed order.
                            functions.put(name, JsMethod.create(true, host, method, type));
                        break;
                        case 11:
                        case 22:
                        case 23:
                        case 33:
                        case 51:
                            functions.put(name, JsMethod.create(false, host, method, type));
                    }
                }
            }
        }

        return functions;
    }

    public static boolean classIsRelative(Class clazz, Class superClass) {
        // Returns false if either class is null; String.class against Object.class is true, and
        // the reverse is false.
        return clazz != null && superClass != null && (superClass.isAssignableFrom(clazz) || superClass.equals(clazz));
    }
}
