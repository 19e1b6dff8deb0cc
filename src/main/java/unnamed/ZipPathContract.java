/*
 * View side of archive browsing: the presenter drives title and path crumbs, root state, listed
 * entries, selection state and error messages through these calls.
 */
package unnamed;

import java.util.List;

/**
 * ZipPathContract
 */
public interface ZipPathContract
{
    interface ZipPathView
    {
        void showTitle(String title);
        
        void pushPath(String title);
        
        void setAtRoot(boolean isRoot);

        void showFiles(List<ZipPreviewFileBean> files);
        
        void onLoadFinished();

        void onSelectionUpdated();
        
        void setHasSelection(boolean hasSelection);

        void showError(String err);
    }
}
