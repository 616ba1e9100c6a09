/*
 * Binds each wrapped process to a row that shows its icon, the label PackageManager gives for its
 * package, and a check box tied to the wrapper's selected flag. Ticking a box writes straight into
 * the wrapper, so callers read the choices back from the list they passed in. setData swaps the
 * list and redraws every row, while removeItem and removeAll change the list in place and notify
 * the view.
 */
package net.rendador;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.cleaner.app.R;
import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the CPU cooler's running apps: icon, name and a box that chooses the app for closing.
 * It works on the list it is given, so removing a row removes the entry from that list.
 */
public class ProcessListAdapter extends RecyclerView.Adapter<ProcessListAdapter.Holder>
{
    private final Context context;
    /**
     * Starts empty, so getItemCount and isEmpty work before setData is called.
     */
    private List<AppEntity.ProcessInfoWrapper> data = new ArrayList<AppEntity.ProcessInfoWrapper>();

    public ProcessListAdapter(Context context)
    {
        this.context = context;
    }

    public void setData(List<AppEntity.ProcessInfoWrapper> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    public boolean isEmpty()
    {
        return data.isEmpty();
    }

    public void removeItem(int position)
    {
        // position must be a current index. notifyItemRemoved lets the view animate just that row
        // instead of rebinding them all.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void removeAll()
    {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cpu_process, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        final AppEntity.ProcessInfoWrapper item = data.get(position);
        String packageName = item.processInfo.getProcess_PackgeName();
        holder.icon.setImageDrawable(item.appIcon);
        holder.name.setText(getLabel(packageName));
        // The holder may be recycled from another row. Clearing the old listener first keeps
        // setChecked from writing this row's state into the previous item.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(item.selected);
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                item.selected = isChecked;
            }
        });
    }

    /**
     * Falls back to the package name when PackageManager finds no app by that name.
     */
    private CharSequence getLabel(String packageName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return packageName;
        }
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does not search the
     * layout again.
     */
    static class Holder extends RecyclerView.ViewHolder
    {
        final ImageView icon;
        final TextView name;
        final CheckBox selected;

        Holder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_process_icon);
            name = itemView.findViewById(R.id.tv_process_name);
            selected = itemView.findViewById(R.id.cb_process_selected);
        }
    }
}
