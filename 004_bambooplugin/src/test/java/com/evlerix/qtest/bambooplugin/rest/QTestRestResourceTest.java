/*
 * Serves QTestRestResource through Jersey on a local port picked by the system and calls it over
 * HTTP, with the fake qTest server from BambooHost behind it. The tests cover the project, release
 * and environment lists and the lookup of a plan's CI setting by Bamboo server address and plan
 * key. The Before and After methods give each test its own HTTP server, while the rule supplies
 * the qTest URL, the API key and the ids to expect.
 */
package com.evlerix.qtest.bambooplugin.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.bambooplugin.BambooHost;
import com.evlerix.qtest.bambooplugin.qtesttask.Configuration;
import com.evlerix.qtest.bambooplugin.qtesttask.ConfigurationService;
import com.evlerix.qtest.bambooplugin.utils.JsonUtils;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Calls the resource over HTTP as the task form does, with Jersey serving it in Bamboo's place. */
public class QTestRestResourceTest {
    @Rule
    public final BambooHost host = new BambooHost();
    private HttpServer rest;

    @Before
    public void start() throws Exception {
        ResourceConfig config = new ClassNamesResourceConfig(QTestRestResource.class);
        // This turns off Jersey's generated WADL description, so only the resource's own paths are
        // served.
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        // Port 0 lets the system choose a free port, which get() reads back from the server's
        // address.
        rest = HttpServerFactory.create("http://127.0.0.1:0/rest/qtest/1.0/", config);
        rest.start();
    }

    @After
    public void stop() {
        // A zero delay stops the server at once, so the next test starts its own server on a new
        // port.
        rest.stop(0);
    }

    @Test
    public void servesProjectsReleasesEnvironmentsAndThePlansCiSetting() throws Exception {
        host.saveTaskForm("PROJ-PLAN-JOB1", host.releaseId);

        // The fake server holds one project, Shop, and the resource returns it as id and name
        // pairs.
        assertEquals("[{\"id\":" + host.projectId + ",\"name\":\"Shop\"}]", get(""));
        assertEquals("[{\"id\":" + host.releaseId + ",\"name\":\"Release 1.0\"}]", get("/" + host.projectId + "/releases"));
        // Environments come as value and label pairs rather than id and name, so only this entry
        // is checked.
        assertTrue(get("/" + host.projectId + "/environments").contains("{\"value\":" + host.environmentId + ",\"label\":\"Staging\""));
        // The setting is looked up with the URL-encoded Bamboo base URL and the plan key the form
        // was saved with.
        Configuration setting = JsonUtils.toObject(get("/" + host.projectId + "/ci-setting", "&serverName="
                + URLEncoder.encode(BambooHost.BASE_URL, "UTF-8") + "&projectName=PROJ-PLAN"), Configuration.class);
        assertEquals(Long.valueOf(host.releaseId), setting.getReleaseId());
        assertEquals(Long.valueOf(host.environmentId), setting.getEnvironmentId());
    }

    @Test
    public void findsTheCiSettingOfAServerWhoseAddressHoldsAnAmpersand() throws Exception {
        Configuration saved = new Configuration();
        saved.setqTestUrl(host.qTestUrl);
        saved.setApiKey(BambooHost.API_KEY);
        saved.setProjectId(host.projectId);
        saved.setReleaseId(host.releaseId);
        // The ampersand in this address would split the query unless it is encoded, leaving a
        // truncated serverName that matches no saved configuration.
        saved.setBambooServer("http://ci.example.com/r&d/bamboo");
        saved.setBambooProjectName("PROJ-PLAN");
        // Saved straight through ConfigurationService instead of through the task form, so the
        // address can be chosen freely.
        new ConfigurationService().saveOrUpdate(saved);

        Configuration setting = JsonUtils.toObject(get("/" + host.projectId + "/ci-setting", "&serverName="
                + URLEncoder.encode("http://ci.example.com/r&d/bamboo", "UTF-8") + "&projectName=PROJ-PLAN"), Configuration.class);
        assertEquals(Long.valueOf(host.releaseId), setting.getReleaseId());
    }

    private String get(String path, String... query) throws Exception {
        // qTestUrl is always the first query parameter, so any extra parameters must already start
        // with & and be encoded.
        URL url = new URL("http://127.0.0.1:" + rest.getAddress().getPort() + "/rest/qtest/1.0/projects" + path + "?qTestUrl="
                + URLEncoder.encode(host.qTestUrl, "UTF-8") + String.join("", query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The API key is sent in the token header.
        connection.setRequestProperty("token", BambooHost.API_KEY);
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
    }
}
