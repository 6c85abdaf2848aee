package at.billa.service.config;

import android.widget.ImageView;

import com.readystatesoftware.viewbadger.BadgeView;

import bolts.CancellationToken;
import bolts.Task;

/**
 * What a home-screen or club tile shows and where it leads.
 */
public interface ISwipeViewConfig {

    enum BACKGROUND_COLOR {
        WHITE, RED
    }

    interface LabelProvider {
        CharSequence getLabel();
    }

    interface IconProvider {
        void setIcon(ImageView imageView);
    }

    boolean isLoginOnly();

    String getRoutingUrl();

    CharSequence getLabel();

    int getTextColor();

    /**
     * The event after which the tile is shown anew, or null.
     */
    String getTaskMessage();

    boolean isAnimatIn();

    BACKGROUND_COLOR getBackgroundColor();

    void setIcon(ImageView imageView);

    /**
     * Fills the badge; the task ends with the badge, or is cancelled with the token.
     */
    Task<BadgeView> setBadge(CancellationToken token, BadgeView badgeView);
}
