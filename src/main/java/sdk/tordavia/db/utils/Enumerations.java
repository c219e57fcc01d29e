/*
 * Declares an empty public class with no members or behavior.
 */
package sdk.tordavia.db.utils;

public class Enumerations {
}
