/*
 * Keeps a tile's settings and hands them to the tile views through the interface getters;
 * instances come only from the nested builder, since the constructor is private. Label and icon
 * are asked of their providers on each call, and badge filling runs as a Bolts task that checks
 * the cancellation token both before and after the badge action.
 */
package at.billa.service.config;

import android.graphics.Color;
import android.widget.ImageView;

import com.readystatesoftware.viewbadger.BadgeView;

import bolts.CancellationToken;
import bolts.Task;

/**
 * A tile's settings, made with SwipeViewConfigBuilder. Without a badge action the badge is
 * hidden.
 */
public class SwipeViewConfig implements ISwipeViewConfig {

    /**
     * Fills a tile's badge, e.g. with a count, or hides it.
     */
    public interface BadgeAction {
        Task<BadgeView> run(BadgeView badgeView);
    }

    private boolean loginOnly;
    private String routingUrl;
    private LabelProvider labelProvider;
    private IconProvider iconProvider;
    /**
     * These are the defaults when the builder leaves them unset: black text, animated entry and a
     * white background.
     */
    private int textColor = Color.BLACK;
    private String taskMessage;
    private boolean animateIn = true;
    private BACKGROUND_COLOR backgroundColor = BACKGROUND_COLOR.WHITE;
    private BadgeAction badgeAction;

    private SwipeViewConfig() {
    }

    @Override
    public boolean isLoginOnly() {
        return loginOnly;
    }

    @Override
    public String getRoutingUrl() {
        return routingUrl;
    }

    @Override
    public CharSequence getLabel() {
        // The provider is asked on every call, so the label can change between calls; without a
        // provider the tile shows an empty label.
        return labelProvider == null ? "" : labelProvider.getLabel();
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public String getTaskMessage() {
        return taskMessage;
    }

    @Override
    public boolean isAnimatIn() {
        return animateIn;
    }

    @Override
    public BACKGROUND_COLOR getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setIcon(ImageView imageView) {
        // Without a provider the image view is left as it is.
        if (iconProvider != null) {
            iconProvider.setIcon(imageView);
        }
    }

    @Override
    public Task<BadgeView> setBadge(CancellationToken token, final BadgeView badgeView) {
        // A token that is already cancelled ends here, before the badge is touched.
        if (token.isCancellationRequested()) {
            return Task.cancelled();
        }
        if (badgeAction == null) {
            badgeView.hide();
            return Task.forResult(badgeView);
        }
        // The action's task is passed through, fault included, unless the token was cancelled
        // while it ran; then the task is reported as cancelled even if the action succeeded.
        return badgeAction.run(badgeView).continueWithTask(task -> token.isCancellationRequested() ? Task.<BadgeView>cancelled() : task);
    }

    public static class SwipeViewConfigBuilder {
        /**
         * Every setter writes into this one instance, and build returns it as is, so setters
         * called after build change the config already handed out.
         */
        private final SwipeViewConfig config = new SwipeViewConfig();

        public SwipeViewConfigBuilder setIsLoginOnly(boolean loginOnly) {
            config.loginOnly = loginOnly;
            return this;
        }

        public SwipeViewConfigBuilder setRoutingUrl(String routingUrl) {
            config.routingUrl = routingUrl;
            return this;
        }

        public SwipeViewConfigBuilder setLabelProvider(LabelProvider labelProvider) {
            config.labelProvider = labelProvider;
            return this;
        }

        public SwipeViewConfigBuilder setIcon(IconProvider iconProvider) {
            config.iconProvider = iconProvider;
            return this;
        }

        public SwipeViewConfigBuilder setTextColor(int textColor) {
            config.textColor = textColor;
            return this;
        }

        public SwipeViewConfigBuilder setTaskMessage(String taskMessage) {
            config.taskMessage = taskMessage;
            return this;
        }

        public SwipeViewConfigBuilder setAnimateIn(boolean animateIn) {
            config.animateIn = animateIn;
            return this;
        }

        public SwipeViewConfigBuilder setBackgroundColor(BACKGROUND_COLOR backgroundColor) {
            config.backgroundColor = backgroundColor;
            return this;
        }

        public SwipeViewConfigBuilder setBadgeAction(BadgeAction badgeAction) {
            config.badgeAction = badgeAction;
            return this;
        }

        /**
         * Nothing is checked here: unset fields keep their defaults or stay null, e.g. a null
         * routing URL.
         */
        public ISwipeViewConfig build() {
            return config;
        }
    }
}
