/*
 * Stand-in for the Cocos2d-x engine's JS bridge (Cocos2dxJavascriptJavaBridge): there is no JS
 * engine here, so each script handed to evalString is recorded, in order, in a public list that
 * the start and the tests read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** Every script the game's Java handed to the engine, oldest first. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    /** Receives one script; returns 1 like the engine does for a script it took. */
    public static int evalString(String value) {
        scripts.add(value);
        return 1;
    }
}
