/*
 * Holds one archive entry for preview and selection: whether it is a folder, its trimmed path,
 * display name, modification time, sizes and an entry id. It can be built from a ZipItem or from a
 * rar FileHeader. The selected flag is the only field with a setter, so it is the only one changed
 * after construction. The adapter toggles that flag, and the presenters read it to build the
 * extraction list.
 */
package unnamed;

import com.github.junrar.rarfile.FileHeader;

/**
 * ZipEntryFile
 */
public class ZipPreviewFileBean
{
    /**
     * true表示文件夹，false 表示文件
     */
    private boolean mIsDirectory;
    
    /**
     * File path
     */
    private String mFullPath;
    
    /**
     * File name
     */
    private String mFileName;
    
    /**
     * 修改时间
     */
    private long mLastModifyTime;
    
    /**
     * Size
     */
    private long mSize;
    
    /**
     * Starts unselected for every new bean.
     */
    private boolean mIsSelected = false;
    
    /**
     * ZipExtractTask compares this with each RAR header's getHeadCRC() to choose which entries to extract.
     */
    private long mEntryId;
    
    /**
     * Read only by toString.
     */
    private long mCompressedSize;
    
    private int mFileType;
    
    public ZipPreviewFileBean(ZipItem zipItem)
    {
        mIsDirectory = zipItem.isDirectory();
        mFullPath = FileNameUtils.trimSlashes(zipItem.getPath());
        // The name is taken from the untrimmed path here, whereas the rar constructor takes it
        // from the trimmed one.
        mFileName = FileNameUtils.getFileName(zipItem.getPath());
        mLastModifyTime = zipItem.getLastModifiedTime();
        mEntryId = zipItem.getEntryId();
        mSize = zipItem.getSize();
        mCompressedSize = zipItem.getCompressedSize();
        
    }
    
    /**
     * Here the path is trimmed first and the name is then taken from the trimmed path. The entry
     * id is later matched against the header's getHeadCRC() during extraction.
     */
    public ZipPreviewFileBean(FileHeader rarEntry)
    {
        mIsDirectory = rarEntry.isDirectory();
        mFullPath = FileNameUtils.getEntryPath(rarEntry);
        mFullPath = FileNameUtils.trimSlashes(mFullPath);
        mFileName = FileNameUtils.getFileName(mFullPath);
        // The header's Date is stored as epoch milliseconds.
        mLastModifyTime = rarEntry.getMTime().getTime();
        mEntryId = rarEntry.getHeadCRC();
        // Unpacked size, which ZipExtractTask sums for its free-space check.
        mSize = rarEntry.getFullUnpackSize();
        mCompressedSize = rarEntry.getFullPackSize();
    }
    
    public boolean isDirectory()
    {
        return mIsDirectory;
    }
    
    public String getFullPath()
    {
        return mFullPath;
    }
    
    public String getFileName()
    {
        return mFileName;
    }
    
    public long getLastModified()
    {
        return mLastModifyTime;
    }
    
    public long getSize()
    {
        return mSize;
    }
    
    /**
     * Holds getHeadCRC for rar entries and the ZipItem's entry id for zip ones.
     */
    public long getEntryId()
    {
        return mEntryId;
    }
    
    public boolean isSelected()
    {
        return mIsSelected;
    }
    
    public void setSelected(boolean select)
    {
        mIsSelected = select;
    }
    
    @Override
    public String toString()
    {
        // The selected flag and entry id are not part of this text.
        return "ZipPreviewFileBean{"
                + "mIsDirectory="
                + mIsDirectory
                + ", mFullPath='"
                + mFullPath
                + '\''
                + ", mFileName='"
                + mFileName
                + '\''
                + ", mLastModifyTime="
                + mLastModifyTime
                + ", mSize="
                + mSize
                + ", mCompressedSize="
                + mCompressedSize
                + ", mFileType="
                + mFileType
                + '}';
    }
}
