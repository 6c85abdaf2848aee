/*
 * Lists the user's shopping lists and creates new ones from a text field on the same screen. A
 * ShoppingListLoader under one fixed id is restarted on every resume, after the add button creates
 * a list, and when the adapter calls refresh. The add button creates a list and stays on the
 * overview. Done or Enter creates a list and then opens ShopItemsFragment for the new list through
 * the NavigationContainer host. An empty or null result hides the list and shows a message
 * instead.
 */
package at.billa.service.fragment.shoppingList;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.activity.ShoppinglistTutorialActivity;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.fragment.TrackingFragment;
import at.billa.service.loader.ShoppingListLoader;
import at.billa.service.utils.Tracker;
import at.billa.service.utils.UIUtils;
import at.billa.service.view.adapter.ShoppingRecycleAdapter;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * Passes itself to ShoppingRecycleAdapter as RefreshCallBack, so the adapter can ask for a reload.
 */
public class ShoppingListFragment extends TrackingFragment implements ShoppingRecycleAdapter.RefreshCallBack {

    @InjectDependency
    private ShoppingHelper shoppingListHelper;

    @InjectView(id = R.id.shopping_list)
    private RecyclerView mShoppingListView;
    @InjectView(id = R.id.shopping_list_background_text)
    private TextView emptyListViewMessage;
    @InjectView(id = R.id.add_new_item)
    private ImageView addNewItem;
    @InjectView(id = R.id.new_shoppint_list_et)
    private EditText newShoppingListED;

    private ShoppingRecycleAdapter mAdapter;

    private LoaderManager.LoaderCallbacks<List<ShoppingList>> mCallback;
    /**
     * Set in onAttach and used for the loader and for the adapters built in onLoadFinished.
     */
    private Context mContext;
    private InputMethodManager imm;

    public static Fragment newInstance() {
        return new ShoppingListFragment();
    }


    /**
     * Both overrides only call super.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every onCreate; whether the tutorial actually appears is decided inside
        // showEklTutorial.
        ShoppinglistTutorialActivity.Companion.showEklTutorial(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopping, container, false);
        // Injection has to come before init, which uses the injected views.
        Injector.inject(rootView, this);
        init();
        setCallback();
        return rootView;
    }

    public void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mShoppingListView.setLayoutManager(linearLayoutManager);
        mAdapter = new ShoppingRecycleAdapter(getActivity(), this);
        mShoppingListView.setAdapter(mAdapter);
        mShoppingListView.setHasFixedSize(true);
        mShoppingListView.setItemAnimator(new DefaultItemAnimator());
        mShoppingListView.addOnScrollListener(onScrollListener);
        // Html.fromHtml renders the markup in the message string.
        emptyListViewMessage.setText(Html.fromHtml(getString(R.string.no_list_message)));

        addNewItem.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.billa_yellow_primary), PorterDuff.Mode.SRC_ATOP));
        addNewItem.setContentDescription(getString(R.string.add_shopping_list));
        addNewItem.setOnClickListener(view -> {
            // The trim check rejects blank input, but the untrimmed text is used as the name, so "
            // Party " is saved with its spaces.
            if (!TextUtils.isEmpty(newShoppingListED.getText().toString().trim())) {
                shoppingListHelper.createShoppingList(new ShoppingList(newShoppingListED.getText().toString(),
                        1))
                        .onSuccess(task -> {
                            UIUtils.clearEditTextWithAnimation(newShoppingListED);
                            // The same id 45068110 is used here, in onResume and in refresh.
                            // restartLoader therefore drops the old loader and builds a fresh
                            // ShoppingListLoader through onCreateLoader, and forceLoad starts it.
                            getActivity().getSupportLoaderManager().restartLoader(45068110, null, mCallback).forceLoad();

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }
        });

        // The add button is visible only while the entry field has focus.
        newShoppingListED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editText, boolean hasFocus) {
                if (hasFocus) {
                    addNewItem.setVisibility(View.VISIBLE);
                } else {
                    addNewItem.setVisibility(View.GONE);
                }
            }
        });

        newShoppingListED.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter comes as key down and key up; only the key down creates.
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())
                            && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        shoppingListHelper.createShoppingList(new ShoppingList(newShoppingListED.getText().toString(),
                                1))
                                .onSuccess(new Continuation<ShoppingList, Void>() {
                                    @Override
                                    public Void then(Task<ShoppingList> task) throws Exception {
                                        newShoppingListED.setText("");
                                        imm.hideSoftInputFromWindow(newShoppingListED.getWindowToken(), 0);
                                        ((NavigationContainer) getActivity()).replaceContent(ShopItemsFragment.newInstance(task.getResult()), true);
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                    }

                    // Returns true for every Done or Enter, even when nothing was created, so the
                    // TextView skips its default action.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the field's window token is still available.
        imm.hideSoftInputFromWindow(newShoppingListED.getWindowToken(), 0);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on each resume picks up lists changed on other screens.
        getActivity().getSupportLoaderManager().restartLoader(45068110, null, mCallback).forceLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onTrackPageView() {
        // The screen name and category strings are passed to the tracker exactly as given.
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("EinkaufslistenUebersicht",
                "Einkaufsliste");
    }

    protected void setCallback() {
        mCallback = new LoaderManager.LoaderCallbacks<List<ShoppingList>>() {
            @Override
            public Loader<List<ShoppingList>> onCreateLoader(int i, Bundle bundle) {

                return new ShoppingListLoader(mContext);
            }

            @Override
            public void onLoadFinished(Loader<List<ShoppingList>> listLoader, List<ShoppingList> shoppingListScreenAdapterBeans) {

                // A non-empty result gets a new adapter each time. An empty or null result clears
                // the existing adapter and shows the empty message.
                if (shoppingListScreenAdapterBeans != null && !shoppingListScreenAdapterBeans.isEmpty()) {
                    mShoppingListView.setVisibility(View.VISIBLE);
                    mAdapter = new ShoppingRecycleAdapter(mContext, ShoppingListFragment.this);
                    mShoppingListView.setAdapter(mAdapter);
                    mAdapter.setData(shoppingListScreenAdapterBeans);
                    mAdapter.notifyDataSetChanged();
                    emptyListViewMessage.setVisibility(View.GONE);
                } else {
                    mAdapter.setData(new ArrayList<ShoppingList>());
                    mShoppingListView.setVisibility(View.GONE);
                    emptyListViewMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoaderReset(Loader<List<ShoppingList>> listLoader) {
                L.d("onLoaderReset");
            }
        };
    }

    /**
     * Called by ShoppingRecycleAdapter; it reloads through the same loader id as onResume.
     */
    @Override
    public void refresh() {
        getActivity().getSupportLoaderManager().restartLoader(45068110, null, mCallback).forceLoad();
    }
}
