/*
 * Reads and writes a plan's CI configuration record in qTest through its v3 REST API. get looks a
 * record up by project, Bamboo server, plan name and ciid. saveOrUpdate creates the record with
 * POST when its id is null and otherwise updates it with PUT. Each call builds a new
 * QTestConnector from the URL and API key it is given or that the configuration carries, so those
 * must be set before saving.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;

import com.evlerix.qtest.bambooplugin.core.QTestConnector;
import com.evlerix.qtest.bambooplugin.utils.http.HttpClientUtils;

public class ConfigurationService
{
    private Configuration create(Configuration configuration)
    {
        // The id is overwritten with -1 in the POST body, and the caller gets the object parsed
        // from the server's response.
        configuration.setId(-1l);
        String path = String.format("/api/v3/projects/%s/ci", configuration.getProjectId());
        
        QTestConnector connector = new QTestConnector(configuration.getqTestUrl(), configuration.getApiKey());
        return connector.post(path, configuration, Configuration.class);
    }
    
    public Configuration get(String qTestUrl, String apiKey, String projectId, String serverName, String projectName,
            String ciid)
    {
        // A null ciid is sent as an empty ciid parameter rather than being left out of the query.
        String encodedCiid = encodeCiid(ciid);
        String url = String.format("/api/v3/projects/%s/ci?server=%s&project=%s&ciid=%s&type=bamboo", projectId,
                HttpClientUtils.encode(serverName), HttpClientUtils.encode(projectName), encodedCiid);
        
        QTestConnector connector = new QTestConnector(qTestUrl, apiKey);
        return connector.get(url, Configuration.class);
    }
    
    private String encodeCiid(String ciid)
    {
        String encodedCiid = "";
        if (null != ciid)
            encodedCiid = HttpClientUtils.encode(ciid);
        return encodedCiid;
    }
    
    private Configuration update(Configuration configuration)
    {
        
        // Any failure of the PUT returns null instead of throwing, so callers have to check the
        // result for null.
        try
        {
            String url = String.format("/api/v3/projects/%s/ci/%s", configuration.getProjectId(),
                    configuration.getId());
            QTestConnector connector = new QTestConnector(configuration.getqTestUrl(), configuration.getApiKey());
            
            return connector.put(url, configuration, Configuration.class);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    public Configuration saveOrUpdate(Configuration configuration)
    {
        // A null id means the record has never been saved, so it is created; any other id, -1
        // included, is updated.
        if (null == configuration.getId())
            return create(configuration);
        else
            return update(configuration);
    }
}
