package com.belnevo.util;

import com.belnevo.model.FileInfo;
import java.util.List;

// SKELETON: to be written
public class PdfUtil {
	public interface OnFileListCallback { void SearchFileListInfo(List<FileInfo> fl); }
}
