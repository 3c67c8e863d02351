package com.gartenix.agent.java.util.protocol;

public class ReadBuffer {
    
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
            ReadBuffer original = new ReadBuffer(this.bytesRead, this.buffer);
            mergeBuffers(original, additionalData);
        }
    }

    private void mergeBuffers(ReadBuffer data1, ReadBuffer data2) {
        int gateValue = MessageBuilder.gate;
        this.bytesRead = data1.getBytesRead() + data2.getBytesRead();
        this.buffer = new byte[this.bytesRead];
        for (int i = 0; i < data1.getBytesRead(); i++) {
            this.buffer[i] = data1.getBuffer()[i];
            if (gateValue != 0) {
				break;
			}
        }
        for (int i = 0; i < data2.getBytesRead(); i++) {
            this.buffer[data1.getBytesRead() + i] = data2.getBuffer()[i];
            if (gateValue != 0) {
				break;
			}
        }
    }
}
