/*
 * Persists Framework records and looks them up by id, plugin id or installed flag through
 * HibernateTemplate. Writes run in read-write REQUIRED transactions declared on each method. Reads
 * use the class-wide read-only SUPPORTS setting, so they join a caller's transaction when one is
 * open.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.agent.server.domain.Framework;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional( readOnly = true, propagation = Propagation.SUPPORTS )
public class FrameworkRepository extends HibernateDaoSupport
{

    private static final String FIND_BY_INSTALLED = "SELECT f FROM Framework f WHERE f.installed=:installed";
    
    private static final String FIND_BY_PLUGIN_ID = "SELECT f FROM Framework f WHERE f.pluginId=:pluginId";
    
    @Autowired
    public FrameworkRepository( SessionFactory factory )
    {
        setSessionFactory( factory );
    }
    
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED )
    public Framework save( final Framework framework )
    {
        // The id the session generates is copied back, so the returned object is the same instance
        // with its id filled in.
        framework.setId( (Long) getHibernateTemplate().save( framework ) );
        
        return framework;
    }
    
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED )
    public void update( final Framework framework )
    {
        // update reattaches the given framework to the session, and the whole row is written from
        // its current fields.
        getHibernateTemplate().update( framework );
    }
    
    public Framework findById( final Long id )
    {
        // Null for an unknown id.
        return getHibernateTemplate().get( Framework.class, id );
    }
    
    /**
     * Like findById, this returns null when no framework has the plugin id. If several match,
     * the first row wins.
     */
    public Framework findByPluginId( final String pluginId )
    {
        List<?> result = getHibernateTemplate().findByNamedParam( FIND_BY_PLUGIN_ID, "pluginId", pluginId );
        
        if ( result == null || result.isEmpty() )
        {
            return null;
        }
        else
        {
            return (Framework) result.iterator().next();
        }
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Framework> findAll()
    {
        // loadAll returns every framework, with no filter.
        return (List<Framework>) getHibernateTemplate().loadAll( Framework.class );
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Framework> findByInstalled( final boolean installed )
    {
        // true lists frameworks flagged as installed, and false lists those flagged as not
        // installed.
        return (List<Framework>) getHibernateTemplate().findByNamedParam( FIND_BY_INSTALLED, "installed", installed );
    }

}
