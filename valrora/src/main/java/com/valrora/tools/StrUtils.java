package com.valrora.tools;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provide for string manipulation, full word matching, etc.
 */
public class StrUtils {
	/** only content as start as a subsequent string */
	public static final int SUB_STR_METHOD_START=100;
	/** only a substring is contained */
	public static final int SUB_STR_METHOD_CONTAINS=10;
	/** only content as end as a subsequent string */
	public static final int SUB_STR_METHOD_END=1;
	/** start as subsequent string and substring is contained */
	public static final int SUB_STR_METHOD_START_CONTAINS=110;
	/** only the start and end both are subsequent strings */
	public static final int SUB_STR_METHOD_START_END=101;
	/** the end is a subsequent string and a substring is contained */
	public static final int SUB_STR_METHOD_CONTAINS_END=11;
	/** all three ways can be satisfied at the same time */	
	public static final int SUB_STR_METHOD_START_CONTAINS_END=111;
	
	/**
	 * Match a word with start,end and contain.
	 * 
	 * @param  name		source string
	 * @param  method	it represents condition as a integer, one decimal digit per check
	 * 				    100 --- only content as start as a subsequent string
	 * 				    1---only content as end as a subsequent string
	 * 				    10---only a substring is contained
	 * 					101---The start and end both are subsequent strings.
	 * 					110---start as subsequent string and substring is contained
	 * 					111---three ways can be satisfied at the same time
	 * 					11--- the end is a subsequent string and a substring is contained
	 * @param  start	subsequent string, the start 
	 * @param  contains	substring
	 * @param  end	    subsequent string, the end
	 * @return true only when it satisfies the <code>method</code>. 
	 * 		   if the given method is partly invalid, it will be check if applicable.
	 * 		    
	 */
	public static boolean accordWithMethod(String name,int method,String start,String contains,String end){
		// Upper-casing every input with Locale.ROOT makes all three checks case-insensitive and
		// independent of the default locale.
		name=name==null?null:name.toUpperCase(Locale.ROOT);
		start=start==null?null:start.toUpperCase(Locale.ROOT);
		contains=contains==null?null:contains.toUpperCase(Locale.ROOT);
		end=end==null?null:end.toUpperCase(Locale.ROOT);
		
		boolean bAccord=true;
		int judgeTimes=0;
		try{
			// Decimal digit 1 selects the end check, digit 2 contains and digit 3 start; any digit
			// other than 1, or a null check string, skips that check. With 101, name "abcXYZ",
			// start "ABC" and end "xyz" give true.
			int cur=NumTools.getDigitByPos(method,1);
			if( cur==1 && end!=null){
				bAccord&=name.endsWith(end);
				judgeTimes++;
			}
			cur=NumTools.getDigitByPos(method,2);
			if( cur==1 && contains!=null){
				bAccord&=name.contains(contains);
				judgeTimes++;
			}
			cur=NumTools.getDigitByPos(method,3);
			if( cur==1 && start!=null){
				bAccord&=name.startsWith(start);
				judgeTimes++;
			}
			
		}catch(Exception e){
			// A null name with any active check throws NullPointerException, which lands here and
			// gives false.
			e.printStackTrace();
			bAccord=false;
		}
		
		// If no check ran, for example method 2, a negative method, or all check strings null, the
		// result is false.
		bAccord=bAccord && judgeTimes>=1;
		
		return bAccord;
	}
	
	/**
	 * only characters and digits allowed.
	 * 
	 * @param  str	a testing string
	 * @return true only when only consists of digits and characters.
	 */
	public static boolean onlyNumbersAndLetters(String str){
		if(str==null){
			System.out.println("Given string is null");
			return false;
		}
		
		// The class matches any disallowed character, so an empty string returns true.
		Pattern p=Pattern.compile("[^A-Za-z0-9]");
		Matcher m=p.matcher(str);
		
		boolean found=m.find();
		
		return !found;
		
	}
	
	/** 
	 * It returns true only when the string consists of given characters and alphanumeric characters.
	 * all aphla:
	 * 	A~Z : 65-90
     * 	a~z : 97-122
     *  0~9 : 48-57
     * 	symbol         :@ ~ ! % ^ & * ( ) _ + | < > ? : " { } ; , . \ / - = ' [ ] #
     * 	ASCII           64 126 33 37 94 38 42 40 41 95 43 124 60 62 63 58  34 123 125 59 44 46 92 47 45 61 39 91 93 35
     * 	Escape          \Q @ ~ ! % ^ & * ( ) _ + | < > ? : " { } ; , . \\ / - = ' [ ] # \E
     * 	like [^A-Za-z0-9\Q~@!%^&*()_+|<>?:"{};,.\\/-=\'[]#\E]
	 * @param str	: a string to check
	 * @param givens : it specifies the characters allowed, as regex character class content.
	 *                If there are more than one string, they are combined as one. 
	 * @return true only when there are no other characters except for given characters. 
	 */
	public static boolean onlyNumbersAndLettersAndGivenCharacters(String str,String ...givens ){
		if(str==null){
			System.out.println("Given string is null");
			return false;
		}
		String pattern="[^A-Za-z0-9";
		for(String given:givens ){
			// Each given is inserted raw into the character class, so ']', '\\', '^' or '-' can
			// change its meaning unless escaped or wrapped in \Q...\E, and a malformed class
			// throws PatternSyntaxException. With no givens this behaves like
			// onlyNumbersAndLetters.
			pattern+=given;
		}
		pattern+="]";
		
		Pattern p=Pattern.compile( pattern  );
		Matcher m=p.matcher(str);
		
		boolean found=m.find();
		
		return !found;
		
	}
}
