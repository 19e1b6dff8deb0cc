/*
 * Renders archive entries as rows with a folder or file-type icon, name, size and date, plus a
 * selection checkbox. Tapping a checkbox flips the selected flag on the bean itself, redraws the
 * list and notifies the optional SelectionListener. A presenter holding the same bean objects can
 * therefore recount the selection from their flags. Rows are recycled through a ViewHolder kept in
 * a keyed view tag.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.zipfile.ZipStatistics;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileTypeIconHelper;

import java.util.List;

public class ZipPreviewAdapter extends BaseAdapter
{
    
    /**
     * Held as passed, without copying, so later changes by the owner show after
     * notifyDataSetChanged.
     */
    private List<ZipPreviewFileBean> items;
    
    private class ViewHolder
    {
        public ImageView icon;
        
        public TextView name;
        
        public TextView size;
        
        public ImageView checkbox;
        
        public View divider;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ZipPreviewAdapter(List<ZipPreviewFileBean> items)
    {
        this.items = items;
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    public ZipPreviewFileBean getItemAt(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            
            // Inflated without a parent, so layout params declared on the row's root are not
            // applied.
            convertView = View.inflate(parent.getContext().getApplicationContext(),
                    R.layout.item_zip_pre,
                    null);
            
            holder.icon = convertView.findViewById(R.id.item_zip_pre_icon);
            
            holder.name = convertView.findViewById(R.id.item_zip_pre_name);
            
            holder.size = convertView.findViewById(R.id.item_zip_pre_size);
            
            holder.checkbox = convertView.findViewById(R.id.item_zip_pre_checkbox);
            
            holder.divider = convertView.findViewById(R.id.item_zip_pre_divider);
            
            // The holder is stored under a keyed tag, the layout id, and must be read back with
            // the same key.
            convertView.setTag(R.layout.item_zip_pre, holder);
            
        }
        else
        {
            holder = (ViewHolder) convertView.getTag(R.layout.item_zip_pre);
        }
        
        final ZipPreviewFileBean item = getItemAt(position);
        
        if (item.isDirectory())
        {
            holder.icon.setImageResource(R.drawable.file_type_folder);
        }
        else
        {
            FileTypeIconHelper.setFileTypeIcon(item.getFileName(), holder.icon);
        }
        holder.name.setText(item.getFileName());
        
        // 如果是文件夹,只显示最后修改时间
        if (item.isDirectory())
        {
            // Folders show only the date; files show size, a space and the date.
            holder.size.setText(DateUtils.formatSlashDateTime(item.getLastModified()));
            
        }
        else
        {
            holder.size.setText(FileSizeFormatter2.formatSize(item.getSize())
                    + " "
                    + DateUtils.formatSlashDateTime(item.getLastModified()));
        }
        
        // 最后一行不显示分割线
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE
                : View.VISIBLE);
        
        holder.checkbox.setImageResource(item.isSelected() ? R.drawable.choose_all
                : R.drawable.choose_none);
        
        // A new listener is attached on every bind and captures the bean at this position, so a
        // recycled row always toggles the entry it currently shows.
        holder.checkbox.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                item.setSelected(!item.isSelected());
                
                // Redraws so the checkbox image picks up the new flag.
                notifyDataSetChanged();
                
                if (selectionListener != null)
                {
                    selectionListener.onSelectionChanged();
                }
                
                // One statistics event per toggle, whether selecting or clearing.
                ZipStatistics.report("c000_zip_select");
            }
        });
        
        return convertView;
    }
    
    private SelectionListener selectionListener;
    
    public void setSelectionListener(SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }
    
}
