/*
 * Ends the running Android process by killing its own process id.
 */
package app.crypto;

public final class ProcessTerminator {
    private ProcessTerminator() {
    }

    public static void terminate() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
