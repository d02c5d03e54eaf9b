/*
 * Keeps stored Framework records in step with automation testing plugins as the plugin system
 * loads and unloads them. On load, a plugin that the ATM extension recognises is stored as an
 * installed, downloaded framework named by its configured display name. The record found by plugin
 * id is updated, or a new one is created if none exists. On unload, the matching framework is
 * removed by its id. Plugins the extension does not recognise are ignored in both directions, and
 * service failures are logged as warnings instead of being passed to the caller.
 */
package com.evlerix.qtest.automation.agent.server.plugin;

import com.evlerix.qtest.automation.agent.server.domain.Framework;
import com.evlerix.qtest.automation.agent.server.service.FrameworkService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;
import com.evlerix.qtest.automation.plugin.access.atm.AutomationTestingManagementExtension;
import com.evlerix.qtest.automation.plugin.access.atm.model.AtmPluginConfiguration;
import com.evlerix.qtest.automation.plugin.infra.PluginChangeListener;
import com.evlerix.qtest.automation.plugin.infra.context.QAutomationPluginDescriptor;

import org.apache.log4j.Logger;

public class AtmPluginChangeListener implements PluginChangeListener
{
    
    private static final Logger LOG = Logger.getLogger( AtmPluginChangeListener.class );
    
    private final AutomationTestingManagementExtension atmExtension;
    private final FrameworkService frameworkService;
    
    public AtmPluginChangeListener( AutomationTestingManagementExtension atmExtension,
        FrameworkService frameworkService )
    {
        this.atmExtension = atmExtension;
        this.frameworkService = frameworkService;
    }
    
    @Override
    public void pluginLoaded( QAutomationPluginDescriptor descriptor )
    {
        if ( LOG.isInfoEnabled() )
            LOG.info( String.format( "Loading plugin: %s", descriptor.toString() ) );
        
        String pluginId = descriptor.id();
        
        if ( atmExtension.isAutomationTestingPlugin( pluginId ) )
        {
            Framework framework = frameworkService.findByPluginId( pluginId );
            
            AtmPluginConfiguration pluginConfiguration = atmExtension.getPluginConfiguration( pluginId );
            
            // Without a configuration there is no display name to store, so the plugin stays
            // unregistered. The framework lookup above has already run, but nothing is written.
            if ( pluginConfiguration == null )
                return;
            
            if ( LOG.isInfoEnabled() )
                LOG.info( String.format( "Register the automation testing plugin to system: %s",
                    pluginConfiguration.toString() ) );
            try
            {
                // An existing record keeps its id and its other fields. Only the name and the
                // installed and downloaded flags are overwritten before the update.
                if ( framework != null )
                {
                    framework.withName( pluginConfiguration.getDisplayName() ).withInstalled( true ).withDownloaded( true );
                    frameworkService.update( framework );
                }
                else
                {
                    Framework newFramework = new Framework();
                    newFramework.withName( pluginConfiguration.getDisplayName() ).withInstalled( true ).withDownloaded( true );
                    // Setting the plugin id links the new record, so later lookups by plugin id on
                    // load or unload find it.
                    newFramework.setPluginId( pluginId );
                    
                    frameworkService.save( newFramework );
                }
                
                if ( LOG.isInfoEnabled() )
                    LOG.info( String.format( "Registered plugin with id: %s to current system", pluginId ) );
            }
            catch ( ServiceException e )
            {
                // The ServiceException is logged and swallowed, so the plugin system treats the
                // load as complete even when the record was not saved.
                LOG.warn( String.format( "Error occurred when saving / updating framework. Message: %s",
                    e.getMessage() ), e );
            }
        }
    }
    
    @Override
    public void pluginUnLoaded( QAutomationPluginDescriptor descriptor )
    {
        if ( LOG.isInfoEnabled() )
            LOG.info( String.format( "Unloading plugin: %s", descriptor.toString() ) );
        
        String pluginId = descriptor.id();
        
        if ( atmExtension.isAutomationTestingPlugin( pluginId ) )
        {
            Framework framework = frameworkService.findByPluginId( pluginId );
            
            // A plugin with no stored framework has nothing to remove.
            if ( framework == null )
                return;
            
            try
            {
                frameworkService.removeFramework( framework.getId() );
                
                if ( LOG.isInfoEnabled() )
                    LOG.info( String.format( "Unregistered plugin with id: %s.", pluginId ) );
            }
            catch ( ServiceException e )
            {
                // As on load, a failed removal is only logged.
                LOG.warn( String.format( "Error occurred when inactive framework. Message: %s", e.getMessage() ), e );
            }
        }
    }
}
