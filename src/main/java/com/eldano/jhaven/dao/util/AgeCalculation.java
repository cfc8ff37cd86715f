package com.eldano.jhaven.dao.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utility methods to calculate ages and year differences between dates.
 */
public class AgeCalculation {


	/**
	 * parseInt runs outside the int overload's try block, so non-numeric text throws
	 * NumberFormatException to the caller instead of returning null.
	 */
	public static Integer getAge(String m, String d, String y){
		return getAge(Integer.parseInt(m), Integer.parseInt(d), Integer.parseInt(y));
	}
	/**
	 *
	 * Calculates the age in whole years for the given birth date.
	 *
	 * @param m - month
	 * @param d - day
	 * @param y - year
	 * @return age in years, or null if the date is invalid
	 *
	 */
	public  static Integer getAge(int m, int d, int y) {
		int ageDays;
		int dayInt = Integer.valueOf(d);
		int monthInt = Integer.valueOf(m);
		int yearInt = Integer.valueOf(y);
		Calendar cd = Calendar.getInstance();
		try {
			// A birth year after the current year is rejected. Later checks also reject later
			// months or days in the current year, so future dates always give null.
			if (yearInt > cd.get(Calendar.YEAR)) {
				return null;
			} else if ( monthInt < 1 || monthInt > 12) {
				System.out.print("Please enter monthe between 1 to 12.");
				return null;
			} else {
				// From here monthInt is Calendar's zero-based month (0 = January). The month
				// groups below use those indices.
				monthInt = monthInt - 1;
				if ( yearInt == cd.get(Calendar.YEAR) && monthInt > cd.get(Calendar.MONTH) ) {
					System.out.print("Invalid month!");
					return null;
				} else if ( monthInt==0 || monthInt==2 || monthInt==4 || monthInt==6 ||  monthInt==7 || monthInt==9 || monthInt==11) {
					if ( dayInt > 31 || dayInt < 1) {
						System.out.print("Please enter day between 1 to 31.");
						return null;
					}
				} else if ( monthInt==3 || monthInt==5 || monthInt==8 || monthInt==10) {
					if ( dayInt > 30 || dayInt < 1) {
						System.out.print("Please enter day between 1 to 30.");
						return null;
					}
				} else {
					if (new GregorianCalendar().isLeapYear(yearInt)) {
						if ( dayInt < 1 || dayInt > 29) {
							System.out.print("Please enter day between 1 to 29.");
							return null;
						}
					} else if ( dayInt < 1 || dayInt > 28) {
						System.out.print("Please enter day between 1 to 28.");
						return null;
					}
				}
				if ( yearInt == cd.get(Calendar.YEAR) && monthInt == cd.get(Calendar.MONTH)
						&& dayInt > cd.get(Calendar.DATE)) {
					System.out.print("Invalid date!");
					return null;
				}
			}
		} catch (NumberFormatException ne) {
			System.out.print(ne.getMessage() + " is not a legal entry!");
			System.out.print("Please enter number.");
			return null;
		}
		// Calendar's month is zero-based, so the already converted monthInt is passed as is.
		Calendar bd = new GregorianCalendar(yearInt, monthInt, dayInt);
		int ageYears = cd.get(Calendar.YEAR) - bd.get(Calendar.YEAR);
		int ageMonths;
		// Compares today with this year's birthday. Born in month 12, checked in month 6 of a year
		// 34 years later, the age is 34 - 1 = 33. On the birthday itself cd carries the time of
		// day, so it is after the midnight comparison date and no year is subtracted.
		if (cd.before(new GregorianCalendar(cd.get(Calendar.YEAR), monthInt, dayInt))) {
			--ageYears;
			ageMonths = 12 - (bd.get(Calendar.MONTH) + 1) + bd.get(Calendar.MONTH);
			if (dayInt > cd.get(Calendar.DATE)) {
				ageDays = dayInt - cd.get(Calendar.DATE);
			} else if (dayInt < cd.get(Calendar.DATE)) {
				ageDays = cd.get(Calendar.DATE) - dayInt;
			}
		} else if (cd.after(new GregorianCalendar(cd.get(Calendar.YEAR), monthInt, dayInt))) {
			ageMonths = cd.get(Calendar.MONTH) - bd.get(Calendar.MONTH);
			if (dayInt > cd.get(Calendar.DATE)) {
				ageDays = dayInt - cd.get(Calendar.DATE) - dayInt;
			} else if (dayInt < cd.get(Calendar.DATE)) {
				ageDays = cd.get(Calendar.DATE) - dayInt;
			}
		} else {
			ageYears = cd.get(Calendar.YEAR) - bd.get(Calendar.YEAR);
		}
		return ageYears;
	}
	
	
	 /**
     * Get diff years between now and the given date
     *
     * @param input date
     * @return float years, or 0 on error
     */
    public static float getFutureYearDiff(Date input) {
    	// The result is positive when input lies in the future. Any exception, such as a null
    	// date, yields 0.
    	try {
    		
    		Date now = new Date();
    		return getDiffYears(now, input);
    	} catch (Exception e) {
    		return 0f;
    	}
    }
	
	/**
	 * Get difference in years between two dates, and return as a float value
	 *
	 * @param first
	 * @param last
	 * @return
	 */
	public static float getDiffYears(Date first, Date last) {

		Calendar startCalendar = new GregorianCalendar();
		startCalendar.setTime(first);
		Calendar endCalendar = new GregorianCalendar();
		endCalendar.setTime(last);
		// A difference of 6.3072E10 ms gives 6.3072E10 / 3.1536E06 / 10000 = 2.0. Every year
		// counts as 365 days, leap years included.
		float diffYear = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		float year = 3.1536E06F;// together with the division by 10000 below: milliseconds in a 365-day year
		
		float divYear = (diffYear / year);
		divYear = divYear/10000;

		return divYear;
	}

   

    /**
     * Counts whole years completed. From the 15th of month 6 to the 14th of month 6 ten years
     * later, 10 - 1 = 9.
     */
    public static int getDiffYears2(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
            (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // Only YEAR, MONTH and DATE are read from this calendar, in the default time zone.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

	/**
	 * Same validation as getAge, but a year after the current one is not rejected. The sign is
	 * dropped at the end, so those dates also give a positive count: the number of years between
	 * the current year and theirs.
	 */
	public static Integer getReverseAge(int m, int d, int y) {
		int ageDays;
		int dayInt = Integer.valueOf(d);
		int monthInt = Integer.valueOf(m);
		int yearInt = Integer.valueOf(y);
		

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		Calendar cd = Calendar.getInstance();
		try {
			if ( monthInt < 1 || monthInt > 12) {
				System.out.print("Please enter monthe between 1 to 12.");
				return null;
			} else {
				monthInt = monthInt - 1;
				if ( yearInt == cd.get(Calendar.YEAR) && monthInt > cd.get(Calendar.MONTH) ) {
					System.out.print("Invalid month!");
					return null;
				} else if ( monthInt==0 || monthInt==2 || monthInt==4 || monthInt==6 ||  monthInt==7 || monthInt==9 || monthInt==11) {
					if ( dayInt > 31 || dayInt < 1) {
						System.out.print("Please enter day between 1 to 31.");
						return null;
					}
				} else if ( monthInt==3 || monthInt==5 || monthInt==8 || monthInt==10) {
					if ( dayInt > 30 || dayInt < 1) {
						System.out.print("Please enter day between 1 to 30.");
						return null;
					}
				} else {
					if (new GregorianCalendar().isLeapYear(yearInt)) {
						if ( dayInt < 1 || dayInt > 29) {
							System.out.print("Please enter day between 1 to 29.");
							return null;
						}
					} else if ( dayInt < 1 || dayInt > 28) {
						System.out.print("Please enter day between 1 to 28.");
						return null;
					}
				}
				if ( yearInt == cd.get(Calendar.YEAR) && monthInt == cd.get(Calendar.MONTH)
						&& dayInt > cd.get(Calendar.DATE)) {
					System.out.print("Invalid date!");
					return null;
				}
			}
		} catch (NumberFormatException ne) {
			System.out.print(ne.getMessage() + " is not a legal entry!");
			System.out.print("Please enter number.");
			return null;
		}
		Calendar bd = new GregorianCalendar(yearInt, monthInt, dayInt);
		int ageYears = cd.get(Calendar.YEAR) - bd.get(Calendar.YEAR);
		int ageMonths;
		if (cd.before(new GregorianCalendar(cd.get(Calendar.YEAR), monthInt, dayInt))) {
			// Only a past date loses the year whose anniversary is still ahead; for a date in a
			// later year the count is negative and stays as it is.
			if (ageYears > 0) {
				--ageYears;
			}
			ageMonths = 12 - (bd.get(Calendar.MONTH) + 1) + bd.get(Calendar.MONTH);
			if (dayInt > cd.get(Calendar.DATE)) {
				ageDays = dayInt - cd.get(Calendar.DATE);
			} else if (dayInt < cd.get(Calendar.DATE)) {
				ageDays = cd.get(Calendar.DATE) - dayInt;
			}
		} else if (cd.after(new GregorianCalendar(cd.get(Calendar.YEAR), monthInt, dayInt))) {
			ageMonths = cd.get(Calendar.MONTH) - bd.get(Calendar.MONTH);
			if (dayInt > cd.get(Calendar.DATE)) {
				ageDays = dayInt - cd.get(Calendar.DATE) - dayInt;
			} else if (dayInt < cd.get(Calendar.DATE)) {
				ageDays = cd.get(Calendar.DATE) - dayInt;
			}
		} else {
			ageYears = cd.get(Calendar.YEAR) - bd.get(Calendar.YEAR);
		}
		return Math.abs(ageYears);
	}

	public static void main(String[] args) throws IOException {
		getAge("6", "12", "1901");
	}
}
