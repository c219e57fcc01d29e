/*
 * Keeps the last retCount decimal digits of an int; 12345 with 2 gives 45, and the input comes
 * back unchanged when retCount exceeds 9.
 */
package sdk.tordavia.common.utilities;

import java.math.BigDecimal;

public class NumberUtil {
	public static int returnLastDigitsOfInt(int input, int retCount)
	{
		if(retCount <= 9)  //10^retCount has to fit in an int
		{
			int temp = (int) Math.pow(10.0, retCount);
			int input2 = input / temp;
			input = BigDecimal.valueOf((double)input / (double)temp).subtract(BigDecimal.valueOf((double)input2)).multiply(BigDecimal.valueOf(temp)).intValue();
		}
		return input;
	}
}
