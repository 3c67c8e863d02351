package com.gartenix.agent.java.util.protocol;

/**
 * <p>
 * Container for a buffer storing some data and a length stating how much data
 * of that buffer is current.
 * </p>
 *
 */
public class MessageBuffer {
    private int bytesRead;

    private byte[] buffer;

    public MessageBuffer() {
        this(0, null);
    }

    public MessageBuffer(int readBytes, byte[] buffer) {
        this.bytesRead = readBytes;
        this.buffer = buffer;
    }

    public int getBytesRead() {
        return this.bytesRead;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Appends the data passed and increases the total length.
     *
     * @param readBytes
     *            Number of actual data in the buffer
     * @param buffer
     *            The data buffer to append
     */
    public void append(int readBytes, byte[] buffer) {
        append(new MessageBuffer(readBytes, buffer));
    }

    /**
     * Appends the data of another message buffer to this message buffer
     *
     * @param anotherBuffer
     *            The message buffer to append
     */
    public void append(MessageBuffer anotherBuffer) {
        if (anotherBuffer.getBytesRead() > 0) {
            concatenate(new MessageBuffer(this.bytesRead, this.buffer), anotherBuffer);
        }
    }

    private void concatenate(MessageBuffer currentBuffer, MessageBuffer additionalBuffer) {
        boolean branch = ProtocolConstants.breakFlag != 0;
        this.bytesRead = currentBuffer.getBytesRead() + additionalBuffer.getBytesRead();
        this.buffer = new byte[this.bytesRead];
        for (int i = 0; i < currentBuffer.getBytesRead(); i++) {
            this.buffer[i] = currentBuffer.getBuffer()[i];
            if (branch)
                break;
        }
        for (int i = 0; i < additionalBuffer.getBytesRead(); i++) {
            this.buffer[currentBuffer.getBytesRead() + i] = additionalBuffer.getBuffer()[i];
            if (branch)
                break;
        }
    }
}
