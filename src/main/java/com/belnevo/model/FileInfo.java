/*
 * Holds the name, full path and size in bytes of one PDF file, as PdfUtil finds it and PdfAdapter
 * shows it.
 */
package com.belnevo.model;

/**
 * A PDF file found on the device.
 */
public class FileInfo {

	String fileName;
	String filePath;
	long fileSize;

	public FileInfo(String fileName, String filePath, long fileSize) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

}
