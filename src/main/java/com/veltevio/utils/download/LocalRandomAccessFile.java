/*
 * Wraps a RandomAccessFile opened read-write and positioned at a given offset, so that a download
 * thread can append its range to a shared file. write is synchronized and reports failure by
 * returning -1 instead of throwing.
 */
package com.veltevio.utils.download;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LocalRandomAccessFile implements Serializable {
	
	private static final long serialVersionUID = 1L;
	FileLock fileLock = null;
	RandomAccessFile savedFile;
	
	public LocalRandomAccessFile(String localFilePath, long pos) throws IOException {
		savedFile = new RandomAccessFile(localFilePath, "rw");
		savedFile.seek(pos);
	}
	
	public LocalRandomAccessFile() throws IOException {
		this("", 0);
	}
	
	/**
	 * Returns size on success, or -1 when the write throws, since the exception is caught and
	 * printed here.
	 */
	public synchronized int write(byte[] buf, int start, int size) {
		int n = -1;
		try {
			savedFile.write(buf, start, size);
			n = size;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}
	
	public synchronized FileChannel getChannel() {
		return savedFile.getChannel();
	}
	
	public void close() throws IOException {
		savedFile.close();
	}
}
