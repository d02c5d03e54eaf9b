// Stand-in for the remote test-management server: serves the agent server's SDK calls and the Bamboo plug-in's paths.
package com.evlerix.qtest.stubs.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small in-memory server on 127.0.0.1. Every /api route but the login needs a token that the
 * login gave out or that was added; the /stand-in/ routes stand for the server's own screens
 * (users, projects, releases, environments, scheduling a job) and show what it holds (GET
 * /stand-in/state). Tests start it in-process:
 *
 * <pre>
 * StandInServer server = new StandInServer();
 * int port = server.start(0);
 * server.addUser("admin", "secret");
 * long projectId = server.addProject("Demo");
 * ...
 * server.state().get("testLogs");
 * server.stop();
 * </pre>
 */
public class StandInServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Everything the server holds lives only in this in-memory store, so it starts empty on each
     * run and is lost when the process ends, whereas the real test-management server keeps its
     * projects, jobs and logs across restarts.
     */
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService requests;
    private ExecutorService submissions;

    public StandInServer() {
        route("POST", "/api/login", false, c -> store.login(c.body));
        route("POST", "/api/v3/automation/hosts", true, c -> store.registerHost(c.body));
        route("POST", "/api/v3/automation/hosts/ping", true, c -> store.ping(c.body));
        route("GET", "/api/v3/automation/hosts/(\\d+)/jobs", true,
                c -> store.listJobs(c.id(1), c.query.get("startDate"), c.query.get("endDate")));
        route("PUT", "/api/v3/projects/(\\d+)/automation/jobs/(\\d+)/status", true,
                c -> store.updateJobStatus(c.id(1), c.id(2), c.body));
        route("POST", "/api/v3/projects/(\\d+)/automation/hosts/(\\d+)/agents", true,
                c -> store.createAgent(c.id(1), c.id(2), c.body));
        route("PUT", "/api/v3/projects/(\\d+)/automation/hosts/(\\d+)/agents/(\\d+)", true,
                c -> store.updateAgent(c.id(1), c.id(2), c.id(3), c.body));
        route("DELETE", "/api/v3/projects/(\\d+)/automation/hosts/(\\d+)/agents/(\\d+)", true, c -> {
            store.deleteAgent(c.id(1), c.id(2), c.id(3));
            return null;
        });
        route("PUT", "/api/v3/projects/(\\d+)/automation/hosts/(\\d+)/agents/(\\d+)/active", true,
                c -> store.activateAgent(c.id(1), c.id(2), c.id(3), c.body));
        route("POST", "/api/v3/projects/(\\d+)/automation/test-cases", true, c -> store.createTestCase(c.id(1), c.body));
        route("POST", "/api/v3/projects/(\\d+)/test-runs/(\\d+)/auto-test-logs", true,
                c -> store.submitTestLog(c.id(1), c.id(2), c.body));
        route("GET", "/api/v3/projects", true, c -> store.listProjects());
        route("GET", "/api/v3/projects/(\\d+)/releases", true, c -> store.listReleases(c.id(1)));
        route("GET", "/api/v3/projects/(\\d+)/settings/test-suites/fields", true, c -> store.testSuiteFields(c.id(1)));
        route("GET", "/api/v3/projects/(\\d+)/ci", true,
                c -> store.findCiConfiguration(c.id(1), c.query.get("server"), c.query.get("project"), c.query.get("ciid")));
        route("POST", "/api/v3/projects/(\\d+)/ci", true, c -> store.createCiConfiguration(c.id(1), c.body));
        route("PUT", "/api/v3/projects/(\\d+)/ci/(\\d+)", true, c -> store.updateCiConfiguration(c.id(1), c.id(2), c.body));
        route("POST", "/api/v3/projects/(\\d+)/test-runs/0/auto-test-logs/ci/(\\d+)", true, c -> {
            ObjectNode tracking = store.submitBuildResults(c.id(1), c.id(2), c.body);
            long id = tracking.get("id").asLong();
            submissions.execute(() -> store.process(id));
            return tracking;
        });
        route("GET", "/api/v3/projects/queue-processing/(\\d+)", true, c -> store.submissionTracking(c.id(1)));

        route("POST", "/stand-in/users", false, c -> {
            addUser(c.body.path("username").asText(null), c.body.path("password").asText(null));
            return MAPPER.createObjectNode().put("username", c.body.path("username").asText());
        });
        route("POST", "/stand-in/projects", false, c -> store.addProject(c.body.path("name").asText(null)));
        route("POST", "/stand-in/projects/(\\d+)/releases", false, c -> store.addRelease(c.id(1), c.body.path("name").asText(null)));
        route("POST", "/stand-in/projects/(\\d+)/environments", false,
                c -> store.addEnvironment(c.id(1), c.body.path("label").asText(null)));
        route("POST", "/stand-in/jobs", false, c -> store.scheduleJob(c.body));
        route("GET", "/stand-in/state", false, c -> store.state());
    }

    /**
     * Usage: PORT [--user NAME:PASSWORD]... [--token TOKEN] [--project NAME]... A token is given to
     * the first user; port 0 picks a free port.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0 || args.length % 2 == 0) {
            System.err.println("Usage: PORT [--user NAME:PASSWORD]... [--token TOKEN] [--project NAME]...");
            System.exit(2);
        }
        StandInServer server = new StandInServer();
        String firstUser = null;
        for (int i = 1; i < args.length; i += 2) {
            String value = args[i + 1];
            if ("--user".equals(args[i]) && value.contains(":")) {
                String name = value.substring(0, value.indexOf(':'));
                server.addUser(name, value.substring(value.indexOf(':') + 1));
                firstUser = firstUser == null ? name : firstUser;
            } else if ("--token".equals(args[i]) && firstUser != null) {
                server.addToken(firstUser, value);
            } else if ("--project".equals(args[i])) {
                System.out.printf("Project %s has id %d%n", value, server.addProject(value));
            } else {
                System.err.println("Not understood: " + args[i] + " " + value + " (--token needs a --user before it)");
                System.exit(2);
            }
        }
        server.start(Integer.parseInt(args[0]));
        System.out.printf("Stand-in test-management server on %s (state: %s/stand-in/state)%n", server.getUrl(), server.getUrl());
    }

    /** Binds 127.0.0.1 at the port (0: any free port) and returns the port bound. */
    public synchronized int start(int port) throws IOException {
        // Listens on the loopback address only, so only clients on the same machine can reach it,
        // whereas the real server is a remote service that clients reach over the network.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        requests = Executors.newCachedThreadPool();
        submissions = Executors.newSingleThreadExecutor();
        server.setExecutor(requests);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            requests.shutdownNow();
            submissions.shutdownNow();
            server = null;
        }
    }

    /** For example http://127.0.0.1:8081. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(String username, String password) {
        store.addUser(username, password);
    }

    /** Lets the user's requests carry this token without a login, like a saved API key. */
    public void addToken(String username, String token) {
        store.addToken(username, token);
    }

    /** Returns the project's id. */
    public long addProject(String name) {
        return store.addProject(name).get("id").asLong();
    }

    /** Returns the release's id. */
    public long addRelease(long projectId, String name) {
        return store.addRelease(projectId, name).get("id").asLong();
    }

    /** Returns the environment's value id. */
    public long addEnvironment(long projectId, String label) {
        return store.addEnvironment(projectId, label).get("value").asLong();
    }

    /**
     * Schedules a PLANNED job at startDate for the agent, with one test run (and test case) per
     * automation content ("Class" or "Class#method"). Returns the job as the host will list it.
     */
    public ObjectNode scheduleJob(long agentServerId, Date startDate, String... automationContents) {
        ObjectNode request = MAPPER.createObjectNode().put("agentServerId", agentServerId).put("startDate", startDate.getTime());
        for (String content : automationContents) {
            request.withArray("automationMaterials").addObject().put("automationContent", content);
        }
        return store.scheduleJob(request);
    }

    /**
     * A copy of everything held: "users" (names) and the tables projects, releases,
     * environments, hosts, agents, jobs (with statusHistory), testCases, testRuns, testLogs,
     * ciConfigurations, submissions and testSuites, each an array of records.
     */
    public ObjectNode state() {
        return store.state();
    }

    private void route(String method, String path, boolean authorized, Function<Call, JsonNode> handler) {
        routes.add(new Route(method, Pattern.compile(path), authorized, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] response;
        try {
            response = respond(exchange);
            if (response == null) {
                status = 204;
            }
        } catch (Store.Failure e) {
            status = e.status;
            response = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("message", e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            response = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("message", e.toString()));
        }
        if (response == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        }
        exchange.close();
    }

    private byte[] respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                if (route.authorized) {
                    store.authorize(exchange.getRequestHeaders().getFirst("Authorization"));
                }
                JsonNode result = route.handler.apply(new Call(matcher, query(exchange.getRequestURI().getRawQuery()),
                        body(exchange.getRequestBody())));
                return result == null ? null : MAPPER.writeValueAsBytes(result);
            }
        }
        throw new Store.Failure(404, "No such resource: " + exchange.getRequestMethod() + " " + path);
    }

    /** A missing node for an empty body. */
    private static JsonNode body(InputStream in) throws IOException {
        try {
            return MAPPER.readTree(in);
        } catch (JsonProcessingException e) {
            throw new Store.Failure(400, "Bad JSON: " + e.getMessage());
        }
    }

    /** Lenient: a value that does not decode is taken as it is. */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                String value = at < 0 ? "" : pair.substring(at + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                    // kept as sent
                }
                query.put(at < 0 ? pair : pair.substring(0, at), value);
            }
        }
        return query;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean authorized;
        final Function<Call, JsonNode> handler;

        Route(String method, Pattern path, boolean authorized, Function<Call, JsonNode> handler) {
            this.method = method;
            this.path = path;
            this.authorized = authorized;
            this.handler = handler;
        }
    }

    private static final class Call {
        final Matcher matcher;
        final Map<String, String> query;
        final JsonNode body;

        Call(Matcher matcher, Map<String, String> query, JsonNode body) {
            this.matcher = matcher;
            this.query = query;
            this.body = body;
        }

        long id(int group) {
            return Long.parseLong(matcher.group(group));
        }
    }
}
