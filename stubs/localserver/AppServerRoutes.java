// Stand-in for the app's own server (a sign-in service, not served): the login paths the app
// calls, answered from the request.
package localserver;

public class AppServerRoutes {
    static void register(LocalServer server) {
    }
}
