/*
 * Translates between version labels: assessment model numbers "0" to "5", spec versions "2.10" to
 * "2.30", internal versions and item set codes. Internal versions equal the spec version except
 * "10.6" for 2.10 and "0.0" for 2.11. It also finds time periods of the current project by date or
 * by version text. Unknown model numbers or spec versions give an empty string from the table
 * lookups.
 */
package com.eldano.jhaven.dao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.util.ProjectUtils;

public class SpecUtil 
{    
    /**
     * Pattern of the eight-digit year-month-day text parsed by buildSpecVersion.
     */
    public static String xmlDateFormat = "yyyyMMdd";
    
    public SpecUtil()
    {
    }
    
    /**
     * Model "0" gives "2.10" and so on up to "5", which gives "2.30"; null, empty or unknown input
     * gives "".
     */
    public static String getSpecVersionFromAssessmentModel( String modelVersion) 
    {
        if ( modelVersion == null || modelVersion.length() == 0 )
        {
            return "";
        } 
        String specVersion = "";

        if ( modelVersion.equalsIgnoreCase("0") )
            specVersion = "2.10" ;
        else if ( modelVersion.equalsIgnoreCase("1") )
            specVersion = "2.11" ;
        else if ( modelVersion.equalsIgnoreCase("2") )
            specVersion = "2.12" ;
        else if ( modelVersion.equalsIgnoreCase("3") )
            specVersion = "2.20" ;
        else if ( modelVersion.equalsIgnoreCase("4") )
            specVersion = "2.21" ;
        else if ( modelVersion.equalsIgnoreCase("5") )
            specVersion = "2.30" ;

        return specVersion;
    }
    
    /**
     * Inverse of getSpecVersionFromAssessmentModel, so "2.20" gives "3" and anything else gives
     * "".
     */
    public static String getAssessmentModelVersionFromSpec( String modelVersion) 
    {
        if ( modelVersion == null || modelVersion.length() == 0 )
        {
            return "";
        } 
        String asmntModelVersion = "";

        if ( modelVersion.equalsIgnoreCase("2.10") )
            asmntModelVersion = "0" ;
        else if ( modelVersion.equalsIgnoreCase("2.11") )
            asmntModelVersion = "1" ;
        else if ( modelVersion.equalsIgnoreCase("2.12") )
            asmntModelVersion = "2" ;
        else if ( modelVersion.equalsIgnoreCase("2.20") )
            asmntModelVersion = "3";
        else if ( modelVersion.equalsIgnoreCase("2.21") )
            asmntModelVersion = "4";
        else if ( modelVersion.equalsIgnoreCase("2.30") )
            asmntModelVersion = "5";

        return asmntModelVersion;
    }
    
    /**
     * The argument must be non-null; an unknown spec version gives "".
     */
    public static String getItemSetVersionCode(String specVersion) {
    	if (specVersion.equalsIgnoreCase("2.10")) {
    		return "C-082009";
    	} else if (specVersion.equalsIgnoreCase("2.11")) {
    		return "C1-012015";
    	} else if (specVersion.equalsIgnoreCase("2.12")) {
    		return "C1-102015";
    	} else if (specVersion.equalsIgnoreCase("2.20")) {
    		return "C2-012017";
    	} else if (specVersion.equalsIgnoreCase("2.21")) {
    		return "C2-012018";
    	} else if (specVersion.equalsIgnoreCase("2.30")) {
    		return "D-012019";
    	}
    	
    	return "";
    }

    
    /**
     * Only 2.10 and 2.11 are renamed and other text passes through, so "2.20" stays "2.20" and ""
     * stays "". The argument must be non-null.
     */
    public static String getInternalVersion(String specVersion) 
    {
        String internalVersion = "";
        
        if (specVersion.equalsIgnoreCase("2.10"))
            internalVersion = "10.6";
        else if (specVersion.equalsIgnoreCase("2.11"))
            internalVersion = "0.0";
        else 
        	internalVersion = specVersion;
        
        return internalVersion;
    }
    
    public static String getSpecVersion(String internalVersion) 
    {
        String specVersion = "";
        
        if (internalVersion.equalsIgnoreCase("10.6"))
            specVersion = "2.10";
        else if (internalVersion.equalsIgnoreCase("0.0"))
            specVersion = "2.11";
        else 
        	specVersion = internalVersion;
        
        return specVersion;
    }
    
    /**
     * For example, "1" gives "2.11" and then "0.0", while an unknown model gives "" at both steps.
     */
    public static String getInternalVersionFromAssessmentModel( String modelVersion) 
    {
        return getInternalVersion(getSpecVersionFromAssessmentModel(modelVersion));
    }
    
    /**
     * Expects a period with this version in the current project; with none, the lookup returns
     * null and this call fails.
     */
    public static Date getStartDateForInternalVersion( String version)
    {
        TimePeriod tp = findTimeFrameForVersion( version);
        return ((XMLCalendar)tp.getStartDate()).getDate();
    }
    
    public static Date getEndDateForInternalVersion( String version)
    {
        TimePeriod tp = findTimeFrameForVersion( version);
        return ((XMLCalendar)tp.getEndDate()).getDate();
    }

    public static String formatDate(Date date, String format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat( format);
        return sdf.format( date);
    }
    
    /**
     * Returns the first period in project order whose start and end both include the date, bounds
     * inclusive, or null if none contains it.
     */
    public static TimePeriod findTimeFrameForDate( Date date)
    {
        Project project = ProjectUtils.getCurrentProject();
        List<TimePeriod> timePeriods = project.getTimePeriod();
        Date startDate;
        Date endDate;
        for( TimePeriod tp: timePeriods)
        {
            startDate = ((XMLCalendar)tp.getStartDate()).getDate();
            endDate = ((XMLCalendar)tp.getEndDate()).getDate();
            if (( startDate.equals( date) || startDate.before( date)) && 
                ( endDate.equals( date) || endDate.after( date)) )
                return tp;
        }
        return null;
    }
    
    /**
     * Matches the period's version text ignoring case and returns the first match, or null.
     */
    public static TimePeriod findTimeFrameForVersion( String internalVersion)
    {
        Project project = ProjectUtils.getCurrentProject();
        List<TimePeriod> timePeriods = project.getTimePeriod();
        for( TimePeriod tp: timePeriods)
        {
            if (tp.getVersion().toString().equalsIgnoreCase(internalVersion))
                return tp;
        }
        return null;
    }

    /**
     * Parses the text strictly, so an impossible day such as the 31st of February is rejected
     * rather than rolled into March. Returns the version of the period holding that date. Empty
     * input, unparseable text or a date in no period gives null.
     */
    public static String buildSpecVersion(String M0090)
    {
        if ( M0090 == null || M0090.length() == 0 )
        {
            return null;
        } 
        Date M0090Date = null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat( SpecUtil.xmlDateFormat );
            sdf.setLenient(false);
            M0090Date = sdf.parse(M0090);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
        TimePeriod tp = SpecUtil.findTimeFrameForDate(M0090Date);
        if (tp == null) {
        	return null;
        }
        String ret = tp.getVersion().toString();
        return ret;
    }
    
    /**
     * False only for the internal versions "0.0" and "10.6"; every other value, even "", counts as
     * ICD-10. The argument must be non-null.
     */
    public static boolean usesICD10 (String topicVersion) {
        
        if (topicVersion.equals("0.0") || topicVersion.equals("10.6"))
            return false;
        else
            return true;
    }

}
