/*
 * Lists the device's transfer records in a RecyclerView and refreshes them each time the fragment
 * resumes. loadData shows only the progress bar, then asks TransferRecordQuery for records grouped
 * by MAC. The result callback clears the adapter, adds one header item, then adds one content item
 * per returned file. updateEmptyView then shows either the list or the empty layout. Clicking the
 * invite view opens InviteFriendActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.function.transfer.activity.InviteFriendActivity;
import com.my.file.free.function.transfer.adapter.DeviceListAdapter;
import com.my.file.free.function.transfer.bean.FilePathHolder;
import com.my.file.free.function.transfer.bean.TransferFileHolder;
import com.my.file.free.function.transfer.bean.ValueHolder;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.List;

public class DeviceListFragment extends Fragment implements View.OnClickListener{

    protected RecyclerView recyclerView;
    protected DeviceListAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are looked up here and used later by loadData, so loadData must not run
        // before onCreateView has set them; onResume comes after view creation in the fragment
        // lifecycle.
        View view = inflater.inflate(R.layout.fragment_device,container,false);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.tv_invite).setOnClickListener(this);
        adapter = new DeviceListAdapter(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row removals animate over 500 ms.
        recyclerView.getItemAnimator().setRemoveDuration(500);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query reruns on every resume, so returning to this screen shows the current records.
        loadData();
    }

    public void loadData(){
        // Only the spinner is visible while the query runs; each callback path below decides what
        // replaces it.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        new TransferRecordQuery(getActivity()).loadGroupedByMac(new ResultCallback<List<TransferFile>>() {
            @Override
            public void onError(String msg) {
                // On error the list is shown with whatever the adapter already held, and the empty
                // layout stays hidden, because updateEmptyView is not called here.
                if (progressBar != null && recyclerView != null) {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onResult(List<TransferFile> obj, CallbackResult callbackResult) {

                // Clearing first keeps repeated resumes from appending duplicate rows.
                adapter.clearItems();

                if(obj.size() > 0)
                {
                    ValueHolder<FilePathHolder> itemHolder = new ValueHolder<>();
                    // The header carries the record count as text; for 3 files it holds "3" and
                    // the adapter ends with 4 items, the header at the head index followed by 3
                    // content items.
                    FilePathHolder filePathHolder = new FilePathHolder(""+obj.size());
                    itemHolder.setValue(filePathHolder);
                    itemHolder.setIndex(DeviceListAdapter.ITEM_TYPE.ITEM_TYPE_HEAD.ordinal());
                    adapter.addItem(itemHolder);

                    for (TransferFile entity : obj)
                    {
                        ValueHolder<TransferFileHolder> contentHolder = new ValueHolder<>();
                        contentHolder.setValue(new TransferFileHolder(entity));
                        contentHolder.setIndex(DeviceListAdapter.ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal());
                        adapter.addItem(contentHolder);
                    }
                    adapter.notifyDataSetChanged();
                }
                // This runs even when the result is empty, so a query with no rows leads to the
                // empty layout.
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView(){
        progressBar.setVisibility(View.GONE);
        // Any item, including the lone header, counts as content here.
        if(adapter.getItemCount()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the invite view is wired to this listener, so every click opens the invite screen.
        Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
        startActivity(intent);
    }
}
