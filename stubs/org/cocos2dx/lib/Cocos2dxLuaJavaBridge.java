// Stand-in for the engine's Lua bridge: the game script's end. Each call is printed and kept for runs and tests.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final List<String[]> calls = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String function, String value) {
        System.out.println("[lua] " + function + "(" + value + ")");
        synchronized (calls) {
            calls.add(new String[]{function, value});
        }
        return 0;
    }

    /** The calls received so far, each {function, value}. */
    public static List<String[]> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
