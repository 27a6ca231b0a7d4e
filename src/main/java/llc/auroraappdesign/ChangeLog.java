/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package llc.auroraappdesign;

public class ChangeLog {
}
