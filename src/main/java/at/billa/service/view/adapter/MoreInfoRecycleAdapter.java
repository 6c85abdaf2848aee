/*
 * Lists info links, each with a name and an icon, and opens a link's URL through RouterConfig when
 * its row is tapped. The adapter keeps its own list and copies entries into it in setData.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.model.MoreInfoUrl;
import at.billa.service.utils.RouterConfig;
import at.billa.service.view.viewHolders.MoreInfoViewHolder;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.List;

public class MoreInfoRecycleAdapter extends RecyclerView.Adapter<MoreInfoViewHolder> {

    private Context mContext;
    private List<MoreInfoUrl> mData = new ArrayList<>();

    public MoreInfoRecycleAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the contents in place and keeps no reference to the argument, so later changes to
     * that list do not show. It does not notify the RecyclerView.
     */
    public void setData(List<MoreInfoUrl> data) {
        mData.clear();
        mData.addAll(data);
    }

    @Override
    public MoreInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_moreinfo_item, parent, false);
        return new MoreInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreInfoViewHolder holder, int position) {
        final MoreInfoUrl infoUrl = mData.get(position);
        holder.infoUrlName.setText(infoUrl.getName());
        holder.infoUrlIcon.setImageResource(infoUrl.getIcon());
        // The click handler captures this bind's infoUrl and opens it with the constructor's
        // context.
        holder.root.setOnClickListener(view -> RouterConfig.getInstance().open(mContext, infoUrl.getUrl()));
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }
}
