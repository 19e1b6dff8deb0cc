/*
 * Mutable row for a scanned file with check state, display texts, package, size and path. Its file
 * type is resolved from the path on each call.
 */
package unnamed;

import com.my.file.free.function.scanframe.bean.common.FileType;
import com.my.file.free.util.FileTypeResolver;

public class FileItem {
	public boolean checked;
	public String title;
	public String subTitle;
	public String packageName;
	public long size;
	public String path;
	
	public boolean isUnchecked(){
		return !checked;
	}
	
	public FileType getFileType(){
		return FileTypeResolver.getFileType(path);
	}
}
