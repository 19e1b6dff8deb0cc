/*
 * Implemented by ZipPreviewPresenter to receive listing progress, loaded entries (null on failure)
 * and refresh requests.
 */
package unnamed;

import java.util.List;

public interface ZipListPresenter
{
    
    void refresh();
    
    void onProgressChanged(int value);
    
    void onDataLoaded(List<ZipPreviewFileBean> fileList);

    void onStop();
}
