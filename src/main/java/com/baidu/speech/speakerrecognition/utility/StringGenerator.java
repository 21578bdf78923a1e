/*
 * Produces digit strings: the fixed digits 0 to 9, len distinct random digits, or distinct random
 * pairs of consecutive digits from ADJACENT_PAIRS joined together.
 */
package com.baidu.speech.speakerrecognition.utility;

import java.util.ArrayList;

public class StringGenerator {
	
	private final static int DECIMAL_DIGITS = 10;
	private final static int PAIR_DIGITS = 9;
	private static ArrayList<String> ADJACENT_PAIRS = new ArrayList<String>();
	
	static
	{
		ADJACENT_PAIRS.add("01");
		ADJACENT_PAIRS.add("12");
		ADJACENT_PAIRS.add("23");
		ADJACENT_PAIRS.add("34");
		ADJACENT_PAIRS.add("45");
		ADJACENT_PAIRS.add("56");
		ADJACENT_PAIRS.add("67");
		ADJACENT_PAIRS.add("78");
		ADJACENT_PAIRS.add("89");
	}
	
	public static String gen0To9String()
	{
		return "0123456789";
	}
	
	public static String genRandomString(int len)
	{
		boolean checked[] = {false, false, false, false, false, false, false, false, false, false};
		int digitCount = 0;
		String ret = "";
		
		// Redraws until len different digits are picked, so len must not exceed 10 for the loop to
		// end.
		while(digitCount < len)
		{
			int digit = ((int)(Math.random() * DECIMAL_DIGITS)) % DECIMAL_DIGITS;
			if(!checked[digit])
			{
				checked[digit] = true;
				digitCount++;
				ret += String.valueOf(digit);
			}
		}
		
		return ret;
	}
	
	public static String genPseudoRandomString(int len)
	{
		String ret = "";
		// Odd lengths return the empty string; an even len yields len/2 pairs, so len 4 gives
		// something like "3478".
		if(len % 2 != 0)
		{
			return ret;
		}
		
		boolean checked[] = {false, false, false, false, false, false, false, false, false};
		int digitCount = 0;
		
		while(digitCount < len/2)
		{
			// A draw of 0 to 9 taken modulo 9 indexes one of the nine pairs, and 9 maps to "01";
			// len must not exceed 18.
			int digit = ((int)(Math.random() * DECIMAL_DIGITS)) % PAIR_DIGITS;
			if(!checked[digit])
			{
				checked[digit] = true;
				digitCount++;
				ret += ADJACENT_PAIRS.get(digit);
			}
		}
		
		return ret;
	}
	

}
