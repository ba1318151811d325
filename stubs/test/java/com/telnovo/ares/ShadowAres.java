/*
 * Stand-in for the native game library "game" (the Cocos2d-x engine and the game's Lua scripts,
 * not rebuilt here): a Robolectric shadow of ares that implements its native methods by recording
 * each call in order, as the script side would receive it, and printing it.
 */
package com.telnovo.ares;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ares.class)
public class ShadowAres extends ShadowActivity {
    /** Each entry: "function", "function text", "#handler" or "#handler text". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        System.out.println("[script] " + call);
    }

    @Implementation
    protected static void nativePurgeCacheData() {
        record("purgeCacheData");
    }

    @Implementation
    protected static void nativeExecuteGlobalFunction(String functionName) {
        record(functionName);
    }

    @Implementation
    protected static void nativeExecuteGlobalFunctionWithString(String functionName, String arg1) {
        record(functionName + " " + arg1);
    }

    @Implementation
    protected static void nativeExecuteFunctionByHandler(int handler) {
        record("#" + handler);
    }

    @Implementation
    protected static void nativeExecuteFunctionByHandlerWithString(int handler, String arg1) {
        record("#" + handler + " " + arg1);
    }
}
