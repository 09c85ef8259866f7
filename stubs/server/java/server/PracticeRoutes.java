// Stand-in for the app's backend server: placeholder for the Practice routes (written by part 2).
package server;

public class PracticeRoutes {
    public static void register(BackendServer s) {
    }
}
