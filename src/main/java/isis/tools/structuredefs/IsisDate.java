package isis.tools.structuredefs;

import isis.common.Common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
* The <code>IsisDate</code> class enables date manipulation<br>
* It operates like GregorianCalendar
*
* @see GregorianCalendar
*
*/

public class IsisDate implements Serializable {

	public Calendar localDate;

  /**
  * Constructor
  */
  public IsisDate() {
    localDate = new GregorianCalendar();
  }


  /**
  * Constructor
  *
  * @param date Date
  */
  public IsisDate(Date date) {
    localDate = new GregorianCalendar();
    localDate.setTime(date);
  }

  /**
  * Récupère une date à partir d'un format JDBC
  *
  * @param JDBCDate String
  * ex: IsisDate aDate = new IsisDate("2000-11-14 00:00:00");
  */
  public IsisDate(String JDBCDate) {
    //Define the date format we are expecting.
    SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    Date currentTime=null;
    //Parse the date string
    try {
      currentTime=formatter.parse(JDBCDate);
    } catch (Exception e) {
      Common.error("Can't convert String to isis Date : "+e.toString());
    }
    localDate = new GregorianCalendar();
    if (currentTime != null)
      localDate.setTime(currentTime);
  }


  /**
  * Récupère une date à partir d'un String avec un pattern
  *
  * @param date String
  * @param pattern String
  * ex  IsisDate aDate = new IsisDate("20001114", "yyyyMMdd");
  */
  public IsisDate(String date, String pattern) {
    localDate = new GregorianCalendar();
    try {
      localDate.setTime(new SimpleDateFormat(pattern).parse(date));
    } catch (Exception e) {
      Common.error("Parse Exception : "+e.toString());
    }
  }


  /**
  * Constructor
  *
  * @param year int - year
  * @param month int - month (1 = January)
  * @param date int - day of month
  */
  public IsisDate(int year, int month, int date)
  {
    localDate = new GregorianCalendar(year, month-1, date);
  }


  /**
  * Moves date to first date in current month
  *
  * @return Date
  */
  public Date beginDate()
  {
    localDate.set(Calendar.DATE, 1);
    return localDate.getTime();
  }

  /**
  * Moves date to last date in current month
  *
  * @return Date
  */
  public Date endDate()
  {
    localDate.set(Calendar.DATE, 1);
    localDate.roll(Calendar.DATE, -1);
    return localDate.getTime();
  }

  /**
  * Convert to String - Format used is SimpleDateFormat("yyyy/MM/dd")
  *
  * @return String
  * @see SimpleDateFormat
  */
  @Override
  public String toString()
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    return dateFormat.format(localDate.getTime());
  }

  /**
  * Convert to String
  *
  * @return String
  * @see SimpleDateFormat
  */
  public String toString(String pattern) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
    return dateFormat.format(localDate.getTime());
  }

  /**
  * retrieve current year
  * @return int
  */
  public int getYear() {
    return localDate.get(Calendar.YEAR);
  }


  /**
  * retrieve current month (1 = January)
  * @return int
  */
  public int getMonth() {
    return localDate.get(Calendar.MONTH)+1;
  }

  /**
  * retrieve current day of month
  * @return int
  */
  public int getDay() {
    return localDate.get(Calendar.DATE);
  }

  /**
  * retrieve current day of week [ 1=Lundi ]
  * 1 = LUNDI, 7 DIM
  * @return int
  */
  public int getDayInWeek(){
    int dayNumber =localDate.get(Calendar.DAY_OF_WEEK) - 1;
    if(dayNumber == 0) dayNumber = 7;
    return(dayNumber);
  }


  /**
  * Adds -1 to date
  *
  */
  public void yesterday()
  {
    localDate.add(Calendar.DATE, -1);
  }

  /**
  * Adds 1 to date
  *
  */
  public void tomorrow()
  {
    localDate.add(Calendar.DATE, 1);
  }


  /**
  * Adds day to date
  *
  * @param dayNb int
  */
  public void addDay(int dayNb) {
   localDate.add(Calendar.DATE, dayNb);
  }

   /**
  * Adds month to date
  *
  * @param monthNb int
  */
  public void addMonth(int monthNb) {
   localDate.add(Calendar.MONTH, monthNb);
  }


  /**
  * Adds year to date
  *
  * @param yearNb int
  */
  public void addYear(int yearNb) {
   localDate.add(Calendar.YEAR, yearNb);
  }

 /**
   * Retrieve the last day of the month
   */
 public IsisDate getEndOfMonth() {
    Calendar saveDate = (Calendar)localDate.clone();
    endDate();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }


 /**
   * Retrieve the first day of the month
   */
 public IsisDate getStartOfMonth() {
    Calendar saveDate = (Calendar)localDate.clone();
    beginDate();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }


  /**
   * Retrieve the yesterday's date
   */
 public IsisDate getYesterday() {
    Calendar saveDate = (Calendar)localDate.clone();
    yesterday();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }

  /**
   * Retrieve the tomorrow's date
   */
 public IsisDate getTomorrow() {
    Calendar saveDate = (Calendar)localDate.clone();
    tomorrow();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }


  /**
  * retrieve current week number
  * @return int
  */
  public int getWeek() {
    return localDate.get(Calendar.WEEK_OF_YEAR);
  }


  /**
  * Set to end of week
  */
  public void endOfWeek() {
    int day=getDayInWeek();
    if (day<7) this.addDay(7-day);
  }



  /**
  * Set to start of week
  */
  public void startOfWeek() {
    int day=getDayInWeek();
    if (day>1) this.addDay(1-day);
  }


  /**
  * Retrieve the end of week's date
  */
  public IsisDate getEndOfWeek() {
    Calendar saveDate = (Calendar)localDate.clone();
    endOfWeek();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }


  /**
  * Retrieve the start of week's date
  */
  public IsisDate getStartOfWeek() {
    Calendar saveDate = (Calendar)localDate.clone();
    startOfWeek();
    IsisDate newDate = new IsisDate(localDate.getTime());
    localDate = saveDate;
    return newDate;
  }


  /**
   * return true if this date > otherDate
   */
  public boolean greaterThan(IsisDate otherDate) {
    if (localDate.getTimeInMillis() > otherDate.localDate.getTimeInMillis()) return(true);
    else return(false);
  }

} // end of class
