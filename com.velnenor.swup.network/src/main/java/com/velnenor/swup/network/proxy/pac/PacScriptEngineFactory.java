package com.velnenor.swup.network.proxy.pac;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.ClassFilter;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Factory for ScriptEngines
 */
class PacScriptEngineFactory {

    private PacScriptEngineFactory() {
    }

    /**
     * Each engine gets a global with this name. Every generated bridge function calls through it,
     * so the two must match.
     */
    static final String PAC_METHOD_OBJECT_NAME = "_javaPacScriptMethodImplementation";

    /**
     * Creates a ScriptEngine and prepares it for PAC support.
     * Sets a PacScriptMethods object, that have a set of basic autoproxy methods,
     * as a variable in engine code.
     * Then it defines all methods in the {@link PacScriptMethods} interface
     * and bridges the method call to the defined PacScriptMethodImpl object.
     *
     * Example, with multiple arguments:
     *
     * <pre>
     * shExpMatch=function(pArg0,pArg1){
     * return _javaPacScriptMethodImplementation.shExpMatch(pArg0,pArg1);
     * }
     * </pre>
     *
     */
    static ScriptEngine createEngine() throws ScriptException {

        // Refusing every class name keeps scripts from reaching Java classes. Only the object put
        // under PAC_METHOD_OBJECT_NAME is exposed.
        ClassFilter vNoJavaClasses = pClassName -> false;
        // A fresh engine is made on each call, so globals set by one script never carry over into
        // another evaluation.
        ScriptEngine vEngine = new NashornScriptEngineFactory().getScriptEngine(
                new String[0], NashornScriptEngineFactory.class.getClassLoader(), vNoJavaClasses);

        PacScriptMethods vPacScriptMethods = new PacScriptMethodsImpl();
        vEngine.put(PAC_METHOD_OBJECT_NAME, vPacScriptMethods);

        // For an interface this returns its public methods, including inherited ones. Overloads
        // share a name, so a later eval replaces the earlier function of that name.
        Method[] vScriptMethods = PacScriptMethods.class.getMethods();
        List<String> vFunctionDefs = createBridgeFunctions(vScriptMethods);
        for (String vFunctionDef : vFunctionDefs) {
            vEngine.eval(vFunctionDef);
        }

        return vEngine;
    }

    /**
     * Creates bridge functions between JavaScript and Java
     *
     * @param pMethods
     *            java methods
     */
    static List<String> createBridgeFunctions(final Method... pMethods) {
        List<String> vBridgeFunctions = new ArrayList<String>(pMethods.length);
        for (Method vMethod : pMethods) {
            String vName = vMethod.getName();
            int vNbrArgs = vMethod.getParameterTypes().length;
            vBridgeFunctions.add(createBridgeFunction(vName, vNbrArgs));
        }
        return vBridgeFunctions;
    }

    /**
     * Creates a bridge function with a dynamic number of arguments
     * so it will work with any method signature.
     * @param pName Method name
     * @param pNbrArgs Number of method arguments
     * @return Generated JavaScript method definition
     */
    @SuppressWarnings("nls")
    static String createBridgeFunction(final String pName, final int pNbrArgs) {

        StringBuilder vArgsBldr = new StringBuilder();
        // For example, ("isInNet", 3) gives "isInNet=function(pArg0,pArg1,pArg2){\nreturn
        // _javaPacScriptMethodImplementation.isInNet(pArg0,pArg1,pArg2);\n}". Zero arguments gives
        // empty parentheses.
        for (int vI = 0; vI < pNbrArgs; ++vI) {
            if (vArgsBldr.length() > 0) {
                vArgsBldr.append(",");
            }
            vArgsBldr.append("pArg");
            vArgsBldr.append(vI);
        }
        String vArgs = vArgsBldr.toString();

        StringBuilder vFunctionBldr = new StringBuilder(pName);
        // Assigning without var makes the function global, so the PAC script evaluated later can
        // see it.
        vFunctionBldr.append("=function(");
        vFunctionBldr.append(vArgs);
        vFunctionBldr.append("){\n");
        vFunctionBldr.append("return ");
        vFunctionBldr.append(PAC_METHOD_OBJECT_NAME);
        vFunctionBldr.append(".");
        vFunctionBldr.append(pName);
        vFunctionBldr.append("(");
        vFunctionBldr.append(vArgs);
        vFunctionBldr.append(");\n");
        vFunctionBldr.append("}");
        return vFunctionBldr.toString();
    }

}
