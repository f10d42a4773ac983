/*
 * Builds log message text and exposes one SLF4J logger. The error and warning prefixes, box header
 * and box row only return strings and log nothing themselves.
 */
package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSLog {
    private static final String BOX_LINE = "══════════════════════════════════════════════";

    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    public static String error(String message) {
        return "‼️  " + message;
    }

    public static String warn(String message) {
        return "⚠️  " + message;
    }

    public static String header(String title) {
        return "\n╔" + BOX_LINE + "\n║ " + title + "\n╠" + BOX_LINE + "\n";
    }

    /**
     * The trailing newline lets several rows be joined after a header without separators; tests
     * search for exactly "║ id\n".
     */
    public static String boxRow(String text) {
        return "║ " + text + "\n";
    }
}
