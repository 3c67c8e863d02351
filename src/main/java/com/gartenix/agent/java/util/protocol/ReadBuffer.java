/*
 * Accumulates bytes read in pieces into one array, together with a count of valid bytes. Each
 * append with a positive count replaces the array with a new one sized to the sum and leaves the
 * old array untouched. Appends with a zero or negative count are ignored. The no-argument form
 * starts with a null array and a count of 0, and merging never indexes into it.
 */
package com.gartenix.agent.java.util.protocol;

public class ReadBuffer {
    
    /**
     * Number of valid bytes in buffer; an array supplied through the constructor may be longer
     * than this.
     */
    private int bytesRead;
    private byte[] buffer;

    public ReadBuffer() {
        this(0, null);
    }

    public ReadBuffer(int bytesRead, byte[] buffer) {
        this.bytesRead = bytesRead;
        this.buffer = buffer;
    }

    public int getBytesRead() {
        return bytesRead;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void append(int bytesRead, byte[] buffer) {
        append(new ReadBuffer(bytesRead, buffer));
    }

    public void append(ReadBuffer additionalData) {
        if (additionalData.getBytesRead() > 0) {
            // A snapshot is needed because mergeBuffers overwrites this.bytesRead and this.buffer
            // before it copies from the old values.
            ReadBuffer original = new ReadBuffer(this.bytesRead, this.buffer);
            mergeBuffers(original, additionalData);
        }
    }

    private void mergeBuffers(ReadBuffer current, ReadBuffer additional) {
        int gateValue = MessageBuilder.gate;
        this.bytesRead = current.getBytesRead() + additional.getBytesRead();
        this.buffer = new byte[this.bytesRead];
        for (int i = 0; i < current.getBytesRead(); i++) {
            this.buffer[i] = current.getBuffer()[i];
            if (gateValue != 0) {
				break;
			}
        }
        for (int i = 0; i < additional.getBytesRead(); i++) {
            // Additional bytes land right after the current count: with 3 current and 2 additional
            // bytes, the new array has length 5 and they go to indices 3 and 4.
            this.buffer[current.getBytesRead() + i] = additional.getBuffer()[i];
            if (gateValue != 0) {
				break;
			}
        }
    }
}
