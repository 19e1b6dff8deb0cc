/*
 * Shows the completed-transfer history as an expandable list, one group per inner list of files
 * returned by TransferRecordQuery.loadCompleted. onCreate reads the display name and registers
 * with EventBus and ImageLoader2; onDestroy undoes both registrations. Data loads once in
 * onCreateView and again on each FinishEvent. addGroup turns each group into a pack header item
 * plus picture-row items and per-type file items. The adapter receives all of them in a fixed
 * order, and each item's level field records its position within the pack.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.FinishEvent;
import com.my.file.free.function.transfer.adapter.TransferGateAdapter;
import com.my.file.free.function.transfer.bean.ItemListBean;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.bean.TransferPackDataBean;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements View.OnClickListener{

    private TransferGateAdapter adapter;
    private ExpandableListView expandableListView;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    private String username;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(FinishEvent event) {
        loadData();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name comes from the "SelfName" preferences under key "username", falling back to the
        // session's default name; it is passed into every pack header built below.
        SharedPreferences sPref = TheApplication.getInstance()
                .getSharedPreferences("SelfName", Context.MODE_PRIVATE);
        username = sPref.getString("username",
                TransferSession.getInstance().getDefaultName());
        EventBus.getDefault().register(this);

        // The isRegistered check avoids a second registration, and onDestroy uses the same check
        // before unregistering.
        if (!ImageLoader2.getDefault().isRegistered(this)) {
            ImageLoader2.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so after destruction the bus no longer
        // delivers FinishEvent to this fragment.
        EventBus.getDefault().unregister(this);

        if (ImageLoader2.getDefault().isRegistered(this)) {
            ImageLoader2.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history,container,false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        adapter = new TransferGateAdapter(getActivity());
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        expandableListView.setAdapter(adapter);

        // Runs once per view creation; later reloads come only from onDeleteEvent.
        loadData();
        return view;
    }

    public void loadData(){
        progressBar.setVisibility(View.VISIBLE);
        expandableListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        new TransferRecordQuery(getActivity()).loadCompleted(new ResultCallback<List<List<TransferFile>>>() {
            @Override
            public void onError(String msg) {
                // On error the spinner is hidden and the list is shown as it was; the empty layout
                // is not updated.
                if (progressBar != null && expandableListView != null) {
                    progressBar.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onResult(List<List<TransferFile>> obj, CallbackResult callbackResult) {
                // The adapter is rebuilt before updateEmptyView checks its group count.
                addGroups(obj);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();

            }
        });
    }

    public void updateEmptyView(){
        if (adapter.getGroupCount() > 0) {
            expandableListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            expandableListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }
    public void addGroups(List<List<TransferFile>> mergeDatas) {
        // Clearing first makes each load a full replacement, and notifying once after all groups
        // are added refreshes the list in a single pass.
        adapter.clearItems();
        for (List<TransferFile> updateData : mergeDatas) {
            addGroup(updateData);
        }
        adapter.notifyDataSetChanged();
    }

     public void addGroup(List<TransferFile> updateData) {
        // Each file is classified by fileType into one of seven buckets. Types 17 and 1 feed the
        // picture grid. Types 4, 3, 2 and -1 and all other values become per-type list items.
        List<TransferItemBean> commonItems = new ArrayList<TransferItemBean>();
        List<TransferItemBean> allPicItems = new ArrayList<TransferItemBean>();
        List<TransferGateDataItemBean> picItems = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> docItems = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> videoItems = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> appItems = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> otherItems = new ArrayList<TransferGateDataItemBean>();
        for (TransferFile data : updateData) {
            TransferItemBean item = new TransferItemBean();
            // Each TransferFile is copied field by field into a TransferItemBean that the adapter
            // beans are built from.
            item.timestamp = data.packet_id;
            item.rootPath = data.name;
            item.mode = data.isSend;
            item.type = data.fileType;
            item.stage = data.status;
            item.startTime = data.fileSize;
            item.endTime = data.fileSize;
            item.status = data.wholeStatus;
            item.parentPath = data.srcPath;
            // 17 marks a batch of pictures stored as JSON
            if (item.type == 17) {
                parseBatchPics(item, data);
            }

            // list stays null for types 1 and 17, which are collected for the grid instead of
            // getting their own item here.
            List<TransferGateDataItemBean> list = null;
            switch (item.type) {
                case -1:
                    list = appItems;
                    break;
                case 1:
                    commonItems.add(item);
                    break;
                case 2:
                    list = docItems;
                    break;
                case 3:
                    list = videoItems;
                    break;
                case 4:
                    list = picItems;
                    break;
                case 17:
                    allPicItems.add(item);
                    break;
                default:
                    list = otherItems;
                    break;
            }
            if (list != null) {
                // The second argument is true only for the first item in its bucket, and
                // list.size() is the item's position in the bucket; the third video of a group
                // gets index 2 and false.
                TransferGateDataItemBean itemBean = new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE, new TransferCountBean(item, list.size() <= 0, list, updateData.size(), item.mode), list.size());
                list.add(itemBean);
            }
        }

        List<TransferGateDataItemBean> subList = new ArrayList<TransferGateDataItemBean>();
        TransferPackDataBean packDataBean = new TransferPackDataBean(updateData, username);
        // The header takes direction, created time and the show-time flag from the group's first
        // file, so every group must hold at least one file or get(0) throws.
        packDataBean.isSend = updateData.get(0).isSend;
        TransferGateDataItemBean packItemBean = new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE_PACK_HEADER, packDataBean, -1);
        packItemBean.tag = updateData.get(0).createdTime;
        packItemBean.selected = updateData.get(0).showCreatedTime;
        packItemBean.subItems = subList;
        // The header is added before its children, so each pack appears as header, then picture
        // rows, then pictures, videos, documents, apps and others.
        adapter.addItem(packItemBean, false);


        // Batch items come first in the grid, followed by type 1 items.
        allPicItems.addAll(commonItems);
        List<TransferGateDataItemBean> gridItems = buildRows(allPicItems);
        List<TransferGateDataItemBean> listItems = new ArrayList<TransferGateDataItemBean>();

        // expand is true when the group has at least one item outside the grid, and it is copied
        // to every sub-item.
        boolean expand = picItems.size() > 0 || videoItems.size() > 0 || docItems.size() > 0 || appItems.size() > 0 || otherItems.size() > 0;
        listItems.addAll(picItems);
        listItems.addAll(videoItems);
        listItems.addAll(docItems);
        listItems.addAll(appItems);
        listItems.addAll(otherItems);
        for (int i = 0; i < gridItems.size(); i++) {
            TransferGateDataItemBean gridItem = gridItems.get(i);
            // Levels run across the whole pack: with 2 grid rows and 3 list items, the rows get 0
            // and 1 and the list items get 2, 3 and 4.
            gridItem.level = i;
            // type holds the number of grid sources, not a per-item file type.
            gridItem.type = allPicItems.size();
            gridItem.expanded = expand;

        }
        for (int i = 0; i < listItems.size(); i++) {
            TransferGateDataItemBean listItem = listItems.get(i);
            listItem.level = gridItems.size() + i;
            listItem.type = allPicItems.size();
            listItem.expanded = expand;

        }

        // subItems gets the same beans that are added to the adapter below, in the same order.
        packItemBean.subItems.addAll(gridItems);
        packItemBean.subItems.addAll(listItems);

        adapter.addItems(gridItems, false);
        adapter.addItems(picItems, false);
        adapter.addItems(videoItems, false);
        adapter.addItems(docItems, false);
        adapter.addItems(appItems, false);
        adapter.addItems(otherItems, false);

    }

    private boolean parseBatchPics(TransferItemBean item, TransferFile data) {
        // Parsed entries are appended to item.files. The method returns true only when the JSON
        // cannot be parsed, in which case nothing is added.
        String batchPicJsonStr = data.batchPicJsonStr;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(batchPicJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            return true;

        } else {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (jsonObject != null) {
                    // A missing fileType defaults to 7, so only entries with fileType 17 become
                    // BatchTransferFile.
                    TransferFile fileObject = jsonObject.optInt("fileType",
                            7) == 17 ? new BatchTransferFile(
                            jsonObject) : new TransferFile(jsonObject);
                    item.files.add(fileObject);
                }
            }
        }
        return false;
    }

    // Groups the pictures into rows of four
    private List<TransferGateDataItemBean> buildRows(List<TransferItemBean> pics) {
        List<TransferGateDataItemBean> rows = new ArrayList<TransferGateDataItemBean>();
        final int ROW_COUNT = 4;
        if (pics != null && pics.size() > 0) {
            // With 10 pictures, fullPicsSize is 2, emptySize is 2 and totalSize is ceil(2.5) = 3,
            // giving rows of 4, 4 and 2.
            int fullPicsSize = (pics.size() / ROW_COUNT);
            int emptySize = pics.size() % ROW_COUNT;
            int totalSize = (int) Math.ceil(pics.size() * 1.0F / ROW_COUNT);
            List<TransferItemBean> subFiles = new ArrayList<TransferItemBean>();
            for (int i = 0; i < fullPicsSize; i++) {
                subFiles.clear();
                subFiles.add(pics.get(i * ROW_COUNT));
                subFiles.add(pics.get(i * ROW_COUNT + 1));
                subFiles.add(pics.get(i * ROW_COUNT + 2));
                subFiles.add(pics.get(i * ROW_COUNT + 3));
                // Each row also gets the full picture list, a first-row flag, its row index and
                // the total row count.
                ItemListBean listItemBean = new ItemListBean(subFiles, pics, i == 0, i, totalSize);
                TransferGateDataItemBean itemBean = new TransferGateDataItemBean(
                        TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW,
                        listItemBean, i);
                rows.add(itemBean);
            }

            // The remainder row takes the pictures left after the full rows, starting at
            // fullPicsSize * 4.
            if (emptySize > 0) {
                subFiles.clear();
                for (int i = 0; i < emptySize; i++) {
                    subFiles.add(pics.get(fullPicsSize * ROW_COUNT + i));
                }
                // The remainder is the first row only when there are fewer than four pictures in
                // total.
                ItemListBean listItemBean = new ItemListBean(subFiles, pics, fullPicsSize == 0, fullPicsSize, totalSize);
                TransferGateDataItemBean gridItemBean = new TransferGateDataItemBean(
                        TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW,
                        listItemBean, fullPicsSize);
                rows.add(gridItemBean);
            }

        }

        return rows;
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
