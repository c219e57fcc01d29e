/*
 * Static holders for the PIN and rating validators, which other code assigns and reads directly.
 */
package app.tordavia.shared.util;

import app.tordavia.shared.interfaces.IValidatePin;
import app.tordavia.shared.interfaces.IValidateRating;

public class MantleResources
{
    public static IValidatePin PinValidator;
    public static IValidateRating RatingValidator;

}
