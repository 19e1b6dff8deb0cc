/*
 * Lays out each group of an expandable list as rows of equal-width cells, so a flat per-group item
 * count becomes ceil(count / columns) child rows. getChildrenCount reports the row count, and
 * getChildView fills one row by asking the subclass for one cell per column. createRowLayout
 * builds the horizontal row container, and createItemParams sizes each cell and sets its margins.
 * The column count is read once at construction and is shared by all of these methods.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

public abstract class AbstractGridAdapter extends BaseExpandableListAdapter {
   private int layoutStyle;
   protected Context context;
   /**
    * This is evaluated while the base constructor runs, before a subclass's own fields are
    * initialized, so getColumnCount must not rely on subclass fields or constructor arguments. The
    * value never changes afterwards.
    */
   private final int columnCount = this.getColumnCount();
   final float density;

   protected AbstractGridAdapter(Context paramContext, int paramInt) {
      this.context = paramContext;
      this.layoutStyle = paramInt;
      density = this.context.getResources().getDisplayMetrics().density;
   }

   @Override
   public int getChildrenCount(int paramInt) {
      int k;
      if (this.columnCount == 0) {
         k = 0;
      } else {
         int i = this.getGroupItemCount(paramInt);
         // Ceiling division: 7 items in 3 columns give 7 % 3 = 1, so the result is 2 + 1 = 3 rows,
         // while 6 items give exactly 2 rows.
         k = i % this.columnCount == 0?i / this.columnCount:i / this.columnCount + 1;
      }
      return k;
   }
   public abstract int getColumnCount();
   @Override
   public View getChildView(int groupPosition, int childPosition, boolean bound, View view, ViewGroup parent) {
      LinearLayout layout;
      if (view == null) {
         layout = this.createRowLayout();
         view = layout;
      } else {
         layout = (LinearLayout)view;
      }

      int itemCount = this.getGroupItemCount(groupPosition);
      int k = 0;
      View objTmp;
      int id;
      while (k < columnCount) {
         // Flat item index of this cell: row 2 of a 3-column grid covers items 6, 7 and 8.
         id = childPosition * columnCount + k;
         objTmp = layout.getChildAt(k);

         if (objTmp == null) {
            objTmp = this.getItemView(groupPosition, id, null);
            layout.addView(objTmp, createItemParams(k == 0, k == columnCount - 1, childPosition == 0));
            objTmp.setVisibility(0);
         } else {
            objTmp.setLayoutParams(createItemParams(k == 0, k == columnCount - 1, childPosition == 0));
            objTmp = this.getItemView(groupPosition, id, objTmp);
            objTmp.setVisibility(0);
         }
         // Cells past the last item of a partly filled final row are made invisible rather than
         // removed, so they keep their width and the visible cells stay aligned with the rows
         // above.
         if (id >= itemCount) objTmp.setVisibility(4);
         ++k;
      }

      // Consume clicks on the row itself
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         }
      });
      return view;
   }

   private LinearLayout createRowLayout() {
      LinearLayout localLinearLayout = new LinearLayout(this.context);
      localLinearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      localLinearLayout.setOrientation(0);
      int i = this.getRowBackgroundColor();
      if (i != 0) {
         localLinearLayout.setBackgroundColor(i);
      }
      return localLinearLayout;
   }

   private LinearLayout.LayoutParams createItemParams(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
       Resources mResource = context.getResources();
       DisplayMetrics metrics = mResource.getDisplayMetrics();
      int ItemSpacing = getItemSpacing();
      // Screen width minus one spacing per gap (columns + 1 gaps), split evenly: 1080 px, spacing
      // 10 and 3 columns give (1080 - 40) / 3 = 346 px. This is only reached when columnCount is
      // positive, because getChildView's loop never runs otherwise.
      int oneColumnWidth = (metrics.widthPixels - ItemSpacing * (columnCount + 1)) / columnCount;
      LinearLayout.LayoutParams localLayoutParams;
      if (layoutStyle == 0) {
         localLayoutParams = new LinearLayout.LayoutParams(oneColumnWidth, -2);
      } else {
         int i3;
         // Non-zero styles use the subclass height, or a square cell as tall as the column is wide
         // when that height is not positive.
         if (getItemHeight() <= 0) {
            i3 = oneColumnWidth;
         } else {
            i3 = getItemHeight();
         }
         localLayoutParams = new LinearLayout.LayoutParams(oneColumnWidth, i3);
      }

      int i3 = ItemSpacing * 2;
      localLayoutParams.weight = 1.0F;
      // Cells on the screen edge get double spacing on that side, and every row except the first
      // gets a doubled top margin.
      localLayoutParams.leftMargin = (paramBoolean1 ? i3 : ItemSpacing);
      localLayoutParams.rightMargin = (paramBoolean2 ? i3 : ItemSpacing);
      if (!paramBoolean3) {
         localLayoutParams.topMargin = i3;
      }
      return localLayoutParams;
   }

   public abstract int getGroupItemCount(int param);

   public abstract View getItemView(int param1, int param2, View param3);

   public abstract int getRowBackgroundColor();

   public abstract int getItemSpacing();

   public abstract int getItemHeight();
}
