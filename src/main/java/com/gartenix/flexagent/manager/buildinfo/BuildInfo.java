/*
 * Reads the version, build number and title from the manifest of the jar that holds BuildInfo, and
 * uses "unknown" for each value it cannot read. The constructor first sets all three fields to
 * that fallback and then calls loadManifest. loadManifest finds the class file as a resource,
 * derives the manifest URL from its jar URL, parses the main attributes and passes them to
 * applyVersionAttribute and applyBuildAttributes. Any failure while reading is logged as a warning
 * and leaves the fallbacks in place, so the getters used by the version and start actions return
 * non-null strings.
 */
package com.gartenix.flexagent.manager.buildinfo;

import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * BuildInfo.class load selected Manifest file attributes with the built package specification 
 * and implementation versions and the built number. 
 */
public class BuildInfo {

    /**
     * Holds the Implementation-Build value by itself, with no title appended.
     */
    private String buildOnly;
    /**
     * Holds the build value, one space, then the Implementation-Title value.
     */
    private String buildAndName;
    private String version;
    public static int debugFlag;

    protected static final String ERROR = "unknown";
    protected static final String VERSION = "Implementation-Version";
    protected static final String BUILD = "Implementation-Build";
    protected static final String MANIFEST_PATH = "/META-INF/MANIFEST.MF";
    protected static final String NAME = "Implementation-Title";

    private static final String[] messages = new String[] { 
        "Could not read the manifest: ", 
        "loadManifest", 
        "jar:", 
        ".class"
        };

    protected static AgentLogger LOGGER = AgentLogger
            .getLogger(BuildInfo.class);

    /**
     * Constructor loads the version data from the manifest of the jar holding this class.
     */
    public BuildInfo() {
        int df = debugFlag; 
        // The fallbacks are set before loading, so a missing or unreadable manifest, or a class
        // not loaded from a jar, leaves every getter returning "unknown".
        this.buildOnly = ERROR;
        this.buildAndName = ERROR;
        this.version = ERROR;
        loadManifest();
        
        if (df != 0) {
            AgentLogger.busy = !AgentLogger.busy;
        }
    }

    public String getBuildOnly() {
        return buildOnly;
    }

    public String getBuildAndName() {
        return buildAndName;
    }

    public String getVersion() {
        return version;
    }

    private void loadManifest() {
        try {
            Class<?> clazz = BuildInfo.class;
            String className = clazz.getSimpleName();
            // Resolves this class's own .class resource. When the class is loaded from a jar, the
            // URL starts with jar: and has a '!' separating the archive from the entry inside it.
            String classPath = clazz.getResource(className + messages[3])
                    .toString();
            // Only jar URLs are handled. When the class is loaded from a directory, the resource
            // URL does not start with jar:, nothing is read and the fallbacks stay.
            if (classPath.startsWith(messages[2])) {
                // Keeps everything up to and including the last '!' and appends the manifest path.
                // For example, a prefix ending in agent.jar! becomes
                // agent.jar!/META-INF/MANIFEST.MF.
                String manifestPath = classPath.substring(0,
                        classPath.lastIndexOf("!") + 1)
                        + MANIFEST_PATH ;
                URL url = new URL(manifestPath);

                Manifest manifest = new Manifest();
                // try-with-resources closes the stream even when Manifest.read throws part way
                // through.
                try (InputStream manifestStream = url.openStream()) {
                    manifest.read(manifestStream);
                }
                Attributes attr = manifest.getMainAttributes();

                applyVersionAttribute(attr);
                applyBuildAttributes(attr);
           }
        } catch (Exception e) {
            // Catches every exception, including a null resource URL from getResource, so
            // constructing BuildInfo never fails; only the exception message is logged.
            LOGGER.warn(messages[1], messages[0] + e.getMessage());
        }
    }

    protected void applyBuildAttributes(Attributes attr) {
        // Both the build and the title must be present. If either one is missing, neither field
        // changes, so buildOnly stays "unknown" even when the build value alone exists.
        if (null != attr && null != attr.getValue(BUILD)
                && null != attr.getValue(NAME)) {
            // package build number
            StringBuilder builder = new StringBuilder();
            builder.append(attr.getValue(BUILD));
            this.buildOnly = builder.toString();
            // package name
            builder.append(" ");
            builder.append(attr.getValue(NAME));
            this.buildAndName = builder.toString();
        }
    }

    protected void applyVersionAttribute(Attributes attr) {
        // package version number
        if (null != attr && null != attr.getValue(VERSION)) {
            this.version = attr.getValue(VERSION);
        }
        
    }
    
 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 127);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (56) : 
                				     (i%5 == 1 ? (42) : 
                					(i%5 == 2 ? (36) : 
                						(i%5 == 3 ? (70) : 
                							127)))));
        return new String(input).intern();
    }
}
