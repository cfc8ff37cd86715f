package com.eldano.jhaven.dao;

import java.io.Serializable;

import org.hibernate.SessionFactory;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.dao.GenericDAO;

/**
 * Base DAO class that supplies the plug-in's Hibernate session factory to subclasses
 *
 * @param <T> The type of object to manage with this DAO
 * @param <ID> The id field for objects managed by this DAO
 */
public class CARTGenericDAO<T,ID extends Serializable> extends GenericDAO<T,ID>
{
	/**
     * Closes the session factory used to manage persistent objects
     * 
     * @throws HibernateException If an error occurred while closing the session factory
     */
    public void closeSessionFactory() throws HibernateException
    {
    	Activator.getDefault().closeSessionFactory();
    }
    
    /**
     * Returns the Hibernate Session Factory
	 * 
	 * @return The Hibernate Session Factory
     * @throws HibernateException If an error occurred while establishing the session
	 */
    public SessionFactory getSessionFactory() throws HibernateException
    {
    	return Activator.getDefault().getSessionFactory();
    }
}
