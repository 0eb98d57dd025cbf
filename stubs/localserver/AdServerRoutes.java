// Stand-in for the Cynetor ad server (an ad service, not served): the ad request by position id,
// click urls and tracking hits, answered from the request.
package localserver;

public class AdServerRoutes {
    static void register(LocalServer server) {
    }
}
