/*
 * Shows one shopping-list item's image full screen together with its name, looking the item up by
 * an id passed in the intent. The lookup runs as a Bolts task, and the views are filled in its
 * success continuation on the UI thread. Tapping the image ends the activity through the
 * shared-element exit transition.
 */
package at.billa.service.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.squareup.picasso.Picasso;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;

public class ShopItemImageActivity extends AppCompatActivity {

    @InjectView(id = R.id.activity_shopitem_iv_image)
    private ImageView image;

    @InjectView(id = R.id.activity_shopitem_tv_title)
    private TextView title;

    @InjectDependency
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppitemimage);
        Injector.inject(this);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        // -1 marks a missing extra and is passed to the lookup unchanged.
        int shopItemId = getIntent().getIntExtra("INTENT_EXTRA_SHOPPINGLIST_SHOPITEM", -1);

        ShoppingHelper.getInstance(this).getShoppingListShopItemById(shopItemId).onSuccess(new Continuation<ShoppingListShopItem, Void>() {
            @Override
            public Void then(Task<ShoppingListShopItem> task) throws Exception {
                ShoppingListShopItem shopItem = task.getResult();

                // With no image URL, the item's stored bytes are decoded into a bitmap; otherwise
                // Picasso fetches the URL into the view.
                if (TextUtils.isEmpty(shopItem.getImageUrl())) {
                    image.setImageBitmap(BitmapFactory.decodeByteArray(shopItem.getImage(), 0, shopItem.getImage().length));
                } else {
                    picasso.load(shopItem.getImageUrl()).into(image);
                }
                title.setText(shopItem.getShopItem().getName());

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
