/*
 * Holds the vCalendar event property names as public static final String constants, so other code
 * can refer to each property by one shared name.
 */
package cn.solvodor.indroidsync.calendar.vcalendar;

/**
 * This class provide kinds of constants for vcalendar event.
 */

public class VCalendarConstants {
    /**
     * These are compile-time constants, so Java copies their values into the classes that use
     * them, and changing a value means recompiling those classes.
     */
    public static final String PROPERTY_BEGIN = "BEGIN";
    public static final String PROPERTY_STATUS = "STATUS";
    public static final String PROPERTY_TRANSP = "TRANSP";
    public static final String PROPERTY_DTEND = "DTEND";
    public static final String PROPERTY_DTSTART = "DTSTART";
    public static final String PROPERTY_END = "END";
    public static final String PROPERTY_ACCESSLEVEL = "ACCESSLEVEL";
    public static final String PROPERTY_DESCRIPTION = "DESCRIPTION";
    public static final String PROPERTY_SUMMARY = "SUMMARY";
    /**
     * The constant is named for reminders, but the stored property name is METHOD.
     */
    public static final String PROPERTY_REMINDER_METHOD = "METHOD";
    public static final String PROPERTY_ALLDAY = "ALLDAY";
    public static final String PROPERTY_CATEGOR = "CATEGOR";
    public static final String PROPERTY_TIMEZONE = "TIMEZONE";
    public static final String PROPERTY_PRIORITY = "PRIORITY";
    public static final String PROPERTY_VERSION = "VERSION";
    public static final String PROPERTY_PRODID = "PRODID";
    public static final String PROPERTY_LOCATION = "LOCATION";
    public static final String PROPERTY_ATTENDEES = "ATTENDEES";
    /**
     * The value is written as one word with no separator, so it does not match the ATTENDEES
     * value.
     */
    public static final String PROPERTY_ATTENDEES_EMAIL = "ATTENDEESEMAIL";
    public static final String PROPERTY_ATTENDEES_NAME = "ATTENDEESNAME";
    public static final String PROPERTY_AVAILABILITY = "AVAILABILITY";
    /**
     * Holds the same string as PROPERTY_BEGIN, so either constant matches the same property name.
     */
    public static final String PROPERTY_BEGIN_VEVENT = "BEGIN";
    /**
     * Holds the same string as PROPERTY_END.
     */
    public static final String PROPERTY_END_VEVENT = "END";
    public static final String PROPERTY_DALARM = "DALARM";
    public static final String PROPERTY_AALARM = "AALARM";
    public static final String PROPERTY_EVENT_ID = "EVENT_ID";
}
