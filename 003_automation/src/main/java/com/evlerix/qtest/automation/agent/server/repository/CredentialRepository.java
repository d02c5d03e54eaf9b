/*
 * Stores Credential records and lets activeCredential make one given credential the active one.
 * That method clears the flag on every active row and then merges the given credential with the
 * flag set, all in one read-write transaction. Other writes are plain save and update. Reads
 * return the active credential, the credentials for a host guid, or all credentials.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.agent.server.domain.Credential;

import java.util.List;

import org.hibernate.HibernateException;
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
public class CredentialRepository extends HibernateDaoSupport
{
    
    private static final String GET_ACTIVE_CREDENTIAL = "SELECT c FROM Credential c WHERE c.active=TRUE";
    
    private static final String DEACTIVE_CREDENTIAL = "UPDATE Credential c SET c.active=FALSE WHERE c.active=TRUE";
    
    private static final String FIND_CREDENTIAL_BY_HOST_GUID = "SELECT c FROM Credential c WHERE c.hostGuid=:guid";
    
    @Autowired
    public CredentialRepository( SessionFactory factory )
    {
        setSessionFactory( factory );
    }
    
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED )
    public Credential save( final Credential credential )
    {
        // A null credential is returned unchanged, and nothing is written.
        if ( credential != null )
        {
            credential.setId( (Long) getHibernateTemplate().save( credential ) );
        }
        
        return credential;
    }
    
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED )
    public void update( final Credential credential )
    {
        getHibernateTemplate().update( credential );
    }
    
    @Transactional( readOnly = false, propagation = Propagation.REQUIRED )
    public Credential activeCredential( final Credential credential )
    {
        return getHibernateTemplate().<Credential> execute( new HibernateCallback<Credential>()
        {
            @Override
            public Credential doInHibernate( Session session ) throws HibernateException
            {
                // The bulk clear runs first, so the credential set active afterwards is the only
                // row this call leaves flagged.
                session.createQuery( DEACTIVE_CREDENTIAL ).executeUpdate();
                
                // The flag is set on the caller's object, and that object is returned with the id
                // copied from the merged instance.
                credential.setActive( Boolean.TRUE );
                
                // A stored credential is updated in place; a new one is inserted.
                credential.setId( ( (Credential) session.merge( credential ) ).getId() );
                
                return credential;
            }
        } );
    }
    
    public Credential getActiveCredential()
    {
        // If several rows are active, the first one the query returns is used. If none are active,
        // the result is null.
        List<?> list = getHibernateTemplate().find( GET_ACTIVE_CREDENTIAL );
        
        return (list != null && !list.isEmpty()) ? (Credential) list.iterator().next() : null;
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Credential> findByHostGuid( final String guid )
    {
        return (List<Credential>) getHibernateTemplate().findByNamedParam( FIND_CREDENTIAL_BY_HOST_GUID, "guid", guid );
    }
    
    @SuppressWarnings( "unchecked" )
    public List<Credential> findAll()
    {
        return (List<Credential>) getHibernateTemplate().find( "SELECT c FROM Credential c" );
    }
}
