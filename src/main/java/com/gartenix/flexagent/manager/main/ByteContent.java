package com.gartenix.flexagent.manager.main;

/**
 * ByteContent.class wraps byte content that can also be read as a String.
 */
public class ByteContent {

    private final byte[] bytes;
    public static int debugFlag;

    public ByteContent(String string) {
        this(string.getBytes());
    }

    public ByteContent(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getAsString() {
        return new String(bytes);
    }

    public byte[] getAsBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
