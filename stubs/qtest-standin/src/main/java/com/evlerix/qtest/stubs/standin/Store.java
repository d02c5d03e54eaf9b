// Stand-in for the remote test-management server: its state, held in memory, and every operation on it.
package com.evlerix.qtest.stubs.standin;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Every answer is built from what was stored before; nothing is made up. Records are JSON objects
 * kept in tables by id; all ids come from one counter. Callers get copies. All methods hold the
 * store's lock.
 */
final class Store {

    /** A failed request: the HTTP status and the message sent back. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final List<String> LISTED_JOB_STATES = Arrays.asList("PLANNED", "NOT_RUN");
    private static final List<String> JOB_STATES = Arrays.asList("UNKNOWN", "PLANNED", "NOT_RUN", "SCHEDULED",
            "WAITING", "RUNNING", "COMPLETED", "FAILED");
    private static final List<String> TABLES = Arrays.asList("projects", "releases", "environments", "hosts",
            "agents", "jobs", "testCases", "testRuns", "testLogs", "ciConfigurations", "submissions", "testSuites");
    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");

    private final ObjectMapper mapper = new ObjectMapper();
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Map<Long, ObjectNode>> tables = new LinkedHashMap<>();

    Store() {
        for (String table : TABLES) {
            tables.put(table, new LinkedHashMap<>());
        }
    }

    // ---- set-up, standing for the server's own screens

    synchronized void addUser(String username, String password) {
        users.put(required(username, "username"), required(password, "password"));
    }

    synchronized void addToken(String username, String token) {
        if (!users.containsKey(username)) {
            throw new Failure(404, "No user " + username);
        }
        tokens.put(required(token, "token"), username);
    }

    synchronized ObjectNode addProject(String name) {
        return insert("projects", "id", object().put("name", required(name, "name"))).deepCopy();
    }

    synchronized ObjectNode addRelease(long projectId, String name) {
        project(projectId);
        return insert("releases", "id", object().put("projectId", projectId).put("name", required(name, "name"))).deepCopy();
    }

    synchronized ObjectNode addEnvironment(long projectId, String label) {
        project(projectId);
        return insert("environments", "value", object().put("projectId", projectId)
                .put("label", required(label, "label"))).deepCopy();
    }

    /**
     * Schedules a job in the agent's project for an agent the host registered: {agentServerId,
     * startDate?, automationMaterials: [{automationContent}]}. Each material gets a test case and a
     * test run.
     */
    synchronized ObjectNode scheduleJob(JsonNode request) {
        ObjectNode agent = find("agents", longValue(request, "agentServerId"), "agent");
        long projectId = agent.path("projectId").asLong();
        ObjectNode job = object().put("projectId", projectId).put("agentServerId", agent.get("agentServerId").asLong());
        job.set("agentId", valueOf(agent, "agentId"));
        job.set("hostId", valueOf(agent, "hostId"));
        job.put("status", "PLANNED");
        job.put("startDate", request.hasNonNull("startDate") ? format(parse(request.get("startDate"))) : format(new Date()));
        job = insert("jobs", "jobId", job);
        ArrayNode materials = job.putArray("automationMaterials");
        for (JsonNode material : request.path("automationMaterials")) {
            String content = required(material.path("automationContent").textValue(), "automationContent");
            ObjectNode testCase = newTestCase(projectId, object().put("name", content).put("automationContent", content));
            ObjectNode run = insert("testRuns", "id", object().put("projectId", projectId).put("jobId", job.get("jobId").asLong())
                    .put("testCaseId", testCase.get("id").asLong()).put("name", testCase.path("name").asText())
                    .put("automationContent", content));
            materials.addObject().put("testRunId", run.get("id").asLong()).put("testCaseId", testCase.get("id").asLong())
                    .put("testCaseVersionId", testCase.get("versionId").asLong()).put("automationContent", content)
                    .put("testCaseName", testCase.path("name").asText());
        }
        return job.deepCopy();
    }

    /** Everything held, passwords left out. */
    synchronized ObjectNode state() {
        ObjectNode state = object();
        ArrayNode names = state.putArray("users");
        users.keySet().forEach(names::add);
        tables.forEach((name, table) -> state.putArray(name).addAll(table.values()));
        return state.deepCopy();
    }

    // ---- login and tokens

    synchronized ObjectNode login(JsonNode body) {
        String username = body.path("username").asText(null);
        String password = users.get(username);
        if (password == null || !password.equals(body.path("password").asText(null))) {
            throw new Failure(401, "Wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return object().put("accessToken", token);
    }

    /** Takes "Bearer token" or the bare token. */
    synchronized void authorize(String authorization) {
        String token = authorization == null ? "" : authorization.trim();
        if (token.regionMatches(true, 0, "bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        if (!tokens.containsKey(token)) {
            throw new Failure(401, "Unknown or missing token");
        }
    }

    // ---- hosts, agents and jobs

    /** The same GUID keeps its id; the fields sent replace the ones held. */
    synchronized ObjectNode registerHost(JsonNode body) {
        String guid = required(body.path("hostGuid").textValue(), "hostGuid");
        ObjectNode host = table("hosts").values().stream().filter(h -> guid.equals(h.path("hostGuid").asText()))
                .findFirst().orElseGet(() -> insert("hosts", "hostServerId", object()));
        for (String field : Arrays.asList("hostGuid", "hostName", "ipAddress", "macAddress", "status")) {
            if (body.has(field)) {
                host.set(field, body.get(field));
            }
        }
        host.put("registeredTime", format(new Date()));
        return host.deepCopy();
    }

    /** By the server id, or by the GUID when the id is null. */
    synchronized ObjectNode ping(JsonNode body) {
        ObjectNode host;
        if (body.hasNonNull("hostServerId")) {
            host = find("hosts", body.get("hostServerId").asLong(), "host");
        } else {
            String guid = body.path("hostGuid").asText();
            host = table("hosts").values().stream().filter(h -> guid.equals(h.path("hostGuid").asText())).findFirst()
                    .orElseThrow(() -> new Failure(404, "No host with GUID " + guid));
        }
        String now = format(new Date());
        host.set("lastPingTime", valueOf(body, "pingTime"));
        host.put("lastReceivedTime", now);
        return object().put("receivedTime", now);
    }

    /** PLANNED or NOT_RUN jobs of the host's active agents that start within [startDate, endDate]. */
    synchronized ArrayNode listJobs(long hostId, String startDate, String endDate) {
        find("hosts", hostId, "host");
        Date from = startDate == null ? null : parse(mapper.getNodeFactory().textNode(startDate));
        Date to = endDate == null ? null : parse(mapper.getNodeFactory().textNode(endDate));
        ArrayNode jobs = mapper.createArrayNode();
        for (ObjectNode job : table("jobs").values()) {
            ObjectNode agent = table("agents").get(job.path("agentServerId").asLong());
            Date start = parse(job.get("startDate"));
            if (job.path("hostId").asLong() == hostId && LISTED_JOB_STATES.contains(job.path("status").asText())
                    && agent != null && agent.path("active").asBoolean(false)
                    && (from == null || !start.before(from)) && (to == null || !start.after(to))) {
                jobs.add(job.deepCopy());
            }
        }
        return jobs;
    }

    /** Keeps each change in the job's statusHistory. */
    synchronized ObjectNode updateJobStatus(long projectId, long jobId, JsonNode body) {
        ObjectNode job = inProject(find("jobs", jobId, "job"), projectId);
        String status = body.path("status").asText();
        if (!JOB_STATES.contains(status)) {
            throw new Failure(400, "Unknown job status " + status);
        }
        job.put("status", status);
        ArrayNode history = job.has("statusHistory") ? (ArrayNode) job.get("statusHistory") : job.putArray("statusHistory");
        history.addObject().put("status", status).put("time", format(new Date()));
        return job.deepCopy();
    }

    synchronized ObjectNode createAgent(long projectId, long hostId, JsonNode body) {
        project(projectId);
        find("hosts", hostId, "host");
        ObjectNode agent = insert("agents", "agentServerId", copyOf(body));
        return agent.put("hostId", hostId).put("projectId", projectId).deepCopy();
    }

    synchronized ObjectNode updateAgent(long projectId, long hostId, long agentServerId, JsonNode body) {
        project(projectId);
        ObjectNode agent = agentOfHost(agentServerId, hostId);
        agent.setAll(copyOf(body));
        return agent.put("agentServerId", agentServerId).put("hostId", hostId).put("projectId", projectId).deepCopy();
    }

    synchronized void deleteAgent(long projectId, long hostId, long agentServerId) {
        project(projectId);
        agentOfHost(agentServerId, hostId);
        table("agents").remove(agentServerId);
    }

    synchronized ObjectNode activateAgent(long projectId, long hostId, long agentServerId, JsonNode body) {
        project(projectId);
        if (!body.path("active").isBoolean()) {
            throw new Failure(400, "active must be true or false");
        }
        return agentOfHost(agentServerId, hostId).put("active", body.get("active").asBoolean()).deepCopy();
    }

    // ---- test design and execution

    synchronized ObjectNode createTestCase(long projectId, JsonNode body) {
        return newTestCase(projectId, body).deepCopy();
    }

    private ObjectNode newTestCase(long projectId, JsonNode body) {
        project(projectId);
        ObjectNode testCase = insert("testCases", "id", copyOf(body).put("projectId", projectId));
        return testCase.put("versionId", ids.incrementAndGet());
    }

    /** Stores the log (attachments as sent, base64) and gives its status to the test run. */
    synchronized ObjectNode submitTestLog(long projectId, long testRunId, JsonNode body) {
        ObjectNode run = inProject(find("testRuns", testRunId, "test run"), projectId);
        ObjectNode log = insert("testLogs", "id", copyOf(body).put("projectId", projectId).put("testRunId", testRunId));
        log.set("jobId", valueOf(run, "jobId"));
        log.put("receivedTime", format(new Date()));
        run.set("status", valueOf(log, "status"));
        return log.deepCopy();
    }

    // ---- projects and their settings

    synchronized ArrayNode listProjects() {
        ArrayNode projects = mapper.createArrayNode();
        // Lists every project with only its id and name, whoever the token belongs to. The real
        // server lists only the projects the calling user can access, and gives each one many more
        // fields, such as its description and dates.
        table("projects").values().forEach(p -> projects.addObject().put("id", p.get("id").asLong()).set("name", p.get("name")));
        return projects;
    }

    synchronized ArrayNode listReleases(long projectId) {
        project(projectId);
        ArrayNode releases = mapper.createArrayNode();
        table("releases").values().stream().filter(r -> r.get("projectId").asLong() == projectId)
                .forEach(r -> releases.addObject().put("id", r.get("id").asLong()).set("name", r.get("name")));
        return releases;
    }

    /** The test-suite fields: one "Environment" field whose values are the project's environments. */
    synchronized ArrayNode testSuiteFields(long projectId) {
        project(projectId);
        ArrayNode fields = mapper.createArrayNode();
        // Only an Environment field is built here. The real server's test-suite field settings
        // list every system and custom field of test suites, not just this one.
        ArrayNode values = fields.addObject().put("label", "Environment").putArray("allowedValues");
        table("environments").values().stream().filter(e -> e.get("projectId").asLong() == projectId)
                .forEach(e -> values.addObject().put("value", e.get("value").asLong()).put("label", e.get("label").asText()));
        return fields;
    }

    // ---- CI configurations and build result submissions

    /**
     * The project's configuration for that server and plan, with that ciid unless the ciid is
     * empty; JSON null when there is none.
     */
    synchronized JsonNode findCiConfiguration(long projectId, String server, String plan, String ciid) {
        project(projectId);
        return table("ciConfigurations").values().stream()
                .filter(c -> c.path("projectId").asLong() == projectId && c.path("bambooServer").asText().equals(String.valueOf(server))
                        && c.path("bambooProjectName").asText().equals(String.valueOf(plan))
                        && (ciid == null || ciid.isEmpty() || ciid.equals(c.path("ciid").asText())))
                .findFirst().<JsonNode>map(ObjectNode::deepCopy).orElse(NullNode.getInstance());
    }

    /** Any id sent is ignored. */
    synchronized ObjectNode createCiConfiguration(long projectId, JsonNode body) {
        project(projectId);
        return insert("ciConfigurations", "id", copyOf(body).put("projectId", projectId)).deepCopy();
    }

    synchronized ObjectNode updateCiConfiguration(long projectId, long id, JsonNode body) {
        ObjectNode configuration = inProject(find("ciConfigurations", id, "CI configuration"), projectId);
        configuration.setAll(copyOf(body));
        return configuration.put("id", id).put("projectId", projectId).deepCopy();
    }

    /** Queues the results; {@link #process} works them off later. */
    synchronized ObjectNode submitBuildResults(long projectId, long configurationId, JsonNode body) {
        inProject(find("ciConfigurations", configurationId, "CI configuration"), projectId);
        ObjectNode submission = insert("submissions", "id", object().put("projectId", projectId)
                .put("configurationId", configurationId).put("state", "IN_WAITING").putNull("content")
                .put("submittedTime", format(new Date())));
        submission.set("results", copyOf(body));
        return tracking(submission);
    }

    synchronized ObjectNode submissionTracking(long id) {
        return tracking(find("submissions", id, "submission"));
    }

    /**
     * Puts the results into a new test suite named after the build, in the configured release and
     * environment: a test case per automation content (reused when the project has it), and a test
     * run with its log per result. Ends in SUCCESS with a summary, or FAILED with the reason.
     */
    synchronized void process(long submissionId) {
        ObjectNode submission = table("submissions").get(submissionId);
        try {
            long projectId = submission.get("projectId").asLong();
            ObjectNode configuration = find("ciConfigurations", submission.get("configurationId").asLong(), "CI configuration");
            JsonNode results = submission.path("results");
            JsonNode releaseId = valueOf(configuration, "releaseId");
            JsonNode environmentId = valueOf(configuration, "environmentId");
            if (releaseId.isNumber()) {
                inProject(find("releases", releaseId.asLong(), "release"), projectId);
            }
            if (environmentId.isNumber()) {
                inProject(find("environments", environmentId.asLong(), "environment"), projectId);
            }
            if (!results.path("testResults").isArray()) {
                throw new Failure(400, "No testResults in the submission");
            }
            ObjectNode suite = insert("testSuites", "id", object().put("projectId", projectId)
                    .put("name", results.path("buildNumber").asText()).put("buildPath", results.path("buildPath").asText()));
            suite.set("releaseId", releaseId);
            suite.set("environmentId", environmentId);
            int count = 0;
            for (JsonNode result : results.get("testResults")) {
                String content = result.path("automationContent").asText();
                ObjectNode testCase = table("testCases").values().stream()
                        .filter(c -> c.path("projectId").asLong() == projectId && content.equals(c.path("automationContent").asText()))
                        .findFirst().orElseGet(() -> newTestCase(projectId, object().put("name", result.path("name").asText())
                                .put("automationContent", content)));
                ObjectNode run = insert("testRuns", "id", object().put("projectId", projectId).put("testSuiteId", suite.get("id").asLong())
                        .put("testCaseId", testCase.get("id").asLong()).put("name", testCase.path("name").asText())
                        .put("automationContent", content));
                submitTestLog(projectId, run.get("id").asLong(), result);
                count++;
            }
            ObjectNode response = object().put("totalTestLogs", count).put("testSuiteId", suite.get("id").asLong())
                    .put("testSuiteName", suite.get("name").asText());
            submission.put("state", "SUCCESS").put("content", mapper.writeValueAsString(response));
        } catch (Failure | JsonProcessingException e) {
            submission.put("state", "FAILED").put("content", e.getMessage());
        }
    }

    // ---- helpers

    private ObjectNode tracking(ObjectNode submission) {
        ObjectNode tracking = object().put("id", submission.get("id").asLong());
        tracking.set("state", submission.get("state"));
        tracking.set("content", submission.get("content"));
        return tracking;
    }

    private Map<Long, ObjectNode> table(String name) {
        return tables.get(name);
    }

    private ObjectNode insert(String table, String idField, ObjectNode record) {
        long id = ids.incrementAndGet();
        ObjectNode stored = object().put(idField, id);
        stored.setAll(record);
        stored.put(idField, id);
        table(table).put(id, stored);
        return stored;
    }

    private ObjectNode find(String table, long id, String what) {
        ObjectNode record = table(table).get(id);
        if (record == null) {
            throw new Failure(404, String.format("No %s %d", what, id));
        }
        return record;
    }

    private ObjectNode project(long projectId) {
        return find("projects", projectId, "project");
    }

    private static ObjectNode inProject(ObjectNode record, long projectId) {
        if (record.path("projectId").asLong() != projectId) {
            throw new Failure(404, String.format("%s is not in project %d", record, projectId));
        }
        return record;
    }

    private ObjectNode agentOfHost(long agentServerId, long hostId) {
        ObjectNode agent = find("agents", agentServerId, "agent");
        if (agent.path("hostId").asLong() != hostId) {
            throw new Failure(404, String.format("Agent %d is not on host %d", agentServerId, hostId));
        }
        return agent;
    }

    private ObjectNode object() {
        return mapper.createObjectNode();
    }

    private ObjectNode copyOf(JsonNode body) {
        if (!body.isObject()) {
            throw new Failure(400, "A JSON object is required");
        }
        return (ObjectNode) body.deepCopy();
    }

    /** The field's value, JSON null when it is missing. */
    private static JsonNode valueOf(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null ? NullNode.getInstance() : value;
    }

    private static long longValue(JsonNode node, String field) {
        if (!node.path(field).canConvertToLong()) {
            throw new Failure(400, field + " is required");
        }
        return node.get(field).asLong();
    }

    private static String required(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new Failure(400, name + " is required");
        }
        return value;
    }

    /** yyyy-MM-dd'T'HH:mm:ss.SSSZ in UTC, as the SDK writes it. */
    static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** ISO 8601 text with any offset form, or epoch milliseconds. */
    static Date parse(JsonNode value) {
        if (value.isNumber()) {
            return new Date(value.asLong());
        }
        try {
            return Date.from(OffsetDateTime.parse(value.asText(), DATE_IN).toInstant());
        } catch (DateTimeParseException e) {
            throw new Failure(400, "Not a date: " + value.asText());
        }
    }
}
