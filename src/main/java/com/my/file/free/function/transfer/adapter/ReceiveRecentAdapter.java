/*
 * Backs a ListView of received-file groups, one row per ReceiveRecentGroupBean. updateGroups
 * copies in a new list and refreshes. getView recycles rows through a tagged holder and shows a
 * time label and a folder title. It then splits the group's children into a leading run of
 * document-like files, shown in up to three text rows, and the remainder, shown as up to three
 * image or video thumbnails. Documents and videos open through openPath, which picks an archive
 * dialog, an APK dialog or a system viewer. Images open RecentImageActivity with the group's
 * picture list, and the title opens BrowserActivity.
 */
package com.my.file.free.function.transfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.my.file.free.R;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.bean.ReceiveRecentGroupBean;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.MainActivity;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArchiveChecker;

public class ReceiveRecentAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter's own list. updateGroups copies into it, so later changes to the caller's list
     * are not seen until the next update.
     */
    private List<ReceiveRecentGroupBean> groups = new ArrayList<>();

    public ReceiveRecentAdapter(Context context) {
        this.context = context;
    }

    public void updateGroups(List<ReceiveRecentGroupBean> groups) {
        // A null argument is ignored and keeps the current rows. An empty list clears them.
        if (groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public ReceiveRecentGroupBean getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentViewHolder holder;
        if (convertView == null) {
            holder = new RecentViewHolder();
            // Inflating with a null root means the row's layout parameters come from the ListView,
            // not from the XML root.
            convertView = View.inflate(parent.getContext(), R.layout.recevice_item, null);
            holder.rippleCheck = (CardView) convertView.findViewById(R.id.ripple_check);
            holder.itemRecentTitle = (TextView) convertView.findViewById(R.id.item_recent_title);
            holder.groupTime = (TextView) convertView.findViewById(R.id.group_time);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            holder.groupBluePoint = convertView.findViewById(R.id.group_blue_point);
            holder.documentGroup1 = convertView.findViewById(R.id.document_group1);
            holder.document1Icon = (ImageView) convertView.findViewById(R.id.document1_icon);
            holder.document1Name = (TextView) convertView.findViewById(R.id.document1_name);
            holder.document1Size = (TextView) convertView.findViewById(R.id.document1_size);
            holder.documentGroup2 = convertView.findViewById(R.id.document_group2);
            holder.document2Icon = (ImageView) convertView.findViewById(R.id.document2_icon);
            holder.document2Name = (TextView) convertView.findViewById(R.id.document2_name);
            holder.document2Size = (TextView) convertView.findViewById(R.id.document2_size);
            holder.documentGroup3 = convertView.findViewById(R.id.document_group3);
            holder.document3Icon = (ImageView) convertView.findViewById(R.id.document3_icon);
            holder.document3Name = (TextView) convertView.findViewById(R.id.document3_name);
            holder.document3Size = (TextView) convertView.findViewById(R.id.document3_size);
            holder.viewGroupImage = convertView.findViewById(R.id.view_group_image);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            // The holder is stored under a keyed tag. The read below must use the same resource id
            // as the key, or it returns null.
            convertView.setTag(R.layout.item_home_recent_list, holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag(R.layout.item_home_recent_list);
        }

        final ReceiveRecentGroupBean bean = getGroup(position);
        // Only the first row shows the list title.
        holder.itemRecentTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // A groupTime of -1 hides the whole card. Child rows are still filled in below.
        if (bean.groupTime != -1) {
            // Consecutive groups with the same time string share one label. If rows 3 and 4 return
            // the same string, row 4 hides its dot and time label, and row 3 keeps them.
            if (position > 0 && bean.getWithinTimeStr().equals(getGroup(position - 1).getWithinTimeStr())) {
                holder.groupBluePoint.setVisibility(View.GONE);
                holder.groupTime.setVisibility(View.GONE);
            } else {
                holder.groupBluePoint.setVisibility(View.VISIBLE);
                holder.groupTime.setVisibility(View.VISIBLE);
            }
            holder.groupTime.setText(bean.getWithinTimeStr());
            // The colour is reset on every bind because a recycled view may carry earlier styling.
            holder.groupTime.setTextColor(Color.parseColor("#4384f8"));
            holder.rippleCheck.setVisibility(View.VISIBLE);
            holder.groupTitle.setText(bean.getParentPathName());
        } else {
            holder.rippleCheck.setVisibility(View.GONE);
        }

        // Every visibility below is set explicitly, because a recycled row keeps the last row's
        // state.
        List<BaseDataBean> childs = bean.getChildren();
        if(childs != null && childs.size() > 0) {
            int docCount = 0;
            int docNums = childs.size();
            final ArrayList<String> paths = new ArrayList<>();
            for(int i = 0; i < docNums; i++) {
                BaseDataBean lsi = childs.get(i);
                // Only the leading run of document, archive, APK or audio children counts. The
                // first child of any other kind ends the loop. This means children must be ordered
                // with these files first, or later ones fall into the thumbnail section.
                if(lsi.isFlag(BaseDataBean.FLAG_DOCUMENT) || lsi.isFlag(BaseDataBean.FLAG_ZIPMODEL)
                        || lsi.isFlag(BaseDataBean.FLAG_APK) || lsi.isFlag(BaseDataBean.FLAG_AUDIO)) {
                    paths.add(lsi.fullPath);
                    // Setting docCount to i + 1 keeps it equal to the length of the leading run.
                    // With four leading documents it becomes 4, although the switch fills only
                    // slots 0 to 2.
                    docCount = i + 1;
                    switch (i) {
                        case 0:
                            holder.documentGroup1.setVisibility(View.VISIBLE);
                            if(lsi.isFlag(BaseDataBean.FLAG_APK)){
                                // APK icons come from the file itself through ImageLoader, with
                                // app_icon as the fallback. Other kinds load their type icon
                                // resource through Glide.
                                ImageLoader.getInstance().display(lsi.fullPath, holder.document1Icon
                                        , R.drawable.app_icon);
                            }else {
                                Glide.with(parent.getContext())
                                        .load(Integer.valueOf(lsi.getFileIcon())).asBitmap()
                                        .into(holder.document1Icon);
                            }
                            holder.document1Name.setText(lsi.fileName);
                            holder.document1Size.setText(FileSizeFormatter2.formatSize(lsi.size));
                            break;
                        case 1:
                            holder.documentGroup2.setVisibility(View.VISIBLE);
                            if(lsi.isFlag(BaseDataBean.FLAG_APK)){
                                ImageLoader.getInstance().display(lsi.fullPath,holder.document2Icon
                                        ,R.drawable.app_icon);
                            }else {
                                Glide.with(parent.getContext())
                                        .load(Integer.valueOf(lsi.getFileIcon())).asBitmap()
                                        .into(holder.document2Icon);
                            }
                            holder.document2Name.setText(lsi.fileName);
                            holder.document2Size.setText(FileSizeFormatter2.formatSize(lsi.size));
                            break;
                        case 2:
                            if(lsi.isFlag(BaseDataBean.FLAG_APK)){
                                ImageLoader.getInstance().display(lsi.fullPath,holder.document3Icon
                                        ,R.drawable.app_icon);
                            }else {
                                Glide.with(parent.getContext())
                                        .load(Integer.valueOf(lsi.getFileIcon())).asBitmap()
                                        .into(holder.document3Icon);
                            }
                            holder.documentGroup3.setVisibility(View.VISIBLE);
                            holder.document3Name.setText(lsi.fileName);
                            holder.document3Size.setText(FileSizeFormatter2.formatSize(lsi.size));
                            break;
                    }
                }else{
                    break;
                }
            }
            // Slots beyond the run are hidden from the highest one down. For example, docCount 1
            // hides slots 3 and 2 and keeps slot 1.
            if(docCount < 3) holder.documentGroup3.setVisibility(View.GONE);
            if(docCount < 2) holder.documentGroup2.setVisibility(View.GONE);
            if(docCount < 1) holder.documentGroup1.setVisibility(View.GONE);

            // The listeners are attached even to hidden slots. paths holds entries in slot order,
            // so paths.get(n) matches slot n + 1 whenever that slot is visible.
            holder.documentGroup1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    openPath(paths.get(0));
                }
            });
            holder.documentGroup2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    openPath(paths.get(1));
                }
            });
            holder.documentGroup3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    openPath(paths.get(2));
                }
            });

            //图片视频列表
            if(docCount < docNums) {
                holder.viewGroupImage.setVisibility(View.VISIBLE);
            }else {
                holder.viewGroupImage.setVisibility(View.GONE);
            }
            // These lists hold every image and video after the document run, not just the three
            // shown. This lets the viewer page through all of the group's pictures.
            final ArrayList<String> picPaths = new ArrayList<>();
            final ArrayList<String> videoPaths = new ArrayList<>();
            //1 图片，2 视频
            final int[] type1 = {-1};
            final int[] type2 = {-1};
            final int[] type3 = {-1};
            int imageCount = -1;
            // From here, docNums counts only the children after the document run. Child i of this
            // loop is child i + docCount of the group.
            docNums = docNums-docCount;
            for(int i = 0; i < docNums; i++) {
                BaseDataBean lsi = childs.get(i + docCount);
                if(lsi.isFlag(BaseDataBean.FLAG_IMAGE)) {
                    picPaths.add(lsi.fullPath);
                } else if(lsi.isFlag(BaseDataBean.FLAG_VIDEO)) {
                    videoPaths.add(lsi.fullPath);
                }
                switch (i) {
                    case 0:
                        holder.viewGroupImage.setVisibility(View.VISIBLE);
                        holder.image1.setVisibility(View.VISIBLE);
                        if(lsi.isFlag(BaseDataBean.FLAG_VIDEO)){
                            type1[0] = 2;
                            // Video thumbnails are centre-cropped, then the watermark
                            // transformation is applied, in array order. Disk caching is turned
                            // off for them.
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap()
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterCrop(this.context),
                                    new WatermarkTransformation(this.context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image1);
                        }else if(lsi.isFlag(BaseDataBean.FLAG_IMAGE)){
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap().into(holder.image1);
                            type1[0] = 1;
                        }else{
                            // The first non-image, non-video child here hides the whole thumbnail
                            // strip. In later slots it only makes that slot INVISIBLE, so the
                            // layout keeps its space.
                            holder.viewGroupImage.setVisibility(View.GONE);
                            holder.image1.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        holder.image2.setVisibility(View.VISIBLE);
                        if(lsi.isFlag(BaseDataBean.FLAG_VIDEO)){
                            type2[0] = 2;
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap()
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterCrop(this.context),
                                    new WatermarkTransformation(this.context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image2);
                        }else if(lsi.isFlag(BaseDataBean.FLAG_IMAGE)){
                            type2[0] = 1;
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap().into(holder.image2);
                        }else{
                            holder.image2.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        holder.image3.setVisibility(View.VISIBLE);
                        if(lsi.isFlag(BaseDataBean.FLAG_VIDEO)){
                            type3[0] = 2;
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap()
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterCrop(this.context),
                                    new WatermarkTransformation(this.context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image3);
                        }else if(lsi.isFlag(BaseDataBean.FLAG_IMAGE)){
                            Glide.with(parent.getContext()).load(new File(lsi.fullPath)).asBitmap().into(holder.image3);
                            type3[0] = 1;
                        }else{
                            holder.image3.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                // After the loop, imageCount is the last index handled, or -1 when no children
                // follow the documents. The hiding below works from that value.
                imageCount = i;
            }
            if(imageCount < 2)holder.image3.setVisibility(View.INVISIBLE);
            if(imageCount < 1)holder.image2.setVisibility(View.INVISIBLE);
            // With nothing after the document run, the strip is hidden even though it was made
            // visible above.
            if(imageCount < 0) {
                holder.image1.setVisibility(View.INVISIBLE);
                holder.viewGroupImage.setVisibility(View.GONE);
            }

            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type1[0] == 1) {
                        RecentImageActivity.start(context,picPaths,0, true);
                    }else if(type1[0] == 2){
                        openPath(videoPaths.get(0));
                    }
                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type2[0] == 1) {
                        // A thumbnail's index in its kind's list equals the number of thumbnails
                        // of the same kind before it. With video, image, image, the second slot
                        // gets index 0 in picPaths.
                        int index = type1[0]==1?1:0;
                        RecentImageActivity.start(context,picPaths,index, true);
                    }else if(type2[0] == 2){
                        int index = type1[0]==2?1:0;
                        openPath(videoPaths.get(index));
                    }
                }
            });
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type3[0] == 1) {
                        int index = 2;
                        // Slot 3's index is 2 if both earlier slots share its kind, 1 if one does,
                        // and 0 if neither does. For example, with image, video, image, the third
                        // slot opens picPaths at index 1.
                        if(type1[0]==1 && type2[0]==1);
                        else if(type1[0]==1 || type2[0]==1) {
                            index = 1;
                        }else {
                            index = 0;
                        }
                        RecentImageActivity.start(context,picPaths,index, true);
                    }else if(type3[0] == 2){
                        int index =2;
                        if(type1[0]==2 && type2[0]==2);
                        else if(type1[0]==2 || type2[0]==2){
                            index = 1;
                        }else {
                            index = 0;
                        }
                        openPath(videoPaths.get(index));
                    }
                }
            });

            holder.groupTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    // The browser receives the group's title directory and request code 100.
                    intent.putExtra("param_path", bean.getTitleDirPath());
                    intent.putExtra("param_request", 100);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.documentGroup1.setVisibility(View.GONE);
            holder.documentGroup2.setVisibility(View.GONE);
            holder.documentGroup3.setVisibility(View.GONE);
            holder.viewGroupImage.setVisibility(View.GONE);
            // The title listener is cleared so a recycled row cannot open the previous group's
            // folder. The document listeners stay, but their slots are hidden.
            holder.groupTitle.setOnClickListener(null);
        }

        return convertView;
    }

    private void openPath(String docPath) {
        // Null or empty paths do nothing.
        if (!TextUtils.isEmpty(docPath)) {
            // Archive checks come first, so a compressed file opens the zip detail dialog even if
            // a view intent exists for it. That dialog requires the adapter's context to be a
            // MainActivity.
            if(ArchiveChecker.isCompressed(new File(docPath))
                    || ArchiveChecker.isArchive(new File(docPath))) {
                new ZipFileDetailDialog((MainActivity) context,
                        new BaseDataBean(new File(docPath))).show();
            }else if(ApkFileUtils.isApkFile(new File(docPath))){
                ApkFileUtils.showMessageDialog(context, docPath);
            }else{
                Intent intent = FileUtils.getViewIntent(docPath);
                // Checking resolveActivity before starting the intent avoids launching an intent
                // no installed app can handle. In that case the user gets a toast instead.
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Caches the row's view lookups so recycled rows skip findViewById. There are fields for three
     * document slots and three thumbnail slots, matching the switch cases in getView.
     */
    private class RecentViewHolder {
        CardView rippleCheck;
        TextView itemRecentTitle;
        TextView groupTime;
        TextView groupTitle;
        View groupBluePoint;
        View documentGroup1;
        ImageView document1Icon;
        TextView document1Name;
        TextView document1Size;
        View documentGroup2;
        ImageView document2Icon;
        TextView document2Name;
        TextView document2Size;
        View documentGroup3;
        ImageView document3Icon;
        TextView document3Name;
        TextView document3Size;
        View viewGroupImage;
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

}
