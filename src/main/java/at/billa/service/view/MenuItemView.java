/*
 * A menu row view that inflates its own layout, binds its child views by annotation injection,
 * reads icon, label, divider color and action from XML attributes, and on tap passes the action to
 * RouterConfig with the view's context. Every constructor runs init; only the two attribute
 * constructors then run postInit, which needs the views that init binds.
 */
package at.billa.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

public class MenuItemView extends FrameLayout implements View.OnClickListener
{
    @InjectView(id = R.id.divider_menu_v)
    private View divider;
    @InjectView(id = R.id.icon_menu_iv)
    private ImageView icon;
    @InjectView(id = R.id.label_menu_tv)
    private TextView label;
    @InjectView(id = R.id.extra_icon_menu_iv)
    private ImageView extraIcon;
    @InjectView(id = R.id.menu_item_rl_root)
    private RelativeLayout menuItemRoot;

    /**
     * Route string from the menuAction attribute; it stays null for views built with the
     * context-only constructor, since postInit never runs for them.
     */
    private String action;

    public MenuItemView(Context ctx)
    {
        super(ctx);
        init();
    }

    public MenuItemView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init();
        postInit(attrs);
    }

    public MenuItemView(Context ctx, AttributeSet attrs, int defStyleAttr)
    {
        super(ctx, attrs, defStyleAttr);
        init();
        postInit(attrs);
    }

    private void init()
    {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout; the injection on the next line looks the annotated ids up among them, and
        // every view field stays null until it runs.
        LayoutInflater.from(getContext()).inflate(R.layout.view_menuitem, this, true);
        Injector.inject(this, this);
        // The listener sits on the inner root rather than on this view, so taps on the row's
        // content reach onClick.
        menuItemRoot.setOnClickListener(this);
    }

    private void postInit(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, at.billa.service.R.styleable.MenuItemView);
            Drawable imageDrawable = attributes.getDrawable(at.billa.service.R.styleable.MenuItemView_menuIcon);
            icon.setImageDrawable(imageDrawable);

            CharSequence labelText = attributes.getText(at.billa.service.R.styleable.MenuItemView_menuLabel);
            label.setText(labelText);

            // The divider is white when the attribute is absent.
            int dividerColor = attributes.getColor(at.billa.service.R.styleable.MenuItemView_menuDividerColor, Color.WHITE);
            divider.setBackgroundColor(dividerColor);

            action = attributes.getString(at.billa.service.R.styleable.MenuItemView_menuAction);
            // Recycled only after the last read, because the array can't be read once it is
            // returned.
            attributes.recycle();
        }
    }

    protected TextView getLabel()
    {
        return label;
    }

    public ImageView getExtraIcon()
    {
        return extraIcon;
    }

    protected String getAction()
    {
        return action;
    }

    @Override
    public void onClick(View view)
    {
        // The clicked view is ignored; each tap opens the same action string in this view's
        // context.
        RouterConfig.getInstance().open(getContext(), action);
    }
}
