/*
 * Shows the home screen entries, each with an icon, a label and a lock badge. Clicking an entry
 * passes its config to a ClickReceiver. The receiver also supplies the context used for inflation,
 * injection and the login check. The badge is visible on entries marked login-only while the user
 * is not logged in.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.config.ISwipeViewConfig;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.view.viewHolders.HomeScreenViewHolder;

import bg.billa.app.R;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

import org.droidparts.Injector;

public class HomeScreenRecyclerAdapter extends RecyclerView.Adapter<HomeScreenViewHolder> {

    private Context context;
    private List<ISwipeViewConfig> items;
    private ClickReceiver receiver;

    @Override
    public HomeScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the receiver's context rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.view_item_homesscreen, parent, false);
        HomeScreenViewHolder vh = new HomeScreenViewHolder(v);
        // Each holder's badge is set up once here with the lock drawable and shown by default;
        // onBindViewHolder then shows or hides it per item.
        vh.badgeView.setFocusable(false);
        vh.badgeView.setFocusableInTouchMode(false);
        vh.badgeView.setTextColor(Color.WHITE);
        vh.badgeView.setBadgeBackgroundColor(Color.RED);
        vh.badgeView.setBackgroundResource(R.drawable.icon_lock);
        vh.badgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        vh.badgeView.show();
        return vh;
    }
    @Override
    public void onBindViewHolder(HomeScreenViewHolder holder, int position) {
        ISwipeViewConfig swipeViewConfig = items.get(position);
        swipeViewConfig.setIcon(holder.image);
        final CharSequence title = swipeViewConfig.getLabel();
        holder.label.setText(title);
        // Login state is read on every bind, so a login or logout changes the badges only after
        // rows are bound again.
        if (swipeViewConfig.isLoginOnly() && !LoginHelper.getInstance(context).isLogIn()) {
            holder.badgeView.show();
        } else {
            holder.badgeView.hide();
        }
        // The click handler reads the config back from the root's tag at click time, so it gets
        // whichever item is bound to that row when it is clicked.
        holder.root.setTag(R.id.quickbar_route_tag, swipeViewConfig);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiver.openRoute((ISwipeViewConfig) v.getTag(R.id.quickbar_route_tag));
            }
        });
        holder.image.setContentDescription(swipeViewConfig.getLabel());
    }

    /**
     * The receiver must be non-null, because it supplies the context for injection and for later
     * inflation and login checks.
     */
    public HomeScreenRecyclerAdapter(ClickReceiver receiver, List<ISwipeViewConfig> items) {
        super();
        Injector.inject(receiver.getContext(), this);
        this.context = receiver.getContext();
        this.items = items;
        this.receiver = receiver;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Implemented by the host. It performs navigation for a tapped entry and provides the context
     * the adapter works with.
     */
    public interface ClickReceiver {
        /**
         * opens the Route for the swipeViewConfig
         */
        void openRoute(ISwipeViewConfig swipeViewConfig);

        Context getContext();
    }
}
