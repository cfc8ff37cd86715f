/*
 * Keeps, per agency ID, an in-memory map from patient ID to last name and answers last-name
 * lookups from it. It also runs resident matching for a new patient and checks required patient
 * fields. cacheLastNames reloads an agency's map when the map is absent or its size differs from
 * the agency's patient count, and addToCache inserts one patient. getKeysFromLastName only reads,
 * so an agency must be loaded or added before it is looked up.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.residentmatch.checker.ResidentMatch;
import com.eldano.qutf.residentmatch.checker.ResidentMatchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

public class PatientUtil
{
    private HashMap<String,HashMap<String,String>> lastNameCache = new HashMap<String,HashMap<String,String>>();

    public PatientUtil()
    {
    }

    /**
     * Returns the IDs of the agency's cached patients whose last name matches ignoring case, or an
     * empty list when none do. The agency's map is read without a null check, so an agency that
     * was never cached or added throws NullPointerException.
     */
    public ArrayList<String> getKeysFromLastName(String agencyID, String lastName)
    {
        ArrayList<String> ret = new ArrayList<String>();
        HashMap<String,String>cache = lastNameCache.get(agencyID);
        Iterator<String> i = cache.keySet().iterator();
        while (i.hasNext()) {
            String id = i.next();
            String cLn = cache.get(id);
            if (cLn.equalsIgnoreCase(lastName))
                    ret.add(id);
        }

        return ret;
    }

    /**
     * A reload is needed when no map exists or the cached count differs from the database count of
     * patients with this provider.id, for example 120 cached against 121 stored.
     */
    private boolean neadsCacheing(String agencyID) throws SearchException
    {
        if (!lastNameCache.containsKey(agencyID))
            return true;
        HashMap<String,String> lnc = lastNameCache.get(agencyID);
        int items = lnc.keySet().size();
        CriteriaQuery cq = new CriteriaQuery();
        cq.add(Restrictions.eq("provider.id",agencyID));
        if (items != new PatientDAO().count(cq))
            return true;
        return false;
    }

    public void cacheLastNames(String agencyID) throws SearchException
    {
        if (neadsCacheing(agencyID))
            getPatientCache(agencyID);
    }


    private void getPatientCache(String agencyID)
    {
        HashMap<String,String> cache = new HashMap<String,String>();

        Session session = null;

        try {
            session = Activator.getDefault().getSessionFactory().openSession();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        Transaction t = session.beginTransaction();
        // Evicting the Patient region of the second-level cache makes the query read current rows.
        // The new map then replaces the old one rather than merging with it.
        session.getSessionFactory().getCache().evictEntityRegion(Patient.class);
        Criteria c = session.createCriteria(Patient.class,"pat").createAlias("provider","prov");
        // Only id and lastName are projected, and they are copied by alias onto otherwise empty
        // Patient beans.
        ProjectionList pList = Projections.projectionList();
        pList.add(Projections.property("pat.id"),"id");
        pList.add(Projections.property("pat.lastName"),"lastName");
        c.setProjection( pList );
        c.setResultTransformer(Transformers.aliasToBean(Patient.class));
        c.add(Restrictions.eq("prov.id",agencyID));

        List<Patient> patList = null;
        try {
            patList = c.list();
            t.commit();
        } catch (RuntimeException e) {
            // On a query or commit failure the transaction is rolled back and the session closed
            // before the exception is rethrown.
            PatientDAO.rollbackUncommitted(t);
            session.close();
            throw e;
        }
        for (Patient p : patList)
        {
            String pID = p.getId();
            String pLN = p.getLastName();
            cache.put(pID,pLN);
        }

        lastNameCache.put(agencyID,cache);
        session.close();
    }

    /**
     * Creates the provider's map if it is missing; a patient ID already present is overwritten
     * with the new last name.
     */
    public void addToCache(Patient p)
    {
        HashMap<String,String> cache = new HashMap<String,String>();
        if (lastNameCache.containsKey(p.getProvider().getId()))
            cache = lastNameCache.get(p.getProvider().getId());


        cache.put(p.getId(),p.getLastName());

        lastNameCache.put(p.getProvider().getId(),cache);
    }

    /**
     * On a match, returns four items in this order: the existing patient's ID, the resident match
     * number, the enhanced flag passed in, and the import message. Returns null when nothing
     * matches.
     */
    public ArrayList<Object> residentMatchCriteria(Patient newResident, boolean useResidentMatchCriteriaEnhanced)
    {
    	ResidentMatch rm = new ResidentMatch();
		PatientDAO patientDAO = new PatientDAO();
		ProviderDAO providerDAO = new ProviderDAO();
    	Map<String,Set<IPatient>> patientMap = new HashMap<String,Set<IPatient>>();
		patientMap = rm.findPatientsForResidentMatch(patientDAO, providerDAO, newResident, patientMap, useResidentMatchCriteriaEnhanced);
		ResidentMatchResult result = rm.residentMatchCriteria(patientMap, newResident);
		if(result.isMatched()){
			ArrayList<Object> returnedItems = new ArrayList<Object>();
			returnedItems.add( result.getExistingIPatient().getId() );
			returnedItems.add( result.getResidentMatchNumber() );
			returnedItems.add( useResidentMatchCriteriaEnhanced );
			returnedItems.add( result.getResidentMatchImportMessage() );
			return returnedItems;
		}
		return null;
    }
    
    
    /**
     * Returns the missing required fields as a comma-separated list, or an empty string when none
     * are missing; for example, no last name and no gender gives "Last Name (M0040), Gender
     * (M0069)".
     */
    public static String verifyPatient(Patient incomingPatient)
    {
        String ret="";
        if (incomingPatient.getLastName() == null)
            ret = append(ret,"Last Name (M0040)");
        if (incomingPatient.getBirthDate() == null)
            ret = append(ret,"Birth Date (M0066)");
        if (incomingPatient.getGenderCode() == null)
            ret = append(ret,"Gender (M0069)");
        return ret;
    }

    private static String append(String start, String in)
    {
        if (start.length() == 0) return in;
        return start + ", " + in;
    }
}
