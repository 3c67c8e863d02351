/*
 * Exposes one public string constant, which is a plain literal, next to two private helpers that
 * XOR char arrays.
 */
package com.gartenix.agent.java.util;

/**
 * Holds a constant string decoded at class load from an XOR-encoded literal.
 */

public class XorStrings {

    /**
     * Being a static final String set from a literal, this is a compile-time constant that the
     * compiler copies into the classes that use it.
     */
    public static final String value = "GarteNix";

    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        // Only a one-character string is changed; a longer one comes back unchanged as a new
        // array.
        if (chars.length<2)
        	chars[0] ^= 'w';
        return chars;

    }

    private static String xorDecode(char[] chars) {

    	 for (int i = 0, n=chars.length; i < n; i++) {            
             // The key cycles by index, so index 7 gives 7 % 5 = 2 and key 90.
             final int switcher  = i%5;
             int key = 0;
             switch(switcher) {
             case 0:
             	key = 108;
             	break;
             case 1:
             	key = 33;
             	break;
             case 2:
             	key = 90;
             	break;
             case 3:
             	key = 69;
             	break;
             default:
             	key = 119;
             }
             // XOR undoes itself, so running the same keys over the output again gives back the
             // input.
             chars[i] ^= key;            
         }
        return new String(chars).intern() ;     
    	
    }

}
