/*
 * Feeds a home-screen list in which each row shows one group of recently used files: a time
 * header, the group's folder title, up to three document rows and up to three image or video
 * thumbnails, and sometimes an ad block in between. getView decides by the group's ad flag which
 * of six ad layouts is bound, then fills the file views from the group's children and wires clicks
 * that open files, an image viewer or a folder browser. Ad taps only record the tapped slot in
 * clickedAd; the click is reported later, when an AdClickEvent with the same slot id reaches
 * busSubscriber on the main thread. The constructor registers that subscriber with the default
 * EventBus, so the owner must call unregisterEvents when the list goes away. One ad card view,
 * cardRoot, is shared by every row and is moved between rows as they bind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.recent.RecentFileActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.view.SieveView;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds its own copy of the group list, which setGroups replaces. The context passed in is used
 * for loading images and starting activities, and is cast to Activity or MainActivity in some
 * click paths.
 */
public class RecentAdapter extends BaseAdapter {

    /**
     * Context from the constructor; the delete path for content ads casts it to Activity and
     * archive opening casts it to MainActivity, so those paths need an activity of that type here.
     */
    private Context context;

    /**
     * Optional callback told the list position of an ad the user closed; null means no one is
     * told.
     */
    private OnDeleteListener listener;
    /**
     * A single inflated ad card reused by every row bound with ad flag 2; a view can have only one
     * parent, so each bind detaches it from the card it was in before.
     */
    private final RelativeLayout cardRoot;
    /**
     * Last ad whose tap area was touched, across all rows; each tap overwrites it and the bus
     * handler compares it with the incoming slot id.
     */
    private AdSlot clickedAd;
    /**
     * Anonymous inner class, so it holds a reference to this adapter for as long as it stays
     * registered on the default EventBus.
     */
    private final MainThreadSubscriber<AdClickEvent> busSubscriber = new MainThreadSubscriber<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            // A click counts only when an ad was tapped in this list and the event names that same
            // slot; events for other slots are ignored.
            if (clickedAd != null && clickedAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getInstance(), clickedAd);

                Log.d("AdDataManager", "点击++++++++++++++");
            }

        }
    };

    /**
     * Registers the bus subscriber once, checking first so a second registration of the same
     * instance never happens, and inflates the shared ad card with no parent so rows can attach it
     * later.
     */
    public RecentAdapter(Context context) {
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(busSubscriber)) {
            EventBus.getDefault().register(busSubscriber);
        }
        this.context = context;
        cardRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mopub_native_card, null);
    }


    /**
     * Call when the list is torn down; otherwise the default EventBus keeps the subscriber, and
     * through it this adapter and its context, alive. Safe to call twice because it checks
     * registration first.
     */
    public void unregisterEvents() {
        //取消注册EventBus
        if (EventBus.getDefault().isRegistered(busSubscriber)) {
            EventBus.getDefault().unregister(busSubscriber);
        }
    }

    /**
     * Backing list for all positions; replaced in place by setGroups and never exposed.
     */
    private List<RecentGroupBean> groups = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * Copies the given groups into the internal list and redraws. A null argument is ignored, so
     * the old rows stay; an empty list clears the adapter.
     */
    public void setGroups(List<RecentGroupBean> groups) {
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

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
     */
    public RecentGroupBean getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a group when setGroups changes the
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Builds the holder only for a fresh row; recycled rows reuse the view lookups saved in
        // the tag, keyed by the row layout id.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_home_recent_list, null);

            holder.adRoot = (NativeContentAdView) convertView.findViewById(R.id.ad_root);
            holder.adImage = (ImageView) convertView.findViewById(R.id.ad_imag);
            holder.adIcon = (ImageView) convertView.findViewById(R.id.ad_icon);
            holder.adTitle = (TextView) convertView.findViewById(R.id.ad_title);
            holder.adSource = (TextView) convertView.findViewById(R.id.ad_src);
            holder.adDetails = (TextView) convertView.findViewById(R.id.ad_detials);
            holder.nativeSieveView = (SieveView) convertView.findViewById(R.id.native_sieveview);

            holder.inAdRoot = (NativeAppInstallAdView) convertView.findViewById(R.id.in_ad_root);
            holder.inAdImage = (ImageView) convertView.findViewById(R.id.in_ad_imag);
            holder.inAdIcon = (ImageView) convertView.findViewById(R.id.in_ad_icon);
            holder.inAdTitle = (TextView) convertView.findViewById(R.id.in_ad_title);
            holder.inAdSource = (TextView) convertView.findViewById(R.id.in_ad_src);
            holder.inAdDetails = (TextView) convertView.findViewById(R.id.in_ad_detials);
            holder.inNativeSieveView = (SieveView) convertView.findViewById(R.id.in_native_sieveview);

            holder.mopubNativeCard = (CardView) convertView.findViewById(R.id.mopub_native_card);
            holder.adItems = (RelativeLayout) convertView.findViewById(R.id.ad_items);
            holder.adViewpoint = (LinearLayout) convertView.findViewById(R.id.ad_viewpoint);
            holder.adZhidaoIcon = (ImageView) convertView.findViewById(R.id.ad_zhidao);
            holder.adDelete = (ImageView) convertView.findViewById(R.id.ad_delete);

            //Mopub 和 AddMob 横幅布局的加载
            holder.adBannerCard = (CardView) convertView.findViewById(R.id.ad_banner_card);
            holder.bannerSieveView = (SieveView) convertView.findViewById(R.id.banner_sieveview);

            holder.rippleCheck = (CardView) convertView.findViewById(R.id.ripple_check);
            holder.itemRecentTitle = (TextView) convertView.findViewById(R.id.item_recent_title);
            // The list title (first row only) opens the full recent-files screen.
            holder.itemRecentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), RecentFileActivity.class));
                }
            });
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

            holder.imageGroup = convertView.findViewById(R.id.view_group_image);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            // Tag is keyed by the layout id rather than the plain tag slot, leaving the plain tag
            // free for other uses.
            convertView.setTag(R.layout.item_home_recent_list, holder);

        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.item_home_recent_list);
        }

        // Everything below resets each child view explicitly, because a recycled row still carries
        // the visibility and text of whichever group it showed before.
        final RecentGroupBean bean = getGroup(position);

        holder.itemRecentTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // A groupTime of -1 marks a group without file content; the whole file card is then hidden
        // and only the ad part may show.
        if (bean.groupTime != -1) {
            // The time header is shown only when this group's time label differs from the row
            // above, e.g. labels "Today", "Today", "Earlier" show headers on rows 0 and 2 only;
            // row 0 always shows its header.
            if (position > 0) {
                String preGroupTime = getGroup(position - 1).getWithinTimeStr();
                if (bean.getWithinTimeStr().equals(preGroupTime)) {
                    holder.groupBluePoint.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                } else {
                    holder.groupBluePoint.setVisibility(View.VISIBLE);
                    holder.groupTime.setVisibility(View.VISIBLE);
                }
            } else {
                holder.groupBluePoint.setVisibility(View.VISIBLE);
                holder.groupTime.setVisibility(View.VISIBLE);
            }
            holder.groupTime.setText(bean.getWithinTimeStr());
            // The colour is reset on each bind because ad rows switch the same view to another
            // colour and that would stay on a recycled row.
            holder.groupTime.setTextColor(Color.parseColor("#4384f8"));
            holder.rippleCheck.setVisibility(View.VISIBLE);
            holder.groupTitle.setText(bean.getParentPathName());
        } else {
            holder.rippleCheck.setVisibility(View.GONE);
        }

        // Same element as bean; the ad code reads it through this name.
        final RecentGroupBean item = groups.get(position);
        if (item.getAdViewBean() != null) {
            // Ad rows force the header visible with a "Sponsored" label, overriding the time
            // header logic above; the deleted branches below hide it again.
            holder.groupBluePoint.setVisibility(View.VISIBLE);
            holder.groupTime.setVisibility(View.VISIBLE);
            holder.groupTime.setText("Sponsored");
            holder.groupTime.setTextColor(Color.parseColor("#333333"));
            final AdSlot adViewBean = item.getAdViewBean();
            // Flag 5 binds a Google native content ad into adRoot; flag 4 does the same with an
            // app install ad, 7 and 10 show banner views, 9 and 2 fill the native card.
            if (item.getAdFlag() == 5) {
                // A closed ad collapses to nothing: header, close button and icon are hidden so
                // the row shows only its file part.
                if (item.isDelete()) {
                    //删除广告时
                    holder.groupBluePoint.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.adRoot.setVisibility(View.GONE);
                    holder.adDelete.setVisibility(View.GONE);
                    holder.adZhidaoIcon.setVisibility(View.GONE);
                } else {
                    // Hides the other ad containers first, since a recycled row may have shown a
                    // different ad kind.
                    holder.adBannerCard.setVisibility(View.GONE);
                    holder.mopubNativeCard.setVisibility(View.GONE);
                    holder.inAdRoot.setVisibility(View.GONE);
                    holder.adRoot.setVisibility(View.VISIBLE);
                    holder.adDelete.setVisibility(View.VISIBLE);
                    holder.adZhidaoIcon.setVisibility(View.VISIBLE);
                    // The asset views are handed to the ad view before the ad itself is attached,
                    // so the ad view knows which child shows which asset.
                    holder.adRoot.setHeadlineView(holder.adTitle);
                    holder.adRoot.setLogoView(holder.adIcon);
                    holder.adRoot.setImageView(holder.adImage);
                    holder.adRoot.setBodyView(holder.adDetails);

                    holder.adRoot.setNativeAd(item.getAdViewBean().getContentAd());

                    AdBannerBinder.bindTitle(item.getAdViewBean(), holder.adTitle);
                    AdBannerBinder.bindIcon(context, item.getAdViewBean(), holder.adIcon);
                    AdBannerBinder.bindCover(context, item.getAdViewBean(), holder.adImage);
                    // Called on every bind of this row, including rebinds after
                    // notifyDataSetChanged, not only on first display.
                    AdBannerBinder.reportImpression(item.getAdViewBean());
                    AdBannerBinder.registerViews(context, item.getAdViewBean(), item.getAdViewBean().getPriority(), holder.adRoot,
                            holder.adImage, holder.adIcon, holder.adDetails, holder.adTitle, null);

                    // Only records which ad was touched; the click is reported when the matching
                    // bus event arrives.
                    holder.nativeSieveView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickedAd = item.getAdViewBean();

                        }
                    });

                    //关闭广告
                    holder.adDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.adRoot.setVisibility(View.GONE);

                            if (listener != null) {
                                listener.onDelete(position);
                            }
                            (new NoAdDialogManager()).showDialogIfNeeded((Activity) context);
                            item.setDelete(true);
                            notifyDataSetChanged();
                        }
                    });

                }
            } else if (item.getAdFlag() == 4) {
                if (item.isDelete()) {
                    //删除广告时
                    holder.groupBluePoint.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.adRoot.setVisibility(View.GONE);
                    holder.adDelete.setVisibility(View.GONE);
                    holder.adZhidaoIcon.setVisibility(View.GONE);
                } else {
                    holder.adBannerCard.setVisibility(View.GONE);
                    holder.mopubNativeCard.setVisibility(View.GONE);
                    holder.adRoot.setVisibility(View.GONE);
                    holder.inAdRoot.setVisibility(View.VISIBLE);
                    holder.adDelete.setVisibility(View.VISIBLE);
                    holder.adZhidaoIcon.setVisibility(View.VISIBLE);
                    holder.inAdRoot.setHeadlineView(holder.inAdTitle);
                    holder.inAdRoot.setIconView(holder.inAdIcon);
                    holder.inAdRoot.setImageView(holder.inAdImage);
                    holder.inAdRoot.setBodyView(holder.inAdDetails);

                    // Same order as the content ad: asset views first, then the app install ad.
                    holder.inAdRoot.setNativeAd(item.getAdViewBean().getAppInstallAd());

                    AdBannerBinder.bindTitle(item.getAdViewBean(), holder.inAdTitle);
                    AdBannerBinder.bindIcon(context, item.getAdViewBean(), holder.inAdIcon);
                    AdBannerBinder.bindCover(context, item.getAdViewBean(), holder.inAdImage);
                    AdBannerBinder.reportImpression(item.getAdViewBean());
                    // The trailing null fills the last optional view slot, which this layout does
                    // not use.
                    AdBannerBinder.registerViews(context, item.getAdViewBean(), item.getAdViewBean().getPriority(), holder.inAdRoot,
                            holder.inAdImage, holder.inAdIcon, holder.inAdDetails, holder.inAdTitle, null);

                    holder.inNativeSieveView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickedAd = item.getAdViewBean();
                        }
                    });

                    //关闭广告
                    holder.adDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.inAdRoot.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onDelete(position);
                            }
                            item.setDelete(true);
                            notifyDataSetChanged();
                        }
                    });

                }
            } else if (item.getAdFlag() == 7) {
                //MOPUB BANNER 的加载与展示
                holder.adBannerCard.setVisibility(View.VISIBLE);
                holder.mopubNativeCard.setVisibility(View.GONE);
                holder.adRoot.setVisibility(View.GONE);
                holder.inAdRoot.setVisibility(View.GONE);
                holder.adDelete.setVisibility(View.GONE);
                holder.adZhidaoIcon.setVisibility(View.GONE);
                // The banner view comes from the ad bean and is reused between binds, so it may
                // still sit in another row's card.
                MoPubView mopubView = adViewBean.getMopubView();
                // Unattached banners are inserted as the card's first child so anything already in
                // the card stays after it.
                if (mopubView.getParent() == null) {
                    holder.adBannerCard.addView(mopubView, 0);
                } else {
                    // This detaches the banner from its current parent and clears all of the
                    // card's children, not just the banner, before adding it back.
                    ((ViewGroup) mopubView.getParent()).removeView(mopubView);
                    holder.adBannerCard.removeAllViews();
                    holder.adBannerCard.addView(mopubView);
                }
                // Banners pass only the container; the image, icon and text slots are null because
                // the banner draws itself.
                AdBannerBinder.registerViews(context, item.getAdViewBean(), item.getAdViewBean().getPriority(),
                        holder.adBannerCard, null, null, null, null, null);
                // For this banner the tap area is the sieve view, while the AdMob banner below
                // takes taps on the card itself.
                holder.bannerSieveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedAd = item.getAdViewBean();
                        Log.d("AdDataManager", "MOPUB BANNER 点击了+++");
                    }
                });
            } else if (item.getAdFlag() == 10) {
                //Ad Banner 的加载与展示
                holder.adBannerCard.setVisibility(View.VISIBLE);
                holder.mopubNativeCard.setVisibility(View.GONE);
                holder.adRoot.setVisibility(View.GONE);
                holder.inAdRoot.setVisibility(View.GONE);
                holder.adDelete.setVisibility(View.GONE);
                holder.adZhidaoIcon.setVisibility(View.GONE);
                // Same reattach rule as the MoPub banner, but an unattached view is appended at
                // the end instead of at index 0.
                if (item.getAdViewBean().getAdMobView().getParent() == null) {
                    holder.adBannerCard.addView(item.getAdViewBean().getAdMobView());
                } else {
                    ((ViewGroup) item.getAdViewBean().getAdMobView().getParent()).removeView(item.getAdViewBean().getAdMobView());
                    holder.adBannerCard.removeAllViews();
                    holder.adBannerCard.addView(item.getAdViewBean().getAdMobView());
                }
                // Registers the card that now holds the AdMob banner, with no separate asset
                // views.
                AdBannerBinder.registerViews(context, item.getAdViewBean(), item.getAdViewBean().getPriority(),
                        holder.adBannerCard, null, null, null, null, null);
                // Taps on the card record this ad; the report still waits for the matching bus
                // event.
                holder.adBannerCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedAd = item.getAdViewBean();
                        Log.d("AdDataManager", "ADMOB BANNER 点击了+++");
                    }
                });

            } else if (item.getAdFlag() == 9) {
                //Mopub的加载与展示
                if (item.isDelete()) {
                    holder.groupBluePoint.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.mopubNativeCard.setVisibility(View.GONE);
                    holder.adDelete.setVisibility(View.GONE);
                    holder.adZhidaoIcon.setVisibility(View.GONE);
                } else {
                    NativeAd nativeAd = item.getAdViewBean().getMopubNative();
                    // Only a non-null MoPub native ad is bound; with null the branch changes no
                    // views.
                    if (nativeAd != null) {
                        holder.adBannerCard.setVisibility(View.GONE);
                        holder.adRoot.setVisibility(View.GONE);
                        holder.inAdRoot.setVisibility(View.GONE);
                        holder.mopubNativeCard.setVisibility(View.VISIBLE);
                        holder.adDelete.setVisibility(View.VISIBLE);
                        holder.adZhidaoIcon.setVisibility(View.VISIBLE);
                        //动态布局
                        View view = nativeAd.createAdView(TheApplication.getAppContext(), null);
                        nativeAd.renderAdView(view);
                        ImageView mpadImage = (ImageView) view.findViewById(R.id.ad_mopub_imag);
                        ImageView mpadIcon = (ImageView) view.findViewById(R.id.ad_mopub_icon);
                        TextView mpadTitle = (TextView) view.findViewById(R.id.ad_mopub_title);
                        TextView mpadSource = (TextView) view.findViewById(R.id.ad_mopub_src);
                        TextView mpadDetails = (TextView) view.findViewById(R.id.ad_mopub_detials);
                        SieveView mopubSieveView = (SieveView) view.findViewById(R.id.mopub_sieveview);
                        // Prepared after rendering so the ad tracks the fully filled view.
                        nativeAd.prepare(view);
                        // Cleared first so the views from an earlier bind of this card do not pile
                        // up next to the new one.
                        holder.mopubNativeCard.removeAllViews();
                        ViewParent viewParent = view.getParent();
                        if (viewParent == null) {
                            holder.mopubNativeCard.addView(view);
                        } else {
                            (((CardView) viewParent)).removeAllViews();
                            holder.mopubNativeCard.addView(view);
                        }

                        // Fills the same views the ad just rendered, then reports an impression
                        // and registers the card and assets; this runs again on every rebind.
                        AdBannerBinder.bindTitle(adViewBean, mpadTitle);
                        AdBannerBinder.bindDescription(adViewBean, mpadDetails);
                        AdBannerBinder.bindIcon(context, adViewBean, mpadIcon);
                        AdBannerBinder.bindCover(context, adViewBean, mpadImage);
                        AdBannerBinder.reportImpression(adViewBean);
                        AdBannerBinder.registerViews(context, adViewBean, adViewBean.getPriority(), holder.mopubNativeCard,
                                mpadImage, mpadIcon, mpadTitle, mpadSource, mpadDetails);

                        // The sieve view inside the newly created ad view is the tap area that
                        // records this ad.
                        mopubSieveView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                clickedAd = item.getAdViewBean();
                                Log.d("AdDataManager", "MOPUB 点击了+++");

                            }
                        });

                        //关闭广告
                        holder.adDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.mopubNativeCard.setVisibility(View.GONE);
                                if (listener != null) {
                                    listener.onDelete(position);
                                }
                                item.setDelete(true);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else if (item.getAdFlag() == 2) {
                // Closed ads of this kind hide the shared card's container and header only.
                if (item.isDelete()) {
                    holder.groupBluePoint.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.mopubNativeCard.setVisibility(View.GONE);
                    holder.adDelete.setVisibility(View.GONE);
                    holder.adZhidaoIcon.setVisibility(View.GONE);
                } else {
                    holder.adBannerCard.setVisibility(View.GONE);
                    holder.adRoot.setVisibility(View.GONE);
                    holder.inAdRoot.setVisibility(View.GONE);
                    holder.mopubNativeCard.setVisibility(View.VISIBLE);
                    holder.adDelete.setVisibility(View.VISIBLE);
                    holder.adZhidaoIcon.setVisibility(View.VISIBLE);

                    //动态布局
                    ImageView mpadImage = (ImageView) cardRoot.findViewById(R.id.ad_mopub_imag);
                    ImageView mpadIcon = (ImageView) cardRoot.findViewById(R.id.ad_mopub_icon);
                    TextView mpadTitle = (TextView) cardRoot.findViewById(R.id.ad_mopub_title);
                    TextView mpadSource = (TextView) cardRoot.findViewById(R.id.ad_mopub_src);
                    TextView mpadDetails = (TextView) cardRoot.findViewById(R.id.ad_mopub_detials);
                    SieveView mopubSieveView = (SieveView) cardRoot.findViewById(R.id.mopub_sieveview);
                    // If another row's card holds cardRoot, that card is emptied first; the cast
                    // assumes only a CardView ever holds it, which holds as long as only
                    // mopubNativeCard adds it.
                    ViewParent viewParent = cardRoot.getParent();
                    if (viewParent == null) {
                        holder.mopubNativeCard.addView(cardRoot);
                    } else {
                        (((CardView) viewParent)).removeAllViews();
                        holder.mopubNativeCard.addView(cardRoot);
                    }

                    // Binding after the move writes this row's ad into the shared views, replacing
                    // whatever the row that held it before showed.
                    AdBannerBinder.bindTitle(adViewBean, mpadTitle);
                    AdBannerBinder.bindDescription(adViewBean, mpadDetails);
                    AdBannerBinder.bindIcon(context, adViewBean, mpadIcon);
                    AdBannerBinder.bindCover(context, adViewBean, mpadImage);
                    AdBannerBinder.reportImpression(adViewBean);
                    AdBannerBinder.registerViews(context, adViewBean, adViewBean.getPriority(), holder.mopubNativeCard,
                            mpadImage, mpadIcon, mpadTitle, mpadSource, mpadDetails);

                    // Taps on the shared card's sieve view record the ad of the row bound last.
                    mopubSieveView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickedAd = item.getAdViewBean();
                            Log.d("AdDataManager", "离线 点击了+++");

                        }
                    });

                    //关闭广告
                    holder.adDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.mopubNativeCard.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onDelete(position);
                            }
                            item.setDelete(true);
                            notifyDataSetChanged();
                        }
                    });

                }

            }
        } else {
            // Rows without an ad hide all ad containers and controls, undoing whatever a recycled
            // ad row left visible.
            holder.adRoot.setVisibility(View.GONE);
            holder.inAdRoot.setVisibility(View.GONE);
            holder.mopubNativeCard.setVisibility(View.GONE);
            holder.adBannerCard.setVisibility(View.GONE);
            holder.adDelete.setVisibility(View.GONE);
            holder.adZhidaoIcon.setVisibility(View.GONE);
        }

        // Children are expected in order: all document-like files first, then images and videos;
        // both loops rely on that split.
        final List<BaseDataBean> children = bean.getChildren();
        if (children != null && children.size() > 0) {
            int size = children.size();
            // Paths of every leading document-like child, in order; the first three back the three
            // document rows.
            final ArrayList<String> paths = new ArrayList<>();
            BaseDataBean child;
            int i = 0;
            //前面的文档类条目(flag 3~6)依次显示在文档行
            for (; i < size; i++) {
                child = children.get(i);
                if (child.isFlag(BaseDataBean.FLAG_DOCUMENT) || child.isFlag(BaseDataBean.FLAG_ZIPMODEL)
                        || child.isFlag(BaseDataBean.FLAG_APK) || child.isFlag(BaseDataBean.FLAG_AUDIO)) {
                    paths.add(child.fullPath);
                    // Only indices 0 to 2 have a row; a fourth or later document still adds its
                    // path but is not drawn.
                    switch (i) {
                        case 0:
                            holder.documentGroup1.setVisibility(View.VISIBLE);
                            //apk文件单独处理
                            if (child.isFlag(BaseDataBean.FLAG_APK)) {
                                // APK icons are loaded from the file with the app icon as
                                // fallback; other types get their icon from the resource id that
                                // getFileIcon returns.
                                ImageLoader2.getInstance().load(child.fullPath, holder.document1Icon, R.drawable.app_icon);
                            } else {
                                Glide.with(parent.getContext()).load(Integer.valueOf(child.getFileIcon())).asBitmap().into
                                        (holder.document1Icon);
                            }
                            holder.document1Name.setText(child.fileName);
                            holder.document1Size.setText(FileSizeFormatter2.formatSize(child.size));
                            break;
                        case 1:
                            holder.documentGroup2.setVisibility(View.VISIBLE);
                            //apk文件单独处理
                            if (child.isFlag(BaseDataBean.FLAG_APK)) {
                                ImageLoader2.getInstance().load(child.fullPath, holder.document2Icon, R.drawable.app_icon);
                            } else {
                                Glide.with(parent.getContext()).load(Integer.valueOf(child.getFileIcon())).asBitmap().into
                                        (holder.document2Icon);
                            }
                            holder.document2Name.setText(child.fileName);
                            holder.document2Size.setText(FileSizeFormatter2.formatSize(child.size));
                            break;
                        case 2:
                            //apk文件单独处理
                            if (child.isFlag(BaseDataBean.FLAG_APK)) {
                                ImageLoader2.getInstance().load(child.fullPath, holder.document3Icon, R.drawable.app_icon);
                            } else {
                                Glide.with(parent.getContext()).load(Integer.valueOf(child.getFileIcon())).asBitmap().into
                                        (holder.document3Icon);
                            }
                            holder.documentGroup3.setVisibility(View.VISIBLE);
                            holder.document3Name.setText(child.fileName);
                            holder.document3Size.setText(FileSizeFormatter2.formatSize(child.size));
                            break;

                    }
                } else {
                    break;
                }
            }
            // Hides rows left over from a recycled view: e.g. with i = 2, row 3 is hidden and rows
            // 1 and 2 stay as set above; with i of 3 or more all three stay visible.
            if (i < 3) {
                holder.documentGroup3.setVisibility(View.GONE);
            }
            if (i < 2) {
                holder.documentGroup2.setVisibility(View.GONE);
            }
            if (i < 1) {
                holder.documentGroup1.setVisibility(View.GONE);
            }
            // Each row opens the path at its own index; a row is only visible when that index
            // exists in paths, so these lookups are reached only for filled rows.
            holder.documentGroup1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFile(paths.get(0));
                }
            });
            holder.documentGroup2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFile(paths.get(1));
                }
            });
            holder.documentGroup3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFile(paths.get(2));
                }
            });


            // Visible when any child follows the document children; the loop below may still hide
            // it.
            holder.imageGroup.setVisibility(i < size ? View.VISIBLE : View.GONE);
            //flag 1 为图片, flag 2 为视频
            final ArrayList<String> flag1paths = new ArrayList<>();
            final ArrayList<String> flag2paths = new ArrayList<>();
            // One-element arrays so the anonymous click listeners can read the kind each thumbnail
            // got: -1 none, 1 image, 2 video.
            final int[] type0 = new int[]{-1};
            final int[] type1 = new int[]{-1};
            final int[] type2 = new int[]{-1};
            // Ends as the last index j handled by the loop, i.e. the number of children after the
            // documents minus one, or -1 when there are none.
            int lastImageIndex = -1;

            // Walks every child after the documents; all images and videos are collected into the
            // path lists, but only the first three get a thumbnail.
            for (int j = 0; j < size - i; j++) {
                child = children.get(j + i);
                if (child.isFlag(BaseDataBean.FLAG_IMAGE)) {
                    flag1paths.add(child.fullPath);
                } else if (child.isFlag(BaseDataBean.FLAG_VIDEO)) {
                    flag2paths.add(child.fullPath);
                }
                switch (j) {
                    case 0:
                        holder.imageGroup.setVisibility(View.VISIBLE);
                        holder.image1.setVisibility(View.VISIBLE);
                        // Videos load a frame from the file, center-cropped and watermarked, with
                        // a folder placeholder and no disk cache.
                        if (child.isFlag(BaseDataBean.FLAG_VIDEO)) {
                            type0[0] = 2;
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap()
                                    .transform(new BitmapTransformation[] {new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                            new WatermarkTransformation(context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image1);
                        } else if (child.isFlag(BaseDataBean.FLAG_IMAGE)) {
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap().into
                                    (holder.image1);
                            type0[0] = 1;
                        } else {
                            holder.imageGroup.setVisibility(View.GONE);
                            holder.image1.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        holder.image2.setVisibility(View.VISIBLE);
                        if (child.isFlag(BaseDataBean.FLAG_VIDEO)) {
                            type1[0] = 2;
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap()
                                    .transform(new BitmapTransformation[] {new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                            new WatermarkTransformation(context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image2);
                        } else if (child.isFlag(BaseDataBean.FLAG_IMAGE)) {
                            type1[0] = 1;
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap().into
                                    (holder.image2);
                        } else {
                            holder.image2.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        holder.image3.setVisibility(View.VISIBLE);
                        if (child.isFlag(BaseDataBean.FLAG_VIDEO)) {
                            type2[0] = 2;
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap()
                                    .transform(new BitmapTransformation[] {new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                                            new WatermarkTransformation(context)})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.image3);
                        } else if (child.isFlag(BaseDataBean.FLAG_IMAGE)) {
                            Glide.with(parent.getContext()).load(new File(child.fullPath)).asBitmap().into
                                    (holder.image3);
                            type2[0] = 1;
                        } else {
                            holder.image3.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                lastImageIndex = j;
            }
            // Hides unused thumbnail slots: e.g. two trailing children give lastImageIndex 1, so
            // only image3 is hidden; none gives -1 and the strip is hidden.
            if (lastImageIndex < 2) {
                holder.image3.setVisibility(View.INVISIBLE);
            }
            if (lastImageIndex < 1) {
                holder.image2.setVisibility(View.INVISIBLE);
            }
            if (lastImageIndex < 0) {
                holder.image1.setVisibility(View.INVISIBLE);
                holder.imageGroup.setVisibility(View.GONE);
            }
            // An image opens the viewer on all of the group's images starting at index 0; a video
            // opens the first video path.
            holder.image1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type0[0] == 1) {
                        RecentImageActivity.start(context, flag1paths, 0);
                    } else if (type0[0] == 2) {
                        openFile(flag2paths.get(0));
                    }
                }
            });
            // The list index is the number of same-kind thumbnails before it: if image1 is also an
            // image, image2 is image 1 in flag1paths, otherwise image 0; videos work the same way.
            holder.image2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type1[0] == 1) {
                        RecentImageActivity.start(context, flag1paths, (type0[0] == 1 ? 1 : 0));
                    } else if (type1[0] == 2) {
                        openFile(flag2paths.get((type0[0] == 2 ? 1 : 0)));
                    }
                }
            });
            // Counts the same-kind thumbnails before image3: e.g. kinds video, image, image give
            // image index 1; both earlier images give 2, neither gives 0. Videos use the same
            // count in flag2paths.
            holder.image3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type2[0] == 1) {
                        int index = 2;
                        if (type0[0] != 1 || type1[0] != 1) {
                            index = type0[0] == 1 || type1[0] ==
                                    1 ? (type0[0] == 1 ? (type1[0] == 1 ? 2 : 1) : 1) : 0;
                        }
                        RecentImageActivity.start(context, flag1paths, index);
                    } else if (type2[0] == 2) {
                        openFile(flag2paths.get((type0[0] == 2 && type1[0] ==
                                2 ?
                                2 : (type0[0] == 2 || type1[0] ==
                                2 ? 1 : 0))));
                    }
                }
            });
            // Opens the file browser on this group's directory, passing request code 100 and
            // marking the path as a directory.
            holder.groupTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                    intent.putExtra("param_path", bean.getTitleDirPath() + "xx");
                    intent.putExtra("param_request", 100);
                    intent.putExtra("param_isdir", true);
                    intent.putExtra("TARGET", true);
                    v.getContext().startActivity(intent);
                }
            });

        } else {
            // A group without children hides all document rows and the thumbnail strip.
            holder.documentGroup1.setVisibility(View.GONE);
            holder.documentGroup2.setVisibility(View.GONE);
            holder.documentGroup3.setVisibility(View.GONE);
            holder.imageGroup.setVisibility(View.GONE);
        }
        return convertView;
    }

    //打开文件
    private void openFile(String str) {
        // Null or empty paths do nothing. Archives and compressed files open the archive detail
        // dialog, which needs the context to be a MainActivity; APKs show the APK dialog; any
        // other file goes to an app that can view it, or a short toast when none resolves.
        if (!TextUtils.isEmpty(str)) {
            if (ArchiveChecker.isArchive(new File(str)) || ArchiveChecker.isCompressed(new File(str))) {
                MainActivity activity = (MainActivity) context;
                new ZipFileDetailDialog(activity, new BaseDataBean(new File(str))).show();
            } else if (ApkFileUtils.isApkFile(new File(str))) {
                ApkFileUtils.showMessageDialog(context, str);
            } else {
                Intent intent = FileUtils.getViewIntent(str);
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; pass null to stop notifications.
     */
    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the row position whose ad the user closed, before the adapter marks it deleted
     * and redraws.
     */
    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Caches every child view of one inflated row so binds avoid repeated findViewById calls; one
     * holder lives in each row's tag for the row's whole life.
     */
    private class ViewHolder {
        CardView mopubNativeCard, adBannerCard;
        SieveView nativeSieveView, inNativeSieveView, bannerSieveView;
        ImageView adDelete;
        ImageView adZhidaoIcon;
        RelativeLayout adItems;
        LinearLayout adViewpoint;
        NativeAppInstallAdView inAdRoot;
        ImageView inAdImage;
        ImageView inAdIcon;
        TextView inAdTitle;
        TextView inAdSource;
        TextView inAdDetails;
        NativeContentAdView adRoot;
        ImageView adImage;
        ImageView adIcon;
        TextView adTitle;
        TextView adSource;
        TextView adDetails;
        TextView itemRecentTitle;
        CardView rippleCheck;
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

        View imageGroup;
        ImageView image1;
        ImageView image2;
        ImageView image3;

    }
}
