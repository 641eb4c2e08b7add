// Stand-in for the app's backend: maps paths to endpoints. A pattern is a path such as
// /app/user/checkAccountExists/{phone}; a {name} segment matches any one segment and is handed to
// the endpoint as a path parameter. Any HTTP method reaches a path's endpoint. When several
// patterns match, the one with the most literal segments wins. A pattern registered again (one
// path that several areas serve) goes to the endpoints in turn until one answers other than null.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {
    private final List<Route> routes = new ArrayList<>();

    public void on(String pattern, Endpoint endpoint) {
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).pattern.equals(pattern)) {
                Endpoint first = routes.get(i).endpoint;
                routes.set(i, new Route(pattern, req -> {
                    Reply reply = first.handle(req);
                    return reply != null ? reply : endpoint.handle(req);
                }));
                return;
            }
        }
        routes.add(new Route(pattern, endpoint));
    }

    /** The best route for the segments, with its parameters filled into params; null if none. */
    Endpoint find(String[] segments, Map<String, String> params) {
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            Map<String, String> found = route.match(segments);
            if (found != null && (best == null || route.literals > best.literals)) {
                best = route;
                bestParams = found;
            }
        }
        if (best == null) {
            return null;
        }
        params.putAll(bestParams);
        return best.endpoint;
    }

    static String[] split(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }

    private static class Route {
        final String pattern;
        final String[] parts;
        final Endpoint endpoint;
        final int literals;

        Route(String pattern, Endpoint endpoint) {
            this.pattern = pattern;
            this.parts = split(pattern);
            this.endpoint = endpoint;
            int n = 0;
            for (String part : parts) {
                if (!isParam(part)) {
                    n++;
                }
            }
            this.literals = n;
        }

        Map<String, String> match(String[] segments) {
            if (segments.length != parts.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (isParam(parts[i])) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            return params;
        }

        static boolean isParam(String part) {
            return part.startsWith("{") && part.endsWith("}");
        }
    }
}
