/*
 * Turns a "yyyy/MM" period into that month's last day as "yyyy/MM/dd". It appends day 01 so the
 * period can be parsed, and a leap-year February ends on 29.
 */
package nl.evnofen.exchanger.saxon;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class XsltUtils {
	
	public static String getLastDateOfPeriod(String pPeriod) {
		
		DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		

		LocalDate date = LocalDate.parse(pPeriod + "/01", dateFormat);
		
		return date.withDayOfMonth(date.lengthOfMonth()).format(dateFormat);
	
	} 

}
