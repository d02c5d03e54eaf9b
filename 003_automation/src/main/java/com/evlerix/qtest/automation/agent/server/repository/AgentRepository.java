/*
 * Reads and writes Agent rows through Spring's HibernateTemplate over the injected SessionFactory.
 * Inserts and full-entity updates use the template's save and update. Changes to single fields,
 * such as the active flag, server id and last log path, use HQL bulk UPDATE statements run inside
 * HibernateCallback blocks, and they report success by checking the affected row count. Lookups
 * find agents by id, by host guid, or by host guid together with framework id. Bulk updates bypass
 * the session's entity cache, so Agent objects already loaded in the same session keep their old
 * field values.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.agent.server.domain.Agent;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional( readOnly = true, propagation = Propagation.SUPPORTS )
public class AgentRepository extends HibernateDaoSupport
{
    
    private static final String DELETE_BY_ID = "DELETE FROM Agent WHERE ID=:id";
    
    private static final String FIND_BY_ID = "SELECT a FROM Agent a WHERE a.id=:id";
    
    private static final String ACTIVE_AGENT_BY_ID = "UPDATE Agent a SET a.active=:active WHERE a.id=:id";
    
    private static final String FIND_BY_GUID = "SELECT a FROM Agent a WHERE a.hostGuid=:guid";
    
    private static final String UPDATE_AGENT_SERVER_ID = "UPDATE Agent a SET a.serverId=:serverId WHERE a.id=:id";
    
    private static final String FIND_AGENT_BY_FRAMEWORK_ID = "SELECT a FROM Agent a INNER JOIN a.framework f WHERE a.hostGuid=:hg AND f.id=:frameworkId";
    
    private static final String ACTIVE_AGENTS_BY_IDS = "UPDATE Agent a SET a.active=:active WHERE a.id IN (:ids)";
    
    private static final String ACTIVE_AGENTS_BY_FRAMEWORK_ID = "UPDATE Agent a SET a.active=:active WHERE a.hostGuid=:hg AND a.framework.id=:frameworkId";

    private static final String UPDATE_LAST_LOG_PATH = "UPDATE Agent a SET a.lastLogPath=:llp WHERE a.id=:id";
    
    @Autowired
    public AgentRepository( SessionFactory factory )
    {
        setSessionFactory( factory );
    }
    
    @Transactional
    public Agent save( final Agent agent )
    {
        // save returns the generated identifier, which is cast to Long and copied onto the passed
        // entity, so the caller's own object carries its id.
        agent.setId( (Long) getHibernateTemplate().save( agent ) );
        
        return agent;
    }
    
    @Transactional
    public void update( final Agent agent )
    {
        getHibernateTemplate().update( agent );
    }
    
    @Transactional
    public boolean updateAgentServiceId( final Long id, final Long serverId )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( UPDATE_AGENT_SERVER_ID );
                
                query.setLong( "id", id );
                query.setLong( "serverId", serverId );
                
                // Returns true only when exactly one row changed. An unknown id gives false, not
                // an exception.
                return query.executeUpdate() == 1;
            }
        } );
    }
    
    @Transactional
    public void delete( final Long agentId )
    {
        // The row count from executeUpdate is discarded, so deleting an id that has no row passes
        // silently.
        getHibernateTemplate().<Integer> execute( new HibernateCallback<Integer>()
        {
            @Override
            public Integer doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( DELETE_BY_ID );
                
                query.setLong( "id", agentId );
                
                return query.executeUpdate();
            }
        } );
    }
    
    @Transactional
    public boolean activeAgent( final Long agentId, final boolean active )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( ACTIVE_AGENT_BY_ID );
                
                query.setLong( "id", agentId );
                query.setBoolean( "active", active );
                
                return query.executeUpdate() == 1;
            }
        } );
    }
    
    @Transactional
    public boolean activeAgents( final List<Long> agentIds, final boolean active )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( ACTIVE_AGENTS_BY_IDS );
                
                query.setBoolean( "active", active );
                query.setParameterList( "ids", agentIds );
                
                // setParameterList expands the IN clause. The result is true only if the number of
                // changed rows equals the list size. For example, ids [4, 7, 9] with no row for 9
                // change 2 rows against a size of 3 and return false, even though rows 4 and 7
                // were still updated. A duplicated id also makes the counts differ.
                return query.executeUpdate() == agentIds.size();
            }
        } );
    }
    
    @Transactional
    public boolean activeAgents( final Long frameworkId, final String host, final boolean active )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( ACTIVE_AGENTS_BY_FRAMEWORK_ID );
                
                query.setBoolean( "active", active );
                query.setLong( "frameworkId", frameworkId );
                query.setString( "hg", host );
                
                // Updates every agent on the host guid that is bound to the framework. The result
                // is true whenever the update completes, including when no rows match.
                return query.executeUpdate() >= 0;
            }
        } );
    }
    
    public Agent findById( final Long id )
    {
        List<?> result = getHibernateTemplate().findByNamedParam( FIND_BY_ID, "id", id );
        
        // Uses a query rather than a session get. A null or empty result gives null, and only the
        // first row is used.
        return (result != null && !result.isEmpty()) ? (Agent) result.iterator().next() : null;
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Agent> findByGuid( final String guid )
    {
        // Returns all agents on one host guid. The unchecked cast holds because the query selects
        // only Agent.
        return (List<Agent>) getHibernateTemplate().findByNamedParam( FIND_BY_GUID, "guid", guid );
    }
    
    public List<Agent> findByFrameworkId( final Long frameworkId, final String host )
    {
        return getHibernateTemplate().<List<Agent>> execute( new HibernateCallback<List<Agent>>()
        {
            @Override
            public List<Agent> doInHibernate( Session session ) throws HibernateException
            {
                // The inner join leaves out agents that have no framework. The host argument is
                // matched against hostGuid, and the query runs under the class-level read-only
                // setting.
                final Query query = session.createQuery( FIND_AGENT_BY_FRAMEWORK_ID );
                
                query.setLong( "frameworkId", frameworkId );
                query.setString( "hg", host );
                
                return query.list();
            }
        } );
    }

    @Transactional
    public boolean updateLastLogPath( final Long agentId, final String lastLogPath )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( UPDATE_LAST_LOG_PATH );

                query.setLong( "id", agentId );
                query.setString( "llp", lastLogPath );

                // Follows the same one-row rule as the other single-id updates.
                return query.executeUpdate() == 1;
            }
        } );
    }
}
