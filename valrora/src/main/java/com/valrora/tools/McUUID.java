package com.valrora.tools;

import java.util.Locale;
import java.util.UUID;

/**
 * 
 * Use this utility class to get a random identifier.
 * Some options return a Base64-like string of alphanumeric characters.
 */
public class McUUID {
	
	/**
	 * convertTo64 uses each 6-bit value as an index here, so the table needs exactly 64 entries in
	 * this order: '0' to '9' are 0 to 9, 'a' to 'z' are 10 to 35, 'A' to 'Z' are 36 to 61.
	 */
	private static final char[] CHAR_64=new char[64];
	/** Return a string that consists of upper case characters without '-' characters and the length is 32. */
	public static final int UPPER_32=3200;
	/** Return a string that consists of upper case characters and the length is 16. */
	public static final int UPPER_16=1600;
	/** Return a string that consists of upper case characters and the length is at most 8. */
	public static final int UPPER_08=800;
	/** Return a string that consists of upper case characters of length 16 and is separated into 4 parts by '-' characters. 
	* The final length is 19.
	* For example, 169B-011D-858E-4A1A.
	*/
	public static final int UPPER_16_SEPARATE=1602;
	/** Return a string that consists of lower case characters without '-' characters and the length is 32. */
	public static final int LOWER_32=3201;
	/** Return a string that consists of lower case characters and the length is at most 16. */
	public static final int LOWER_16=1601;
	/** Return a string that consists of lower case characters and the length is at most 8. */
	public static final int LOWER_08=801;
	
	/** Return a Base64-like string that consists of upper case, lower case characters and digits.
	 * Only two special characters are used: '_','-' .
	 * Length is 22;
	 */
	public static final int WHOLE_22=2200;
	/** Return a Base64-like string that consists of upper case, lower case characters and digits.
	 * Only two special characters are used: '_','-' .
	 * Length is at most 12;
	 */
	public static final int WHOLE_12=1200;
	/** Return a Base64-like string that consists of upper case, lower case characters and digits.
	 * Only two special characters are used: '_','-' .
	 * Length is at most 6;
	 */
	public static final int WHOLE_06=600;
	
	/**
	 * Initialize an array that consists of alphanumeric characters with '_' and '-'.
	 */
	static {
		//0~9
		for(int i=0;i<10;i++){
			CHAR_64[i]=(char)('0'+i);
		}
		//a~z
		for(int i=10;i<36;i++){
			CHAR_64[i]=(char)('a'+i-10);
		}
		//A~Z
		for(int i=36;i<62;i++){
			CHAR_64[i]=(char)('A'+i-36);
		}
		//characters for symmetry
		CHAR_64[62]='_';
		CHAR_64[63]='-';
	}
	
	/** Convert given Hex string which is based 16 to a Base64-like string. */
	private static String convertTo64(String hex){
		// Every three hex digits (12 bits) become two 6-bit characters, and digits left over after
		// the last full group are dropped, so the output length is 2 * (length / 3). A character
		// that is not hex makes parseInt throw NumberFormatException.
		StringBuffer r=new StringBuffer();
		int index=0;
		int[] buff=new int[3];    
		int l=hex.length();
		for(int i=0;i<l;i++){
			index=i%3;
			//Convert a hex character to a decimal number.
			buff[index]=Integer.parseInt(""+hex.charAt(i),16);
			// Convert every three hex characters to two characters.
			if(index==2){
				// The high 6 bits are the whole first digit plus the top two bits of the second;
				// for "1A3", (1<<2)|(10>>>2)=6 gives '6'.
				r.append( CHAR_64[ (buff[0]<<2)|(buff[1]>>>2) ] );
				// The low 6 bits are the bottom two bits of the second digit plus the third; for
				// "1A3", (2<<4)|3=35 gives 'z'.
				r.append( CHAR_64[ ((buff[1]&3)<<4) | buff[2] ] );
			}
		}
		return r.toString();
	}
	
	/**
	 * Return a new UUID according to given settings.
	 *
	 * @param option One of the options above.
	 * @return a new identifier, or null for an unknown option
	 */
	public static String newUUID(int option){
		String uuid="";
		switch(option){
			case UPPER_32: uuid=newUUID_32(); break;
			case UPPER_16: uuid=newUUID_16(); break;
			case UPPER_08: uuid=newUUID_8(); break;
			case LOWER_32: uuid=newUUID_Lower32(); break;
			case LOWER_16: uuid=newUUID_Lower16(); break;
			case LOWER_08: uuid=newUUID_Lower8(); break;
			case UPPER_16_SEPARATE: uuid=newUUID_Separate16(); break;
			
			case WHOLE_22: uuid=newUUID_22(); break;
			case WHOLE_12: uuid=newUUID_12(); break;
			case WHOLE_06: uuid=newUUID_6(); break;
			// An unknown option returns null, not an empty string.
			default: uuid=null; break;
		}
		return uuid;
	}
	
	/**
	 * Return a UUID which consists of upper case characters with length 16 and separated into 4 parts by '-'.
	 * 
	 * @return a new identifier
	 */
	public static String newUUID(){
		return newUUID_Separate16();
	}
	
	/** Return a string that consists of upper case characters without '-'. */
	private static String newUUID_32(){
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		return uuid;
	}
	/** Return a string that consists of lower case characters without '-'. */
	private static String newUUID_Lower32(){
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toLowerCase();
		return uuid;
	}
	
	/**
	 * Return a Base64 string of length 22.
	 * Only two special characters are used, which are '-' and '_' .
	 */
	private static String newUUID_22(){
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		// 32 hex digits alone would form 10 groups, with the last two digits lost, and give 20
		// characters; the extra digit makes 33, which is 11 groups and exactly 22 characters.
		int random=(int)(Math.random()*16);
		uuid=String.format("%s%x",uuid,random).toUpperCase(Locale.ROOT);
		
		uuid=convertTo64(uuid);

		return uuid;
	}
	
	/** Combine two UUIDs as one. */
	private static String newUUID_16(){
		//Get hash code of one UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//Get hash code of the other UUID.
		String uuid2=UUID.randomUUID().toString();
		uuid2=uuid2.toLowerCase(Locale.ROOT);
		int id2=uuid2.hashCode();
		//Return the concatenated hash code of these two UUIDs.
		uuid=String.format("%08x%08x",id,id2).toUpperCase(Locale.ROOT);
		
		// %08x pads each hash, a negative one as its two's-complement form, to 8 digits, so this
		// is always 16 characters; newUUID_Separate16 takes substrings up to index 16 and depends
		// on that.
		return uuid;
	}
	
	/** Combine two UUIDs as one. */
	private static String newUUID_Lower16(){
		//Get hash code of one UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//Get hash code of the other UUID.
		String uuid2=UUID.randomUUID().toString();
		uuid2=uuid2.toLowerCase(Locale.ROOT);
		int id2=uuid2.hashCode();
		//Return the concatenated hash code of these two UUIDs.
		uuid=String.format("%x%x",id,id2).toLowerCase(Locale.ROOT);
		
		// Without padding each hash prints as 1 to 8 digits, so the length varies from 2 to 16.
		return uuid;
	}
	
	/** 
	 * The UUID string is separated into 4 parts by '-' and the total length is nineteen.
	 * For example, 
	 * UUID is 169B011D858E4A1A.
	 * UUID string is 169B-011D-858E-4A1A.
	*/
	private static String newUUID_Separate16(){
		//Get an ordinary UUID.
		String id=newUUID_16();
		//Return an UUID string that is separated into four parts.
		String uuid=String.format("%s-%s-%s-%s",id.substring(0,4),id.substring(4,8),id.substring(8,12),id.substring(12,16));
		return uuid;
	}
	
	/** Return a Base64 string of length at most 12. */
	private static String newUUID_12(){
		//Get hash code of one UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//Get hash code of the other UUID.
		String uuid2=UUID.randomUUID().toString();
		uuid2=uuid2.toLowerCase(Locale.ROOT);
		int id2=uuid2.hashCode();
		//Use a random number to split them.
		int random=(int)(Math.random()*256);
		//Return the concatenated hash code of these two UUIDs.
		uuid=String.format("%x%x%x",id,random,id2).toUpperCase(Locale.ROOT);
		
		// The three parts give 3 to 18 hex digits (1-8, 1-2, 1-8), so the result has 2 to 12
		// characters.
		uuid=convertTo64(uuid);
		
		return uuid;
	}
	
	/** Get hash code of a UUID. */
	private static String newUUID_8(){
		//Get hash code of one UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//Return it as hex.
		uuid=String.format("%x",id).toUpperCase(Locale.ROOT);
		
		// The hash is printed without padding, so the length is 1 to 8.
		return uuid;
	}
	
	/** Get hash code of a UUID. */
	private static String newUUID_Lower8(){
		//Get hash code of one UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//Return it as hex.
		uuid=String.format("%x",id).toLowerCase(Locale.ROOT);
		
		return uuid;
	}
	
	/** Downsize a UUID to 6, only two special characters allowed (-,_) */
	private static String newUUID_6(){
		//Get hash code of a UUID.
		String uuid=UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-","").toUpperCase();
		int id=uuid.hashCode();
		//append a random hex digit
		int random=(int)(Math.random()*16);
		uuid=String.format("%x%x",id,random).toUpperCase(Locale.ROOT);
		
		// 2 to 9 hex digits convert to 0 to 6 characters, two for each complete group of three.
		uuid=convertTo64(uuid);

		return uuid;
	}
	

	
}
