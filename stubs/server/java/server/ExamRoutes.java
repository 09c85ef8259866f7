// Stand-in for the app's backend server: placeholder for the Exam routes (written by part 2).
package server;

public class ExamRoutes {
    public static void register(BackendServer s) {
    }
}
