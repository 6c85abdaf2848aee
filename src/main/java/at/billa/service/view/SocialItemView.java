/*
 * A social-link row view that inflates its layout, binds its icon, label and root by annotation
 * injection, fills the icon, label and action from XML attributes, and on tap hands the action to
 * RouterConfig. init must run before postInit, because postInit writes into the injected views;
 * the context-only constructor skips postInit and leaves the action null.
 */
package at.billa.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.billa.service.utils.RouterConfig;

import bg.billa.app.R;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class SocialItemView extends FrameLayout implements View.OnClickListener
{
    @InjectView(id = R.id.icon_social_iv)
    private ImageView icon;
    @InjectView(id = R.id.label_social_tv)
    private TextView label;
    @InjectView(id = R.id.social_item_rl_root)
    private RelativeLayout socialItemRoot;

    /**
     * Route string from the menuAction attribute; null when the view is built without attributes.
     */
    private String action;

    public SocialItemView(Context ctx)
    {
        super(ctx);
        init();
    }

    public SocialItemView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init();
        postInit(attrs);
    }

    public SocialItemView(Context ctx, AttributeSet attrs, int defStyleAttr)
    {
        super(ctx, attrs, defStyleAttr);
        init();
        postInit(attrs);
    }

    private void init()
    {
        // Attached inflation makes the layout's views children of this view so injection can find
        // their ids; the fields are null until then.
        LayoutInflater.from(getContext()).inflate(R.layout.view_social_item, this, true);
        Injector.inject(this, this);
        // Taps on the inner root, not on this view itself, trigger onClick.
        socialItemRoot.setOnClickListener(this);
    }

    private void postInit(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Uses the MenuItemView styleable, so both views share the same attributes. The
            // divider color is ignored here.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, at.billa.service.R.styleable.MenuItemView);
            Drawable imageDrawable = attributes.getDrawable(at.billa.service.R.styleable.MenuItemView_menuIcon);
            icon.setImageDrawable(imageDrawable);

            CharSequence labelText = attributes.getText(at.billa.service.R.styleable.MenuItemView_menuLabel);
            label.setText(labelText);

            action = attributes.getString(at.billa.service.R.styleable.MenuItemView_menuAction);
            // Recycled only after the last attribute read.
            attributes.recycle();
        }
    }

    protected TextView getLabel()
    {
        return label;
    }

    protected String getAction()
    {
        return action;
    }

    @Override
    public void onClick(View view)
    {
        // Every tap opens the same stored action, whichever child was clicked.
        RouterConfig.getInstance().open(getContext(), action);
    }
}
