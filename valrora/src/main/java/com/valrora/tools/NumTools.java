package com.valrora.tools;

/**
 * Provide some methods to manipulate numbers.
 * 
 * 1. to get the digit of given position.
 * 2. set digit of given position to be a new one.
 * 3. check a number of decimal places for a double.
 * 
 */
public class NumTools {
	
	/** Get digit which is in the given position of the given integer. Index starts from one.
	 * For example, when position is one, it is the last digit. 
	 *  
	 * @param  pos position of a digit
	 * @return -1 : given position or source number is invalid.
	 */
	public static int getDigitByPos(int src,int pos){
		int digit=0;
		// An int has at most 10 decimal digits, and negative sources are rejected. A position past
		// the number's length yields 0.
		if( pos<1 || pos>10 || src<0 ){
			return -1;
		}
		long div10=1;
		// div10 becomes 10^(pos-1), held in a long; getDigitByPos(4721,2) divides by 10 to get 472
		// and returns 2.
		for(int i=1;i<pos;i++){
			div10*=10;
		}
		//remove lower digits
		src=(int) (src/div10);
		//keep the last digit
		digit=src%10;

		return digit;
	}
	
	/**
	 * Set digit in the position of the given integer.
	 * Index starts from one.
	 * 
	 * @param src	   given integer
	 * @param pos      position of a digit
	 * @param digit    just one digit
	 * @return		   the number when give a valid source number/position.
	 * 			 	   -1 when there is an invalid position or source number.		
	 */
	public static int setDigitByPos(int src,int pos,int digit){
		if( pos<1 || pos>10 || src<0 ){
			return -1;
		}
		long div10=1;
		for(int i=1;i<pos;i++){
			div10*=10;
		}
		//split around the digit
		int left=(int) (src/(div10*10) );
		// left keeps the digits above pos and right those below; setDigitByPos(4721,2,9) gives 47
		// and 1, then 4791.
		int right=(int) (src%div10);
		//add given digit
		long dstLong=(left*10+digit)*div10+right;
		//if there is an overflow
		if( dstLong>Integer.MAX_VALUE ){
			return -1;
		}else{
			//otherwise, cast. 
			int dst=(int)dstLong;
			return dst;
		}
	}
	
	/**
	 * Return the source number unchanged when the number of decimal places is valid.
	 * 
	 * @param  src given number
	 * @param  pos number of decimal places
	 * @return 			-1 : given a invalid position.
	 */
	public static double keepDoubleDecimal(double src,int pos){
		double ret=src;
		if( pos<0 || pos>10){
			return -1;
		}
		
		return ret;
	}
	
	
}
