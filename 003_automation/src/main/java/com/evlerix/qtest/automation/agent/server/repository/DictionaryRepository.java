/*
 * Keeps named Dictionary values through HibernateTemplate. save inserts a new entry, update
 * rewrites the value of every row with the given name through an HQL bulk UPDATE, and findByName
 * reads one entry back.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.agent.server.domain.Dictionary;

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
public class DictionaryRepository extends HibernateDaoSupport
{
    
    private static final String UPDATE_BY_NAME = "UPDATE Dictionary d SET d.value=:value WHERE d.name=:name";
    
    private static final String FIND_BY_NAME = "SELECT d FROM Dictionary d WHERE d.name=:name";
    
    @Autowired
    public DictionaryRepository( final SessionFactory sessionFactory )
    {
        setSessionFactory( sessionFactory );
    }
    
    @Transactional
    public Dictionary save( final Dictionary dict )
    {
        // The generated id is written back onto the given entry before it is returned.
        dict.setId( (Long) getHibernateTemplate().save( dict ) );
        
        return dict;
    }
    
    @Transactional
    public boolean update( final Dictionary dict )
    {
        return getHibernateTemplate().<Boolean> execute( new HibernateCallback<Boolean>()
        {
            @Override
            public Boolean doInHibernate( Session session ) throws HibernateException
            {
                Query query = session.createQuery( UPDATE_BY_NAME );
                
                query.setString( "name", dict.getName() );
                query.setString( "value", dict.getValue() );
                
                // The entity's id is ignored, and the name alone selects rows. The result is true
                // only when exactly one row matched. A missing name gives false, and so do two
                // rows with the same name, although both are changed.
                return query.executeUpdate() == 1;
            }
        } );
    }
    
    public Dictionary findByName( String name )
    {
        List<?> result = getHibernateTemplate().findByNamedParam( FIND_BY_NAME, "name", name );
        
        if ( result == null || result.isEmpty() )
        {
            return null;
        }
        
        // With several matches, the first row returned is used.
        return (Dictionary) result.iterator().next();
    }
    
}
