/*
 * Supplies the network adapter name map through a native method. On Windows, a static initializer
 * first loads three native libraries. buildLibraryNames picks an architecture folder with
 * selectOsArchitecture and builds each path from a common prefix, that folder and a library name.
 * On other operating systems nothing is loaded, so calling the native method there fails with
 * UnsatisfiedLinkError.
 */
package com.gartenix.agent.java.message_handler.network;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.util.OperatingSystem;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Native access to the network adapter name mapping used by
 * {@link NetAdapterNameRegistry}.
 */
public class NetAdapterNativeInvocation implements NetAdapterFriendlyNameProvider {
	
	private static final String BASE_LIBRARY_NAME = "NetAdapterNames"; 
	private static final String DEPENDENT_LIBRARY_TWO = "msvcp100"; 
	private static final String BASE_OS_FOLDER_NAME = "win"; 
	private static final String SIXTY_FOUR = "x64"; 
	private static final String THIRTY_TWO = "x86"; 
	private static final String DEPENDENT_LIBRARY_ONE = "msvcr100"; 
    /**
     * Element 0 is the path prefix. Elements 1 and 2 surround the architecture in the debug text.
     * Element 3 is passed as the first argument to LOGGER.debug.
     */
    private static final String[] nativeLibraryStrings = new String[] {
		"win/",
		"Loading the ",
		" adapter name libraries",
		"selectOsArchitecture",
    };
	private static final String UNDERSCORE = "_"; 
	private static final String SEPARATOR = "/"; 
    private static final AgentLogger LOGGER = AgentLogger.getLogger(NetAdapterNativeInvocation.class);
    
    /**
	 * Retrieves the network adapter name map from native code.
	 * 
	 * @return map of network adapter names
     */
    @Override
    public native Map<String, String> getNetAdapterFriendlyNameMap();

    /**
     * Loads the native libraries on Windows
     */
    static {
        // Runs once, when the class is initialised. An UnsatisfiedLinkError thrown by loadLibrary
        // passes out of the initializer and stops the class from initialising.
        if(OperatingSystem.isOsWindows()) {
            for(String libraryName:buildLibraryNames()) {
            	// Libraries load in list order, so both dependent libraries load before the
            	// adapter-name library.
            	System.loadLibrary(libraryName);
            }
        }
    }
    
    /**
     * Builds the names of the native libraries to load.
     * @return native library names
     */
    private static List<String> buildLibraryNames() {
		List<String> libraries = new ArrayList<String>();
		String dynamicFolderName = selectOsArchitecture();
    	// Worked example for a 64-bit system: this line adds "win/x64/msvcr100".
    	libraries.add(nativeLibraryStrings[0] + dynamicFolderName + SEPARATOR + DEPENDENT_LIBRARY_ONE);
    	libraries.add(nativeLibraryStrings[0] + dynamicFolderName + SEPARATOR + DEPENDENT_LIBRARY_TWO);
    	// The architecture appears twice. A 64-bit system gets "win/x64/NetAdapterNames_x64"; a
    	// 32-bit one gets "win/x86/NetAdapterNames_x86".
    	libraries.add(nativeLibraryStrings[0] + dynamicFolderName + SEPARATOR + BASE_LIBRARY_NAME + UNDERSCORE + dynamicFolderName);
		return libraries;
	}
    
	private static String selectOsArchitecture() {
		// x86 is the default. It is kept when is64 returns false and also when is64 throws
		// AgentTaskException, because that exception is swallowed.
		String architecture = THIRTY_TWO;
		try {
			if (OperatingSystem.is64()) {
				architecture = SIXTY_FOUR;				
			}
		} catch(AgentTaskException e) {			
		}
		// Checking isEnabledFor first means the message string is not concatenated when debug
		// logging is off.
		if(LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug(nativeLibraryStrings[3],nativeLibraryStrings[1] + architecture + nativeLibraryStrings[2]);
		}
		return architecture;
	}
	
	private static final char [] toXorChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 115);
        }
        
        return chars;
	}
	
	private static final String xorToString(char[] chars) {
        
        char[] result = chars;
        final int seedLength = 5;
        int counter = 0;
		
		for (counter = 0; counter < chars.length; counter++) {
			int seed = 115;

			switch (counter % seedLength) {
				case 0:
					seed = 32;
					break;
				case 1:
					seed = 6;
					break;
				case 2:
					seed = 56;
					break;
				case 3:
					seed = 117;
					break;
				default:
					seed = 115;
					break;
			}
			
			seed = (int) (result[counter] ^ seed);
			result[counter] = (char) (seed);
		}
		
		return new String(result).intern();
	}
	
}
