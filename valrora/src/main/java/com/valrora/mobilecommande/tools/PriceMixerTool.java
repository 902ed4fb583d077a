/*
 * Turns a price into a string of its digits in reverse order, with separators dropped and zeros
 * added in front.
 */
package com.valrora.mobilecommande.tools;

import com.valrora.mobilecommande.SysTools;

public class PriceMixerTool {

	
	/**
	 * The number of leading zeros is minPosition + 1 minus the formatted length. If format gives
	 * "8.50" and minPosition is 4, one zero is added and the reversed digits follow, giving
	 * "0058".
	 */
	public static final String getPriceReverse(Object priceIn, int minPosition){
		String priceOut = "";
		if(priceIn instanceof Double)
			priceOut = SysTools.format( ((Double)priceIn).doubleValue() );
		else
			priceOut = SysTools.format( Double.parseDouble((String)priceIn) );
		StringBuilder  sBuilder = new StringBuilder();
		
		//add zero to minumum
		minPosition+=1;
		int zeroFillCounter = minPosition - priceOut.length();
		if(zeroFillCounter>0){
			for(int i=0;i<zeroFillCounter;i++)
				sBuilder.append("0");
			
		}
		String number="";
		for(int i=priceOut.length(); i>0; i--){
			number = priceOut.substring(i-1, i);
			if(!number.equalsIgnoreCase(".") && !number.equalsIgnoreCase(","))
				sBuilder.append(number);
		}
		priceOut = sBuilder.toString();
		
		return priceOut;
	}
	
	public static void main(String lala[]){
		System.out.println(getPriceReverse("8.5", 4));
		System.out.println(getPriceReverse(19.99, 4));
	}
	
}
