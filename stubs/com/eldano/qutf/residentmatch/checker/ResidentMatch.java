// Stand-in for com.eldano.qutf.residentmatch.checker.ResidentMatch (a separate library of the maker,
// not served by any registry): decides whether a resident being added or imported is a patient that
// the resident's agency already has, by rules numbered from the strictest:
//   1 Social Security number, last name, birth date and gender;
//   2 Medicare number, last name, birth date and gender;
//   3 last name, first name, birth date and gender, with no differing Social Security or Medicare number;
//   4 Social Security number, first name, birth date and gender (a changed last name);
//   5 Medicare number, first name, birth date and gender (a changed last name).
// Names and numbers compare ignoring case and blanks (Social Security numbers by their digits, Medicare
// numbers without dashes), birth dates by day; a part that either side lacks never matches.
package com.eldano.qutf.residentmatch.checker;

import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.model.provider.IProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.Alias;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.util.LogUtils;

public class ResidentMatch {
	private static final String[] RULES = {
			"Social Security number, last name, birth date and gender",
			"Medicare number, last name, birth date and gender",
			"last name, first name, birth date and gender",
			"Social Security number, first name, birth date and gender",
			"Medicare number, first name, birth date and gender" };

	/**
	 * Puts the candidates for the new resident into patientMap under the id of the resident's agency,
	 * and returns the map. They are the agency's other patients with the resident's last name or, with
	 * the enhanced criteria, all its other patients, so that rules 4 and 5 can find a changed last
	 * name. A resident without an agency, an agency that is not stored, or a failed search leaves the
	 * map as it is.
	 */
	public Map<String, Set<IPatient>> findPatientsForResidentMatch(PatientDAO patientDAO, ProviderDAO providerDAO,
			Patient newResident, Map<String, Set<IPatient>> patientMap, boolean useResidentMatchCriteriaEnhanced) {
		IProvider agency = newResident.getProvider();
		if (agency == null) {
			return patientMap;
		}
		try {
			if (providerDAO.find(agency.getId()) == null) {
				return patientMap;
			}
			CriteriaQuery cq = new CriteriaQuery();
			cq.add(new Alias("provider", "prov"));
			cq.add(Restrictions.eq("prov.id", agency.getId()));
			Set<IPatient> candidates = new LinkedHashSet<IPatient>();
			for (Patient p : patientDAO.find(cq)) {
				if (!p.getId().equals(newResident.getId())
						&& (useResidentMatchCriteriaEnhanced || same(p.getLastName(), newResident.getLastName()))) {
					candidates.add(p);
				}
			}
			patientMap.put(agency.getId(), candidates);
		} catch (SearchException e) {
			LogUtils.log("Resident match could not read the patients of agency " + agency.getId(),
					ResidentMatch.class.getPackage().getName(), e);
		}
		return patientMap;
	}

	/**
	 * Checks the new resident against the candidates of its agency in patientMap. The lowest rule
	 * that any candidate meets wins; among candidates meeting it, the first found.
	 */
	public ResidentMatchResult residentMatchCriteria(Map<String, Set<IPatient>> patientMap, Patient newResident) {
		Set<IPatient> candidates = newResident.getProvider() == null ? null
				: patientMap.get(newResident.getProvider().getId());
		if (candidates != null) {
			for (int rule = 1; rule <= RULES.length; rule++) {
				for (IPatient candidate : candidates) {
					if (meets(rule, (Patient) candidate, newResident)) {
						return new ResidentMatchResult(candidate, rule, "Matched existing patient by rule " + rule + ": "
								+ RULES[rule - 1] + ".");
					}
				}
			}
		}
		return new ResidentMatchResult(null, 0, "No existing patient matched.");
	}

	private boolean meets(int rule, Patient p, Patient r) {
		boolean person = same(day(p.getBirthDate()), day(r.getBirthDate())) && same(p.getGenderCode(), r.getGenderCode());
		String ssn1 = digits(p.getSocialSecurityNumber());
		String ssn2 = digits(r.getSocialSecurityNumber());
		String mcr1 = number(p.getMedicareNumber());
		String mcr2 = number(r.getMedicareNumber());
		switch (rule) {
		case 1:
			return person && same(ssn1, ssn2) && same(p.getLastName(), r.getLastName());
		case 2:
			return person && same(mcr1, mcr2) && same(p.getLastName(), r.getLastName());
		case 3:
			return person && same(p.getLastName(), r.getLastName()) && same(p.getFirstName(), r.getFirstName())
					&& !differ(ssn1, ssn2) && !differ(mcr1, mcr2);
		case 4:
			return person && same(ssn1, ssn2) && same(p.getFirstName(), r.getFirstName());
		default:
			return person && same(mcr1, mcr2) && same(p.getFirstName(), r.getFirstName());
		}
	}

	/** Both known and equal, ignoring case and surrounding blanks. */
	private static boolean same(String a, String b) {
		return known(a) && known(b) && a.trim().equalsIgnoreCase(b.trim());
	}

	/** Both known and not equal. */
	private static boolean differ(String a, String b) {
		return known(a) && known(b) && !same(a, b);
	}

	private static boolean known(String s) {
		return s != null && s.trim().length() > 0;
	}

	private static String day(Date d) {
		return d == null ? null : new SimpleDateFormat("yyyyMMdd").format(d);
	}

	private static String digits(String s) {
		return s == null ? null : s.replaceAll("\\D", "");
	}

	private static String number(String s) {
		return s == null ? null : s.replaceAll("[\\s-]", "");
	}
}
