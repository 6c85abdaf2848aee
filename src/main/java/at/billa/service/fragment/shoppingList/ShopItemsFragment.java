/*
 * Shows the items of one shopping list, passed in the arguments, in a RecyclerView under a header
 * with the list name and a count. Items come from a ShopItemsListLoader started in init() on the
 * activity's LoaderManager under a random id chosen per instance in onCreate, and its callbacks
 * switch between the list and an empty message. Typing into or focusing the entry field reveals a
 * nested ShopItemSearchFragment and feeds it the search text. A picked item image is resized,
 * stored through ShoppingHelper and followed by a reload.
 */
package at.billa.service.fragment.shoppingList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.activity.ShoppinglistTutorialActivity;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.fragment.TrackingFragment;
import at.billa.service.loader.ShopItemsListLoader;
import at.billa.service.utils.ImagePicker;
import at.billa.service.utils.Tracker;
import at.billa.service.view.adapter.ShoppingItemsSwipeRecycleAdapter;

import bg.billa.app.R;

import bolts.Task;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class ShopItemsFragment extends TrackingFragment {
    /**
     * Argument key for the list, also read by ShopItemSearchFragment and written to the saved
     * state.
     */
    public static final String SHOPPING_LIST_KEY = "SHOPPING_LIST_KEY";

    /**
     * Tag under which init() adds the child search fragment and under which both field listeners
     * look it up.
     */
    private static final String SHOP_ITEM_SEARCH_FRAGMENT_TAG = "ShopItemSearchFragmentTag";

    /**
     * Public and mutable; onActivityResult reloads through this value rather than through
     * mLoaderId.
     */
    public static int SHOP_ITEMS_LIST_LOADER_ID = 450798781;
    /** This fragment's own loader id; the static one names the newest fragment's. */
    private int mLoaderId;
    @InjectView(id = R.id.progressBar)private ProgressBar progressBar;
    @InjectView(id = R.id.shopping_list) private RecyclerView mShoppingListView;
    @InjectView(id = R.id.list_name_tv) private TextView listNameTV;
    @InjectView(id = R.id.list_items_header) private View headerListInfoView;
    @InjectView(id = R.id.list_list_size_tv) private TextView listSizeTV;
    @InjectView(id = R.id.shopping_list_background_text) private TextView emptyListViewMessage;
    @InjectView(id = R.id.new_shoppint_list_et) private EditText newShoppingListED;
    @InjectView(id = R.id.add_new_item) private ImageView addNewItem;
    @InjectView(id = R.id.search_shop_items_view) private View searchView;

    /**
     * onActivityResult falls back to ShoppingHelper.getInstance when this is still null.
     */
    @InjectDependency private ShoppingHelper shoppingListHelper;
    @InjectDependency private Picasso picasso;

    private InputMethodManager imm;
    /**
     * Built by setCallback; init() hands it to restartLoader, so it must be set first.
     */
    private LoaderManager.LoaderCallbacks<List<ShoppingListShopItem>> mCallback;

    private ShoppingItemsSwipeRecycleAdapter mAdapter;

    /**
     * Read from the arguments in onCreateView and used by the header, the loader and the child
     * search fragment.
     */
    private ShoppingList mShoppingList;

    public static Fragment newInstance(ShoppingList shoppingList) {
        Fragment shopItemsFragment = new ShopItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SHOPPING_LIST_KEY, shoppingList);
        shopItemsFragment.setArguments(bundle);
        return shopItemsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One draw sets both ids, e.g. 12345 becomes this fragment's id and the shared static id,
        // so a later fragment's onCreate overwrites only the static one.
        SHOP_ITEMS_LIST_LOADER_ID = mLoaderId = new Random().nextInt();
        ShoppinglistTutorialActivity.Companion.showEklDetailTutorial(getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Injected views exist only once onCreateView has run, hence the null check.
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // The loader belongs to the activity's LoaderManager and outlives this view, so any
        // running load is cancelled here and its result is not delivered.
        AsyncTaskLoader loader = (AsyncTaskLoader) getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        // getLoader returns null when no loader with this id was started, for instance when init()
        // never ran.
        if(loader != null) {
            loader.cancelLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every fragment has its own loader id, so its loader is removed with it.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancelled pick changes nothing.
        if(resultCode == Activity.RESULT_CANCELED) return;

        Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, intent);

        // The request code is passed to updateShoppingListShopItem together with the bitmap, so
        // only positive codes with a non-null bitmap lead to an update.
        if(requestCode > 0 && bitmap != null) {
            bitmap = ImagePicker.resize(bitmap, 512, 512);

            if(shoppingListHelper == null) {
                shoppingListHelper = ShoppingHelper.getInstance(getActivity());
            }

            // onSuccess runs the reload on the UI thread only if the update task finished without
            // error or cancellation; forceLoad makes the loader fetch the list again with the
            // changed item.
            shoppingListHelper.updateShoppingListShopItem(requestCode, bitmap).onSuccess(task -> {
                getActivity().getSupportLoaderManager()
                        .getLoader(SHOP_ITEMS_LIST_LOADER_ID)
                        .forceLoad();
                return null;
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        // Binds the view fields and dependencies used below; setCallback must come before init
        // because init starts the loader with mCallback.
        Injector.inject(view, this);
        mShoppingList = (ShoppingList) getArguments().get(SHOPPING_LIST_KEY);
        setCallback();
        init();
        return view;
    }

    public ShoppingList getCurrentList() {
        return mShoppingList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SHOPPING_LIST_KEY, mShoppingList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrackPageView() {
        Tracker tracker = Tracker.getInstance(getContext().getApplicationContext());
        tracker.trackScreen("EinkaufslistenDetails", "Einkaufsliste");
    }


    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void init() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        // wrap makes the drawable tintable through DrawableCompat on every API level, and the
        // wrapped drawable is set back so the tint takes effect.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.billa_yellow_primary));
        progressBar.setIndeterminateDrawable(drawable);

        newShoppingListED.setHint(getResources().getString(R.string.add_new_shopping_list_item_hint));

        // use a linear layout manager
        mShoppingListView.setLayoutManager(mLayoutManager);

        //adapter
        mAdapter = new ShoppingItemsSwipeRecycleAdapter(this);
        mShoppingListView.setAdapter(mAdapter);
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip some
        // layout passes.
        mShoppingListView.setHasFixedSize(true);

        imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        mShoppingListView.setItemAnimator(new DefaultItemAnimator());
        mShoppingListView.addOnScrollListener(onScrollListener);

        headerListInfoView.setVisibility(View.VISIBLE);
        listNameTV.setText(mShoppingList.getName());

        emptyListViewMessage.setText(Html.fromHtml(getString(R.string.shopping_empty_list_message)));
        // Shown until the first load result arrives; onLoadFinished hides it when items exist.
        emptyListViewMessage.setVisibility(View.VISIBLE);


        addNewItem.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(),
                R.color.billa_yellow_primary),PorterDuff.Mode.SRC_ATOP));
        addNewItem.setContentDescription(getString(R.string.add_shop_item));
        // Hidden until the entry field gains focus.
        addNewItem.setVisibility(View.GONE);

        newShoppingListED.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();

                // The first non-empty text reveals the search panel; clearing the text does not
                // hide it again.
                if (!TextUtils.isEmpty(s) && searchView.getVisibility() != View.VISIBLE) {
                    searchView.setVisibility(View.VISIBLE);
                }

                // Only the part before the first colon, trimmed, is searched, e.g. "Milk : 2 l"
                // searches for "Milk"; every text change, an empty one included, is pushed to the
                // child search fragment found by its tag.
                if(!TextUtils.isEmpty(s) && search.contains(":")) {
                    search = search.substring(0, search.indexOf(":")).trim();
                }

                ((ShopItemSearchFragment)getChildFragmentManager().findFragmentByTag(SHOP_ITEM_SEARCH_FRAGMENT_TAG)).update(null, search);
            }
        });

        newShoppingListED.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows the add button and the keyboard; losing focus hides only the button.
                if(hasFocus) {
                    addNewItem.setVisibility(View.VISIBLE);
                    imm.showSoftInput(newShoppingListED, 0);
                } else {
                    addNewItem.setVisibility(View.GONE);
                }
                // On focus with the panel still hidden, the child search is reset to an empty term
                // before the panel is shown.
                if(hasFocus && searchView.getVisibility() != View.VISIBLE) {
                    ((ShopItemSearchFragment)getChildFragmentManager().findFragmentByTag(SHOP_ITEM_SEARCH_FRAGMENT_TAG)).update(null, "");
                    searchView.setVisibility(View.VISIBLE);
                }

            }
        });

        // commit() is asynchronous, so the child is found by its tag only after the transaction
        // has run; replace keeps a single search fragment in the container across repeated init()
        // calls.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.search_shop_items_view, ShopItemSearchFragment.newInstance(mShoppingList), SHOP_ITEM_SEARCH_FRAGMENT_TAG);
        ft.commit();

        // restartLoader drops any loader already under mLoaderId and builds a fresh one through
        // onCreateLoader, and forceLoad starts its load at once.
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, mCallback).forceLoad();
    }

    protected void setCallback() {
        mCallback = new LoaderManager.LoaderCallbacks<List<ShoppingListShopItem>>() {

            @Override
            public Loader<List<ShoppingListShopItem>> onCreateLoader(int i, Bundle bundle) {
                // Each created loader is bound to the list held at that moment.
                return new ShopItemsListLoader(getActivity(), mShoppingList);
            }

            @Override
            public void onLoadFinished(Loader<List<ShoppingListShopItem>> listLoader, List<ShoppingListShopItem> responseList) {
                // Null and empty results are treated alike: the adapter is cleared, the empty
                // message shown, the list hidden and the count made invisible.
                if (responseList == null || responseList.isEmpty()) {
                    mAdapter.setData(new ArrayList<>());
                    emptyListViewMessage.setVisibility(View.VISIBLE);
                    mShoppingListView.setVisibility(View.GONE);
                    listSizeTV.setVisibility(View.INVISIBLE);
                } else {
                    mShoppingListView.setVisibility(View.VISIBLE);
                    mShoppingListView.setAdapter(mAdapter);
                    mAdapter.setData(responseList);
                    // Only items whose state is 1 are counted, e.g. states 1, 0, 1 show "2"; the
                    // total size is not shown.
                    int count = 0;
                    for (ShoppingListShopItem s : responseList) {
                        if (s.getState() == 1) {
                            ++count;
                        }
                    }
                    listSizeTV.setVisibility(View.VISIBLE);
                    listSizeTV.setText(String.valueOf(count));
                    // Screen readers hear the label followed by the same count.
                    listSizeTV.setContentDescription(getString(R.string.elements_in_the_list) + " " + count);
                    mAdapter.notifyDataSetChanged();
                    emptyListViewMessage.setVisibility(View.GONE);

                }
            }
            @Override
            public void onLoaderReset(Loader<List<ShoppingListShopItem>> listLoader) {
                // A reset is only logged; the adapter keeps its current data.
                L.d("onLoaderReset");
            }

        };
    }
}
