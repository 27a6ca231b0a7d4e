/*
 * Declares an empty public class with no fields or methods.
 */
package llc.auroraappdesign.utils;

public class Reminders {
}
