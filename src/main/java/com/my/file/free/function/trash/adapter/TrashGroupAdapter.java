/*
 * Binds the results of a cleaning scan into an expandable list of groups, where each group's child
 * rows sit in one flat list of items and sub items. Expanding an item splices its sub items into
 * that list directly after it, and collapsing removes them again. Check boxes pass selection down
 * from a group to its items and from an item to its sub items, and each change reports checked
 * sizes and whether nothing is selected through the shared CleanEventManager. Clicks open detail
 * dialogs that lead to a file viewer, the file browser or the app's settings page. Long presses
 * open an ignore dialog that registers the entry with CleanManager and removes its rows, and most
 * interactions also report a statistics event.
 */
package com.my.file.free.function.trash.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.commomview.ProgressWheel;
import com.my.file.free.function.fileexplorer.FileBrowserActivity;
import com.my.file.free.function.scanframe.bean.common.FileType;
import com.my.file.free.function.scanframe.bean.common.god.BaseBean;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.common.itemcommon.ItemBean;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.SubItemBean;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanNoneCheckedEvent;
import com.my.file.free.function.scanframe.clean.event.CleanProgressDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileOpenHelper;
import com.my.file.free.util.FileTypeResolver;
import com.my.file.free.util.MediaPathUtil;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.file.FileNameUtils;
import com.my.file.free.util.file.FileSizeFormatter;
import com.my.file.free.util.imageloader.ImageLoader2;
import com.my.file.free.util.imageloader.ImageLoader3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AppCacheItem;
import unnamed.AppCacheSubItem;
import unnamed.CacheItem;
import unnamed.CleanAdBean;
import unnamed.CleanCacheItem;
import unnamed.CleanEventManager;
import unnamed.CleanGroup;
import unnamed.CleanItem;
import unnamed.CleanManager;
import unnamed.ExpandableGroupAdapter2;
import unnamed.ItemDetailDialog;
import unnamed.ResidueBean;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.SubItemDetailDialog;
import unnamed.TrashIgnoreDialog;

public class TrashGroupAdapter extends ExpandableGroupAdapter2<CleanGroup> {

    /**
     * Maps a cache item's result level to the string resource used for its detail text.
     * SparseIntArray returns 0 for a level that is not in the map, and showDetailDialog then falls
     * back to the text for level 0.
     */
    private SparseIntArray resultTextMap = new SparseIntArray() {
        {
            put(0, R.string.clean_subitem_detail_result_0);
            put(1, R.string.clean_subitem_detail_result_1);
            put(2, R.string.clean_subitem_detail_result_2);
            put(10, R.string.clean_subitem_detail_result_10);
        }
    };

    // dialogs
    private ItemDetailDialog cacheDialog;
    /**
     * cacheDialog serves both the item delete dialog and the app cache sub item dialog, so every
     * use overwrites its texts and listener. detailDialog is used only for CacheItem sub items.
     */
    private SubItemDetailDialog detailDialog;
    // ignore dialog
    private TrashIgnoreDialog confirmDialog;

    /**
     * Every selection change and progress-done event goes through this manager: checked sizes, the
     * none-selected flag and the clean state.
     */
    private CleanEventManager cleanEventManager;
    /**
     * Expanded flag of each group, indexed by group position. bindGroupView sets it in place when
     * the position already exists and appends it otherwise, and the same bind reads it to choose
     * the divider's visibility.
     */
    private List<Boolean> checkStates = new ArrayList<>();
    /**
     * Package of the app whose settings page was last opened from the app cache dialog. It is set
     * just before that page is started with request code 898.
     */
    private String packageName = "";
    /**
     * The Activity is kept because the superclass receives only the application context, and
     * startActivityForResult needs an Activity.
     */
    private Activity activity;
    /**
     *  whether check box clicks change the selection
     */
    private boolean cascadeSelect = true;

    /**
     * The dialogs are built here, once per adapter. CleanProgressDoneEvent.cleanAllDone() runs
     * before any group view is bound, so it takes effect before the progress callbacks below check
     * the done flags.
     */
    public TrashGroupAdapter(List<CleanGroup> maps, Activity activity) {
        super(maps, activity.getApplicationContext());
        this.activity = activity;
        this.cleanEventManager = CleanEventManager.getInstance();
        initDialogs(activity);
        CleanProgressDoneEvent.cleanAllDone();
    }

    /**
     * All three dialogs are built on the Activity instead of the application context, because a
     * dialog window needs an activity's window token.
     */
    private void initDialogs(Activity activity) {
        cacheDialog = new ItemDetailDialog(activity, true);
        detailDialog = new SubItemDetailDialog(activity, true);
        confirmDialog = new TrashIgnoreDialog(activity, true);
    }

    /**
     * Group rows use their own layout, and the holder is stored under that layout's id as the tag
     * key. A recycled view from another row type therefore yields a null holder and is inflated
     * anew.
     */
    @Override
    public View bindGroupView(int position, boolean isExpanded, View v,
                              ViewGroup parent) {

        // remember whether this group is expanded
        if (position >= checkStates.size()) {
            // The expanded state is recorded before anything else so that the divider check at the
            // end of this method can read it for this position.
            checkStates.add(isExpanded);
        } else {
            checkStates.set(position, isExpanded);
        }
        ViewHolder holder = null;
        if (v != null) {
            holder = (ViewHolder) v.getTag(R.layout.item_clean_trash_group);
        }
        if (holder == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_clean_trash_group, parent, false);
            holder.nameText = (TextView) v.findViewById(R.id.item_group_name);
            holder.progressWheel = (ProgressWheel) v.findViewById(R.id.item_group_pb);
            holder.selectBox = (GroupSelectBox) v.findViewById(R.id.item_group_iv_select);
            holder.sizeText = (TextView) v.findViewById(R.id.item_group_size);
            holder.selectBox.setImageSource(R.drawable.choose_none, R.drawable.choose_part, R.drawable.choose_all);
            holder.divider = v.findViewById(R.id.v_group_divider_line);
            v.setTag(R.layout.item_clean_trash_group, holder);
        }
        final CleanGroup cleanGroup = getItem(position);
        holder.nameText.setText(cleanGroup.getTitle());
        String sizeStr = FileSizeFormatter2.formatSize(cleanGroup.getFileSize());
        holder.sizeText.setText(sizeStr);
        // The listener is attached again on every bind so that it captures the group now shown,
        // not one from an earlier bind of a recycled view.
        holder.selectBox.setState(cleanGroup.getSelectState());

        // group check
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSortSelect();
                onGroupCheck(cleanGroup);
            }
        });

        // progress bar display check
        if (cleanGroup.isDone()) {
            // A finished group shows a full wheel. Reaching 1f is the condition the progress
            // callback below waits for before it posts the done event.
            holder.progressWheel.setProgress(1f);
            holder.progressWheel.setSpinSpeed(1.5f);
        }

        // if clean group is open, then hide progressWheel and show select box
        if (cleanGroup.isOpen()) {
            holder.progressWheel.stopSpinning();
            holder.progressWheel.setVisibility(View.GONE);
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ScreenUtils.getColor(R.color.black_40));
        }

        /**
         * when the progress bar completes, post the group's done event
         */
        holder.progressWheel.setCallback(new ProgressWheel.OnProgressListener() {
            @Override
            public void onProgress(float v) {
                if (v == 1f) {
                    GroupType groupType = cleanGroup.getGroupType();
                    // Apk and BigFile groups post no done event
                    if (groupType != GroupType.APK && groupType != GroupType.BIG_FILE) {
                        CleanProgressDoneEvent progressDoneEvent = CleanProgressDoneEvent.getEvent(groupType);
                        if (!progressDoneEvent.isDone()) {
                            progressDoneEvent.setDone(true);
                            cleanEventManager.postProgressDone(progressDoneEvent);
                        }
                    }
                }
            }
        });

        /**
         * check if have divider line or not
         */
        if (position >= 0 && position < checkStates.size()) {
            holder.divider.setVisibility(checkStates.get(position) ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     *  this method will control group select view :
     *      select , un select
     */
    private void onGroupCheck(CleanGroup cleanGroup) {

        // Entry point from the group select box. When cascadeSelect is false, the click changes
        // nothing.
        if (this.cascadeSelect) {
            applyGroupSelection(cleanGroup);
        }
    }

    /**
     *   apply select effect
     */
    private void applyGroupSelection(CleanGroup cleanGroup) {

        // Toggles the group's own state first, then copies it to every ItemBean row. Each sub item
        // is checked only when the group ended up all selected. Sub item rows that sit in the flat
        // list are skipped by isItem, but they are still updated through their parent, because
        // expansion inserts those same objects. The checked size for the group type is set, not
        // added: a 300 MB group that becomes all selected reports 300 MB, and one that becomes
        // anything else reports 0.
        cleanGroup.toggleSelectState(cleanGroup.getSelectState());

        List<BaseBean> groups = cleanGroup.getItems();

        for (BaseBean group : groups) {
            if (group.isItem()) {
                ItemBean cleanItem = (ItemBean) group;
                cleanItem.setSelectState(cleanGroup.getSelectState());
                List<SubItemBean> subItems = cleanItem.getSubItems();
                for (SubItemBean subItem : subItems) {
                    subItem.setChecked(cleanGroup.isAllSelected());
                }
            }
        }
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged, so listeners learn that nothing is selected only once
        // the new states are in the list.
        updateNoneSelected();
        long fileSize = 0;
        if (cleanGroup.isAllSelected()) {
            fileSize = cleanGroup.getFileSize();
        }
        cleanEventManager.setCheckedFileSize(CleanCheckedFileSizeEvent.get(cleanGroup.getGroupType()), fileSize);
    }

    /**
     *  post whether no group is selected
     */
    private void updateNoneSelected() {
        // The flag ends true only if every group is NONE_SELECTED, and the loop stops at the first
        // group that is not. For example, states [NONE, PART] break at index 1 and post NOT_NOTE.
        // With no groups at all the flag stays true and NONE is posted.
        boolean flag = true;
        for (int i = 0; i < getGroupCount(); i++) {
            CleanGroup g = getItem(i);
            flag = g.getSelectState().equals(GroupSelectBox.SelectState.NONE_SELECTED);
            if (!flag) {
                break;
            }
        }
        cleanEventManager.postNoneChecked(flag ? CleanNoneCheckedEvent.NONE : CleanNoneCheckedEvent.NOT_NOTE);
    }

    @Override
    public View bindChildView(int groupPosition, int childPosition,
                              boolean isLastChild, View v, ViewGroup parent) {

        final CleanGroup cleanGroup = getItem(groupPosition);

        // Children come from the group's flat list and are either whole items or inserted sub
        // items. Any other bean type returns the passed-in view unchanged.
        final BaseBean dc = (BaseBean) getChild(
                groupPosition, childPosition);

        switch (dc.getBeanType()) {
            case ITEM:
                v = getItemView(v, parent, cleanGroup,
                        (ItemBean) dc);
                break;
            case SUB_ITEM:
                v = getSubItemView(v, parent, cleanGroup, findParentItem(cleanGroup,
                        (SubItemBean) dc),
                        (SubItemBean) dc);
                break;

            default:
                break;
        }

        return v;
    }

    /**
     *   find this subItem's parent
     */
    private ItemBean findParentItem(CleanGroup cleanGroup,
                                    SubItemBean subItem) {
        // The parent is the first ItemBean in the flat list whose key equals the sub item's key,
        // and null if there is none. Both showDetailDialog and the long-press check accept a null
        // parent.
        ItemBean parent = null;
        List<BaseBean> items = cleanGroup.getItems();
        for (BaseBean bean : items) {
            if (bean.getKey().equals(subItem.getKey())) {
                if (bean.isItem()) {
                    parent = (ItemBean) bean;
                    break;
                }
            }
        }
        return parent;
    }


    private View getItemView(View v, ViewGroup parent,
                             final CleanGroup cleanGroup,
                             final ItemBean item) {
        // Item rows use their own holder, keyed by their layout id in the same way as group rows.
        ViewHolder holder = null;
        if (v != null) {
            holder = (ViewHolder) v.getTag(R.layout.item_clean_trash_child);
        }
        if (holder == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_clean_trash_child, parent, false);
            holder.itemRoot = v.findViewById(R.id.item_child_item);
            holder.icon = (ImageView) v.findViewById(R.id.item_child_iv);
            holder.indicator = (ImageView) v.findViewById(R.id.item_child_indivator);
            holder.nameText = (TextView) v.findViewById(R.id.item_child_name);
            holder.selectBox = (GroupSelectBox) v.findViewById(R.id.item_child_select_button);
            holder.selectBox.setImageSource(R.drawable.choose_none, R.drawable.choose_part_un, R.drawable.choose_all);
            holder.sizeText = (TextView) v.findViewById(R.id.item_child_size);
            v.setTag(R.layout.item_clean_trash_child, holder);
        }
        holder.nameText.setText(getDisplayName(item));
        // The formatted size is computed at bind time and captured by the click listeners, which
        // use it for the delete dialog's size line. The row text itself uses FileSizeFormatter2.
        final FileSizeFormatter.FormattedSize sizeInfo = FileSizeFormatter.format(item.getSize());
        String sizeStr = FileSizeFormatter2.formatSize(item.getSize());
        holder.sizeText.setText(sizeStr);
        holder.selectBox.setState(item.getSelectState());
        // SYS_CACHE items have no select box, so they can only be selected through their group.
        holder.selectBox.setVisibility(cleanGroup.getGroupType().equals(GroupType.SYS_CACHE) ? View.GONE : View.VISIBLE);
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSelect();
                onItemCheck(cleanGroup, item);
            }
        });
        // The indicator is reset to GONE first so a recycled view does not keep it. It is then
        // shown only for cache items that are collapsed.
        holder.indicator.setVisibility(View.GONE);
        if (item instanceof CleanCacheItem || item instanceof AppCacheItem) {
            holder.indicator.setVisibility(item.isExpanded() ? View.GONE : View.VISIBLE);
        }

        // icon by item type
        switch (item.getGroupType()) {
            case APP_CACHE:
                // Where an icon is loaded through ImageLoader2, ImageLoader3 is cleared first.
                // Where a resource is set in this case and in the default case, the pending
                // ImageLoader2 load is also cancelled, so a late load cannot overwrite the icon of
                // a reused view.
                if (item instanceof AppCacheItem) {
                    ImageLoader3.with(context).clear(holder.icon);
                    ImageLoader2.getInstance().load(item.getPath(), holder.icon);
                } else {
                    ImageLoader2.getInstance().cancel(holder.icon);
                    ImageLoader3.with(context).clear(holder.icon);
                    holder.icon.setImageResource(R.drawable.sys_cache);
                }
                break;

            case RESIDUE:
                holder.icon.setImageResource(R.drawable.child_residue);
                break;

            case AD:
                holder.icon.setImageResource(R.drawable.child_ad);
                break;

            case TEMP:
                holder.icon.setImageResource(R.drawable.child_temp);
                break;

            case APK:
                ImageLoader3.with(context).clear(holder.icon);
                ImageLoader2.getInstance().load(item.getPath(), holder.icon);
                break;

            case MEMORY:
                ImageLoader3.with(context).clear(holder.icon);
                ImageLoader2.getInstance().load(item.getPath(), holder.icon);
                break;

            case BIG_FILE:
                holder.icon.setImageResource(R.drawable.child_bf);
                break;
            default:
                ImageLoader2.getInstance().cancel(holder.icon);
                ImageLoader3.with(context).clear(holder.icon);
                holder.icon.setImageResource(item.getGroupType()
                        .getChildIconId());
                break;

        }

        // This is the group's own list, so adding or removing rows here changes what the adapter
        // shows after notifyDataSetChanged.
        final List<BaseBean> items = cleanGroup.getItems();
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the click
                if (item.getGroupType().equals(GroupType.APP_CACHE)) {
                    trackCache();
                } else if (item.getGroupType().equals(GroupType.RESIDUE)) {
                    trackResidue();
                } else if (item.getGroupType().equals(GroupType.SYS_CACHE)) {
                    trackCache();
                } else if (item.getGroupType().equals(GroupType.TEMP)) {
                    trackSys();
                } else if (item.getGroupType().equals(GroupType.APK)) {
                    trackObsolete();
                } else if (item.getGroupType().equals(GroupType.BIG_FILE)) {
                    trackBigFile();
                } else if (item.getGroupType().equals(GroupType.AD)) {
                    trackAd();
                }

                // An item without sub items opens the delete dialog. Otherwise its sub items are
                // spliced into the flat list: with items [A, B] and A's sub items [a1, a2] at
                // index 0, expanding gives [A, a1, a2, B], and collapsing removes those objects
                // with removeAll.
                if (item.getSubItems().isEmpty()) {
                    showDeleteDialog(item, sizeInfo);
                } else {
                    ArrayList<SubItemBean> subItems = item.getSubItems();
                    int index = items.indexOf(item);
                    if (item.isExpanded()) {
                        items.removeAll(subItems);
                    } else {
                        for (int i = 0; i < subItems.size(); i++) {
                            items.add(index + 1 + i, subItems.get(i));
                        }

                    }
                    // The flag is flipped only after the list has been edited. It must match
                    // whether the sub items are in the list, because the ignore handlers use
                    // isExpanded to decide what to remove.
                    item.setExpanded(item.isExpanded() ? false : true);
                    notifyDataSetChanged();
                }
            }
        });

        // Returns true in every case to consume the long press, so a click is not delivered as
        // well. APP_CACHE (only for an AppCacheItem), RESIDUE and AD open the ignore dialog, and
        // the other listed types open the delete dialog.
        holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (cleanGroup.getGroupType()) {
                    case APP_CACHE:
                        // report the click
                        trackCache();
                        // only app cache items can be ignored here
                        if ((item instanceof AppCacheItem)) {
                            confirmDialog.setName(item.getName());
                            confirmDialog.setIconUrl(item.getPath());
                            confirmDialog.show();
                            // The listener is set after show and runs only when the user answers.
                            // A "yes" registers the ignore and then edits the flat list.
                            confirmDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(boolean yes) {
                                    if (yes) {
                                        AppCacheItem i = (AppCacheItem) item;
                                        CleanManager.getInstance(context).addIgnoreApp(i);

                                        // Sub item rows exist in the list only while the item is
                                        // expanded, so they are removed before the item itself. An
                                        // ignored item that held any selection clears the whole
                                        // group's selection, and a group left with no rows is
                                        // removed from the adapter.
                                        if (i.isExpanded()) {
                                            items.removeAll(i.getSubItems());
                                        }
                                        items.remove(item);
                                        if (!i.isNoneSelected()) {
                                            cleanGroup.deselectAll();
                                            updateNoneSelected();
                                        }
                                        if (items.isEmpty()) {
                                            removeItem(cleanGroup);
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        break;
                    case RESIDUE:
                        trackResidue();
                        confirmDialog.setIconResource(GroupType.RESIDUE.getChildIconId());
                        confirmDialog.setName(item.getName());
                        confirmDialog.show();
                        confirmDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(boolean yes) {
                                if (yes) {
                                    // Items in a RESIDUE group are cast to ResidueBean, the same
                                    // cast getDisplayName uses. After the ignore they follow the
                                    // same removal steps as app cache items, without a sub item
                                    // step.
                                    ResidueBean residueBean = (ResidueBean) item;
                                    CleanManager.getInstance(context).addCacheItem(residueBean);
                                    items.remove(item);
                                    if (!residueBean.isNoneSelected()) {
                                        cleanGroup.deselectAll();
                                        updateNoneSelected();
                                    }
                                    if (items.isEmpty()) {
                                        removeItem(cleanGroup);
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        break;

                    case AD:
                        trackAd();
                        confirmDialog.setName(item.getName());
                        confirmDialog.setIconResource(GroupType.AD.getChildIconId());
                        confirmDialog.show();
                        confirmDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(boolean yes) {
                                if (yes) {
                                    // Items in an AD group are cast to CleanAdBean and handled the
                                    // same way as residue items.
                                    CleanAdBean i = (CleanAdBean) item;
                                    CleanManager.getInstance(context).addIgnoreAd(i);
                                    items.remove(item);
                                    if (!i.isNoneSelected()) {
                                        cleanGroup.deselectAll();
                                        updateNoneSelected();
                                    }
                                    if (items.isEmpty()) {
                                        removeItem(cleanGroup);
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        break;

                    // For these types a long press behaves like a click on an item without sub
                    // items: it opens the delete dialog.
                    case TEMP:
                        showDeleteDialog(item, sizeInfo);
                        break;

                    case APK:
                        showDeleteDialog(item, sizeInfo);
                        break;

                    case MEMORY:
                        showDeleteDialog(item, sizeInfo);
                        break;

                    case BIG_FILE:
                        showDeleteDialog(item, sizeInfo);
                        break;

                    case SYS_CACHE:
                        showDeleteDialog(item, sizeInfo);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        return v;
    }

    /**
     *  apply select effect to common item
     */
    private void onItemCheck(final CleanGroup cleanGroup, final ItemBean item) {

        // Entry point from an item's select box. Like the group path, it does nothing when
        // cascadeSelect is false.
        if (this.cascadeSelect) {
            applyItemSelection(cleanGroup, item);
        }
    }

    /**
     *   apply an item's selection to its sub items
     */
    private void applyItemSelection(CleanGroup cleanGroup, ItemBean item) {
        // Toggles the item, then checks each sub item only if the item ended up all selected. The
        // group's size is adjusted by a signed delta instead of being reset: a 50 MB item that
        // turns all selected adds 50 MB, and one that turns anything else subtracts 50 MB.
        // cleanGroup.deselectAll() is called on the group between these steps.
        item.toggleSelectState(item.getSelectState());
        List<SubItemBean> subItems = item.getSubItems();
        for (SubItemBean subItem : subItems) {
            subItem.setChecked(item.isAllSelected());
        }
        cleanGroup.deselectAll();
        CleanCheckedFileSizeEvent event = CleanCheckedFileSizeEvent.get(cleanGroup.getGroupType());
        long currentSize = item.isAllSelected() ? item.getSize() : -item.getSize();
        cleanEventManager.addCheckedFileSize(event, currentSize);
        notifyDataSetChanged();
        updateNoneSelected();

    }

    /**
     * get item display name
     */
    private String getDisplayName(ItemBean item) {
        // RESIDUE items are cast to ResidueBean and show their app name; every other item shows
        // its own name.
        return item.getGroupType().equals(GroupType.RESIDUE) ? ((ResidueBean) item).getAppName() : item.getName();
    }

    /**
     *  bind a sub item view
     */
    private View getSubItemView(View v, ViewGroup parent,
                                final CleanGroup cleanGroup,
                                final ItemBean parentItem,
                                final SubItemBean subItem) {

        // Sub item rows use a third layout and holder, keyed by that layout's id.
        ViewHolder holder = null;
        if (v != null) {
            holder = (ViewHolder) v.getTag(R.layout.item_clean_trash_child_child);
        }
        if (holder == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_clean_trash_child_child, parent, false);
            holder.itemRoot = v.findViewById(R.id.item_child_child_root);
            holder.icon = (ImageView) v.findViewById(R.id.item_child_child_iv);
            holder.nameText = (TextView) v.findViewById(R.id.item_child_child_name);
            holder.checkBox = (ItemCheckBox) v.findViewById(R.id.item_child_child_select_button);
            holder.checkBox.setImageRes(R.drawable.choose_none, R.drawable.choose_all);
            holder.sizeText = (TextView) v.findViewById(R.id.item_child_child_size);
            v.setTag(R.layout.item_clean_trash_child_child, holder);
        }

        final List<BaseBean> items = cleanGroup.getItems();

        holder.checkBox.setImageRes(R.drawable.choose_none, R.drawable.choose_all);
        // The check box is driven only by the sub item's checked flag. A click flips that flag and
        // rebinds the row.
        holder.checkBox.setChecked(subItem.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubItemSelection(cleanGroup, subItem);
            }
        });

        /**
         * app cache sub items show the app icon and no check box
         */
        if (subItem.isAppCache()) {
            // App cache sub items hide their check box with INVISIBLE, which keeps its space in
            // the layout. Their icon is loaded by package name, so they can only be selected
            // through their parent.
            holder.checkBox.setVisibility(View.INVISIBLE);
            AppCacheSubItem item = (AppCacheSubItem) subItem;
            ImageLoader3.with(context).clear(holder.icon);
            ImageLoader2.getInstance().load(item.getPackageName(), holder.icon);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().cancel(holder.icon);
            ImageLoader3.with(context).clear(holder.icon);
            holder.icon
                    .setImageResource(R.drawable.subitem_cache);
        }

        holder.nameText.setText(subItem.getName());

        FileSizeFormatter.format(subItem.getSize());
        String sizeStr = FileSizeFormatter2.formatSize(subItem.getSize());
        holder.sizeText.setText(sizeStr);

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // report the click
                trackCache();

                // A CacheItem opens the detail dialog together with its parent item, and an
                // AppCacheSubItem opens the dialog that leads to the app's settings. Other sub
                // item types do nothing on click.
                if (subItem instanceof CacheItem) {
                    showDetailDialog(parentItem, (CacheItem) subItem);
                } else if (subItem instanceof AppCacheSubItem) {
                    showAppCacheDialog((AppCacheSubItem) subItem);
                }
            }
        });
        holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a CacheItem under an AppCacheItem parent can be ignored. Other sub items
                // still consume the long press but show nothing.
                if (parentItem instanceof AppCacheItem
                        && subItem instanceof CacheItem) {
                    confirmDialog.setIconUrl(parentItem.getPath());
                    confirmDialog.setName(subItem.getName());
                    confirmDialog.show();
                    confirmDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean yes) {
                            if (yes) {
                                AppCacheItem appCacheItem = (AppCacheItem) parentItem;
                                CacheItem cacheItem = (CacheItem) subItem;
                                CleanManager.getInstance(context).addIgnoreCache(appCacheItem, cacheItem);

                                // The sub item row is in the flat list only while its parent is
                                // expanded. The parent row is dropped when its sub item list is
                                // empty at this point, and the group is removed when no rows
                                // remain; otherwise the group's selectAll is called.
                                if (appCacheItem.isExpanded()) {
                                    items.remove(cacheItem);
                                }
                                if (appCacheItem.getSubItems().isEmpty()) {
                                    items.remove(appCacheItem);
                                }
                                if (items.isEmpty()) {
                                    removeItem(cleanGroup);
                                } else {
                                    cleanGroup.selectAll();
                                }
                                updateNoneSelected();
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                return true;
            }
        });
        return v;
    }

    /**
     *   toggle a sub item's check state
     */
    private void toggleSubItemSelection(CleanGroup cleanGroup,
                                        SubItemBean subItem) {
        // Flips the sub item, calls the group's selectAll, then applies a signed size delta. For
        // example, checking a 2 MB sub item adds 2 MB and unchecking it subtracts 2 MB.
        if (this.cascadeSelect) {
            subItem.setChecked(!subItem.isChecked());
            cleanGroup.selectAll();
            CleanCheckedFileSizeEvent event = CleanCheckedFileSizeEvent.get(cleanGroup.getGroupType());
            long currentSize = subItem.isChecked() ? subItem.getSize()
                    : -subItem.getSize();
            cleanEventManager.addCheckedFileSize(event, currentSize);
            notifyDataSetChanged();
            updateNoneSelected();

        }
    }


    /**
     *   if click file , will show this dialog
     */
    private void showDeleteDialog(final ItemBean item,
                                  FileSizeFormatter.FormattedSize sizeInfo) {
        // No dialog opens while the clean state is DELETE_ING.
        if (cleanEventManager.getState().equals(CleanStateEvent.DELETE_ING)) {
            // no dialog while files are being deleted
        } else {
            // Builds the displayed path by removing every storage root and then, except for
            // RESIDUE and AD items, the item's name. For example, root "/storage/emulated/0", path
            // "/storage/emulated/0/Download/x.apk" and name "x.apk" give "/Download/".
            String path = item.getPath();
            for (String pathS : MediaPathUtil.getStorageRoots(context)) {
                path = path.replace(pathS, "");
            }
            cacheDialog.setTitleText(getDisplayName(item));
            cacheDialog.setFirstMessage(context.getResources().getString(R.string.size) + " : "
                    + sizeInfo.getText());

            if (item.getGroupType() == GroupType.RESIDUE
                    || item.getGroupType() == GroupType.AD) {
                // RESIDUE and AD items are cast to CleanItem to show their folder and file counts.
                // Other types clear the second line instead.
                CleanItem cleanItem = (CleanItem) item;
                cacheDialog.setSecondMessage(context.getResources().getString(R.string.clean_dialog_message_contain) + " : "
                        + cleanItem.getFolderCount() + " " + context.getResources().getString(R.string.clean_dialog_message_folder) + " , "
                        + cleanItem.getFileCount() + " " + context.getResources().getString(R.string.clean_dialog_message_file)
                );

            } else {
                cacheDialog.setSecondMessage(null);

                path = path.replace(item.getName(), "");
            }
            // SYS_CACHE items show no path line.
            if (item.getGroupType() == GroupType.SYS_CACHE) {
                cacheDialog.setThirdMessage(null);
            } else {
                cacheDialog.setThirdMessage(context.getResources().getString(R.string.clean_dialog_message_path) + " : "
                        + path);
            }
            cacheDialog.show();

            // The button label depends on what the path is. A path that is not an existing regular
            // file gets the app cache label for SYS_CACHE and the folder label otherwise. A
            // regular file gets a label by its resolved FileType.
            File toOpen = new File(item.getPath());
            final boolean isFile = toOpen.exists() && toOpen.isFile();
            final FileType type = FileTypeResolver.getFileType(item.getPath());
            if (!isFile) {
                if (item.getGroupType() == GroupType.SYS_CACHE) {
                    cacheDialog.setViewButtonText(R.string.clean_dialog_app_cache_yes_btn);
                } else {
                    cacheDialog.setViewButtonText(R.string.clean_dialog_folder_yes_btn);
                }

            } else {
                switch (type) {
                    case DOCUMENT:
                    case APK:
                    case IMAGE:
                    case COMPRESSION:
                        cacheDialog.setViewButtonText(R.string.clean_dialog_file_yes_btn);
                        break;

                    case MUSIC:
                    case VIDEO:
                        cacheDialog.setViewButtonText(R.string.clean_dialog_media_yes_btn);
                        break;

                    default:
                        cacheDialog.setViewButtonText(R.string.clean_dialog_folder_yes_btn);
                        break;
                }
            }
            cacheDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean yes) {
                    if (yes) {
                        // A regular file of a known type is opened by FileOpenHelper, falling back
                        // to the file browser when that returns false. A file of type OTHER goes
                        // straight to the browser. Anything else opens the browser on all of the
                        // item's paths.
                        if (isFile && !type.equals(FileType.OTHER)) {
                            if (!FileOpenHelper.openFile(context, type, item.getPath())) {
                                FileBrowserActivity.startWithFile(context, item.getName(), item.getPath());
                            }
                        } else if (isFile) {
                            FileBrowserActivity.startWithFile(context, item.getName(), item.getPath());
                        } else {
                            HashSet<String> set = item.getPaths();
                            String[] strings = set.toArray(new String[set.size()]);
                            FileBrowserActivity.startWithPaths(context, item.getName(), strings);
                        }
                    }
                }
            });
        }
    }

    /**
     *  if click sub  item , will show this dialog
     */
    private void showDetailDialog(final ItemBean parentItem,
                                  final CacheItem cacheItem) {
        // An empty description is replaced by a template built from the item's name and its
        // parent's name (empty when there is no parent). It is passed through Html.fromHtml and
        // back to a plain string, then a comma is appended before it is inserted into the result
        // text.
        detailDialog.setTitleText(cacheItem.getName());
        String desc = cacheItem.getDescription();
        if (TextUtils.isEmpty(desc)) {
            String desc2 = parentItem != null ? parentItem.getName() : "";
            CharSequence sc = Html.fromHtml(String.format(context.getString(R.string.clean_subitem_detail_connect), cacheItem.getName(), desc2));
            desc = sc.toString();
        }

        // Maps the result level to its text. For example, level 5 reads 0 from the map and falls
        // back to level 0's text. Level 10 has its own text, while level 11 falls back to level
        // 0's text but still gets the warning prefix, because the check below is ">= 10".
        int resultRes = resultTextMap.get(cacheItem.getResultLevel());
        if (resultRes == 0) {
            resultRes = resultTextMap.get(0);
        }
        desc += context.getString(R.string.common_comma);
        Spanned span;
        //add warn message
        if (cacheItem.getResultLevel() >= 10) {
            desc = String.format(context.getString(R.string.clean_subitem_detail_warn_desc_pre), desc);
            span = Html.fromHtml(String.format(context.getString(resultRes), desc));
        } else {
            span = Html.fromHtml(String.format(context.getString(resultRes), desc));
        }
        detailDialog.setFirstMessage(span);
        detailDialog.setSecondMessage(context.getResources().getString(R.string.size) + " : "
                + FileSizeFormatter.format(
                cacheItem.getSize()).getText());
        StringBuilder sb = new StringBuilder();
        int fileCount = cacheItem.getFileCount();
        int folderCount = cacheItem.getFolderCount();
        sb.append(context.getResources().getString(R.string.clean_dialog_message_contain)).append(" : ")
                .append(folderCount).append(" ").append(context.getResources().getString(R.string.clean_dialog_message_folder)).append(" , ")
                .append(fileCount).append(" ").append(context.getResources().getString(R.string.clean_dialog_message_file));

        detailDialog.setThirdMessage(sb.toString());
        // A sub item counts as a single file only with exactly one file and no folders. In that
        // case the browser opens the file; otherwise it opens the directory that contains the
        // item's path.
        final boolean isFile = fileCount == 1 && folderCount == 0;
        detailDialog.setViewButtonText(isFile ? R.string.clean_dialog_file_yes_btn
                : R.string.clean_dialog_folder_yes_btn);
        detailDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean yes) {
                if (yes) {
                    if (isFile) {
                        FileBrowserActivity.startWithFile(context, cacheItem.getTitle(context),
                                cacheItem.getPath());
                    } else {
                        FileBrowserActivity.startWithPaths(context, cacheItem.getTitle(context),
                                new String[]{FileNameUtils.getDirPath(cacheItem.getPath())});
                    }
                }
            }
        });
        // Texts and the listener are always refreshed, but show is called only when the dialog is
        // not already open, so a repeated tap does not stack another show.
        if (!detailDialog.isShowing()) {
            detailDialog.show();
        }
    }

    /**
     * jump to app detail setting page
     */
    private void showAppCacheDialog(final AppCacheSubItem subItem) {
        // Reuses cacheDialog, so the second and third lines are cleared here; otherwise they would
        // keep text from the last delete dialog.
        cacheDialog.setTitleText(subItem.getName());
        cacheDialog.setFirstMessage(context.getResources().getString(R.string.size) + " : "
                + FileSizeFormatter.format(subItem.getSize()).getText());
        cacheDialog.setSecondMessage(null);
        cacheDialog.setThirdMessage(null);
        cacheDialog.setViewButtonText(R.string.clean_dialog_app_cache_yes_btn);
        cacheDialog.setListener(new TrashIgnoreDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean yes) {
                if (yes) {
                    // The app's details page is opened with a "package" URI. Request code 898
                    // sends its result to the Activity, not to this adapter.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    packageName = subItem.getPackageName();
                    intent.setData(Uri.fromParts("package", packageName, null));
                    activity.startActivityForResult(intent, 898);
                }
            }
        });
        if (!cacheDialog.isShowing()) {
            cacheDialog.show();
        }
    }

    @Override
    public void onGroupCollapsed(int i) {
        // The superclass runs first, then the collapse is reported as a statistics event.
        super.onGroupCollapsed(i);
        trackSort();
    }

    /**
     * Each track method builds one StatisticsBean with a fixed operation id and reports it at
     * once. This one is used for group collapse.
     */
    private void trackSort() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_sort";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on a group's select box, before the selection logic runs.
     */
    private void trackSortSelect() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_sortselect";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on an item's select box.
     */
    private void trackSelect() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_select";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on APP_CACHE and SYS_CACHE items, for long presses on APP_CACHE items
     * and for clicks on any sub item.
     */
    private void trackCache() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_cache";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks and long presses on RESIDUE items.
     */
    private void trackResidue() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_res";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks and long presses on AD items.
     */
    private void trackAd() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_ad";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on TEMP items.
     */
    private void trackSys() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_sys";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on APK items.
     */
    private void trackObsolete() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_obso";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * Reported for clicks on BIG_FILE items.
     */
    private void trackBigFile() {
        StatisticsBean trashBean = StatisticsBean.create();
        trashBean.operateId = "c000_clean_Big";
        StatisticsReporter.reportStatistics(trashBean);
    }

    /**
     * One holder class serves all three row layouts, and each layout fills only the fields it
     * uses. Because the holder is stored under its layout's id, a holder is only ever read for the
     * layout that created it, so the fields it leaves unset are never read.
     */
    private class ViewHolder {
        private View itemRoot, divider;
        private ImageView icon;
        private GroupSelectBox selectBox;
        private ItemCheckBox checkBox;
        private TextView nameText, sizeText;
        private ProgressWheel progressWheel;
        private ImageView indicator;
    }

}
