/*
 * Persists Host records and finds a host by its guid through HibernateTemplate. The server id is
 * changed separately by an HQL bulk UPDATE keyed by the row id. Writes run in read-write
 * transactions, while the guid lookup uses the class-wide read-only SUPPORTS setting.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.agent.server.domain.Host;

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
public class HostRepository extends HibernateDaoSupport
{
    private static final String FIND_HOST_FROM_GUID = "SELECT h FROM Host h WHERE h.guid=:guid";
    
    private static final String UPDATE_SERVER_ID_BY_ID = "UPDATE Host h SET h.serverId=:serverId WHERE h.id=:id";
    
    @Autowired
    public HostRepository( SessionFactory factory )
    {
        setSessionFactory( factory );
    }
    
    @Transactional
    public Host save( final Host host )
    {
        // Copies the generated id onto the given host before returning that same instance.
        host.setId( (Long) getHibernateTemplate().save( host ) );
        
        return host;
    }

    @Transactional
    public void update( final Host host )
    {
        getHibernateTemplate().update( host );
    }
    
    @Transactional
    public boolean updateServerId( final Long id, final Long serverId )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                final Query query = session.createQuery( UPDATE_SERVER_ID_BY_ID );
                
                query.setLong( "id", id );
                query.setLong( "serverId", serverId );
                
                // Returns true only if exactly one row had the id. The bulk UPDATE bypasses the
                // session, so a Host already loaded there keeps its old server id.
                return query.executeUpdate() == 1;
            }
        } );
    }
    
    public Host findByGuid( final String guid )
    {
        List<?> result = getHibernateTemplate().findByNamedParam( FIND_HOST_FROM_GUID, "guid", guid );
        
        // Returns null when no host has the guid. If several do, the first row returned is used.
        return (result != null && !result.isEmpty()) ? (Host) result.iterator().next() : null;
    }
}
