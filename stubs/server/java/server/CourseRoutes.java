// Stand-in for the app's backend server: placeholder for the Course routes (written by part 2).
package server;

public class CourseRoutes {
    public static void register(BackendServer s) {
    }
}
