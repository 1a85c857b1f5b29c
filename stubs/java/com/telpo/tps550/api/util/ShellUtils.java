/*
 * Stand-in for the Telpo SDK's shell helper (the SDK is not served anywhere): runs the command
 * with sh (su as root) and returns its exit code, or -1 when it can't run.
 */
package com.telpo.tps550.api.util;

public class ShellUtils {

    public static int execCommand(String command, boolean isRoot) {
        try {
            return Runtime.getRuntime().exec(new String[]{isRoot ? "su" : "sh", "-c", command}).waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
