/*
 * Holds per-app usage fields: a name, a day string and two second counts.
 */
package it.adinfo.idont.db.models;

public class AppStat {
	
	public static final int DEFAULT_SECONDS = 0;
	
	public String appName;
	public String today;
	public int seconds;
	public int secondsForDay;

}
