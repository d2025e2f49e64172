/*
 * Builds and drives a restaurant menu screen: a vertical RecyclerView backed by MenuCardRVAdapter,
 * with a sticky category strip (staticCategoryLayout) laid over it that holds a horizontal
 * CategoryAdapter list. Scrolling the menu changes which category is highlighted and whether the
 * strip shows. Tapping a category scrolls the menu, and setFocusProduct scrolls to a category or
 * product so it lands just below the strip. initLayout must run before the other methods, because
 * it creates the menu adapter and looks up the strip views, and it does so only when the dataset
 * has a current restaurant. onResume attaches the scroll listener, onPause detaches it, and
 * resetEditSearchText wires the adapter's search field so that typing hides the header info and
 * the strip.
 */
package com.telvinor.android.activity.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.activity.MenuCardActivity;
import com.telvinor.android.activity.content.MenuCardRVAdapter.TabView;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Category;
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviewItem;
import com.telvinor.android.views.TakeawayEditText;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuCardContent extends TakeawayContent {

    private RecyclerView menucardList;
    private TakeawayTextView staticCategoryDescription;
    private TakeawayTextView staticCategoryTimes;
    private View menuCardContainer;
    private DisplayMetrics metrics;
    private RecyclerView categoryRecyclerView;
    private CategoryAdapter categoryAdapter;
    private MenuCardRVAdapter menucardAdapter;
	/**
	 * Created anew in each onResume and removed in onPause, so only one instance is attached to
	 * the list at a time.
	 */
	private RecyclerView.OnScrollListener staticCategoryLayoutScrollListener;
    /**
     * Read by setStaticCategoryName together with productHash; while menu is null that method does
     * nothing.
     */
    ArrayList<Category> menu;
    /**
     * Keyed by category id; each adapter's getCount() is taken as that category's product count,
     * and each category is assumed to occupy one header row plus that many product rows.
     */
    HashMap<String, ArrayAdapter<String>> productHash;
    /**
     * Caller-supplied watcher; it is kept so the next resetEditSearchText call can detach it
     * before attaching a new one.
     */
    private TextWatcher textWatcher;
    /**
     * Internal watcher that toggles the clear button and header info; it is kept for the same
     * detach-before-reattach reason.
     */
    private TextWatcher requestFocusWatcher;
    private View staticCategoryLayout;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayoutManager menuCardLayoutManager;
        // metrics is filled only in the tablet branch and stays null on phones.
        if (dataset.isTablet()) {
            this.menuCardContainer = inflater.inflate(R.layout.menu_card_content_tablet, container, false);
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            this.menuCardContainer = inflater.inflate(R.layout.menu_card_content, container, false);
        }

        menucardList = (RecyclerView) menuCardContainer.findViewById(R.id.menuListView);
        // Both requestChildRectangleOnScreen overloads return false, so a child that gains focus,
        // such as the search field, does not make the list scroll to bring it on screen.
        menuCardLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };
        menucardList.setLayoutManager(menuCardLayoutManager);

        final MenuCardContent content = this;

        if(dataset.getCurrentRestaurant() != null) {
            // The first callback runs on a tab change: on the menu tab the strip shows only when
            // the first visible row is past position 0, and on any other tab it is hidden.
            menucardAdapter = new MenuCardRVAdapter((MenuCardActivity) activity, dataset.getCurrentRestaurant(), tab -> {
                if (tab == TabView.MENU) {
                    int position = ((LinearLayoutManager) content.menucardList.getLayoutManager()).findFirstVisibleItemPosition();
                    if (position == 0) {
                        content.staticCategoryLayout.setVisibility(View.GONE);
                    } else {
                        content.staticCategoryLayout.setVisibility(View.VISIBLE);
                        content.setStaticCategoryName();
                    }
                } else {
                    content.staticCategoryLayout.setVisibility(View.GONE);
                }

                return null;
            }, () -> {
                content.showMap(true);
                return null;
            }, () -> {
                if (content.menucardList != null) {
                    content.menucardList.requestDisallowInterceptTouchEvent(false);
                }
            });
            menucardList.setAdapter(menucardAdapter);

            staticCategoryLayout = menuCardContainer.findViewById(R.id.staticCategoryLayout);
            // The strip hides the category name row and shows only the horizontal category list.
            staticCategoryLayout.findViewById(R.id.txtCategoryName).setVisibility(View.GONE);
            staticCategoryDescription = (TakeawayTextView) staticCategoryLayout.findViewById(R.id.txtCategoryDescription);
            staticCategoryTimes = (TakeawayTextView) staticCategoryLayout.findViewById(R.id.txtCategoryTimes);
            categoryRecyclerView = staticCategoryLayout.findViewById(R.id.categoryRecyclerView);
            categoryRecyclerView.setVisibility(View.VISIBLE);
            categoryRecyclerView.setHasFixedSize(true);
            // The strip and all its descendants are hidden from accessibility services.
            ViewCompat.setImportantForAccessibility(staticCategoryLayout, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            setListScroller(menucardList);
            initMapsLayout();
        }

        return menuCardContainer;
    }

    @Override
    public void onResume() {
	    super.onResume();

        staticCategoryLayoutScrollListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pos1 = ((LinearLayoutManager) MenuCardContent.this.menucardList.getLayoutManager()).findFirstVisibleItemPosition();
                int pos2 = ((LinearLayoutManager) MenuCardContent.this.menucardList.getLayoutManager()).findLastVisibleItemPosition();
                boolean isUpScrolling = dy < 0;

                List<Integer> categoryPositions = MenuCardContent.this.menucardAdapter.getMenucardCategoryPositions();
                // Category header positions are adapter rows. A header one row below the first
                // visible row selects its own category, and a header two or three rows below
                // selects the previous one. Example: headers [3, 10, 18] with pos1 = 8 selects
                // index 0, and pos1 = 9 selects index 1.
                for (Integer categoryPos : categoryPositions) {
                    if (categoryPos - 1 == pos1) {
                        if (categoryAdapter != null) {
                            categoryAdapter.setSelectedPosition(categoryPositions.indexOf(categoryPos));
                        }
                    }

                    if ((categoryPos - 2 == pos1 || (categoryPos - 3 == pos1)) && categoryAdapter != null) {
                        categoryAdapter.setSelectedPosition(categoryPositions.indexOf(categoryPos) - 1);
                    }
                }

                // When scrolling down reaches the last row, the last category is selected, because
                // its header may never get near the top.
                if (!isUpScrolling && categoryAdapter != null) {
                    if (pos2 == menucardAdapter.getItemCount() - 1) {
                        categoryAdapter.setSelectedPosition(categoryPositions.size() - 1);
                    }
                }

                boolean isOnMenuTab = getTabView() == TabView.MENU;
                boolean showStaticCategory = pos1 > 0;

                // The strip is visible only when header info is on, the list is scrolled past row
                // 0, and the menu tab is active.
                int visibility = MenuCardContent.this.menucardAdapter.getHeaderInfoVisible() && showStaticCategory && isOnMenuTab
                        ? View.VISIBLE : View.GONE;
                MenuCardContent.this.staticCategoryLayout.setVisibility(visibility);
            }
        };

        menucardList.addOnScrollListener(staticCategoryLayoutScrollListener);
    }

    @Override
    public void onPause() {
        menucardList.removeOnScrollListener(staticCategoryLayoutScrollListener);
	    super.onPause();
    }

    /**
     * The first call creates the strip adapter and its horizontal layout; later calls only update
     * its names. A tap on the strip scrolls the strip and tells the menu adapter to select that
     * category.
     */
    public void setSortedCategoryNames(ArrayList<String> names) {
        final MenuCardContent content = this;
        if (categoryAdapter != null) {
            categoryAdapter.updateCategories(names);
        } else {
            categoryAdapter = new CategoryAdapter((MenuCardActivity) activity, names, integer -> {
                content.categoryRecyclerView.smoothScrollToPosition(integer);
                content.menucardAdapter.selectCategoryPosition(integer);
                return null;
            });
            LinearLayoutManager horizontalLayout = new StartPositionLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            categoryRecyclerView.setLayoutManager(horizontalLayout);
            categoryRecyclerView.setAdapter(categoryAdapter);
        }

        // A separate CategoryAdapter is handed to the menu adapter on every call; its tap callback
        // only scrolls the strip.
        menucardAdapter.setHorizontalAdapter(new CategoryAdapter((MenuCardActivity) activity, names, integer -> {
            content.categoryRecyclerView.smoothScrollToPosition(integer);
            return null;
        }));
    }

    @Override
    public void resetTexts() {
        TakeawayLog.log("restTexts");
        super.resetTexts();
        if (menucardAdapter != null) {
            menucardAdapter.notifyDataSetChanged();
        }
        // Re-derives the highlighted category from the current scroll position after the rows are
        // rebound.
        setStaticCategoryName();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the list's x and y in window coordinates.
     */
    public int[] getListviewPosition() {
        int[] globalLocation = new int[2];
        menucardList.getLocationInWindow(globalLocation);
        return globalLocation;
    }

    public int getListWidth() {
        return menucardList.getMeasuredWidth();
    }

    @Override
    public void stopScrolling() {
        // Stops any running fling.
        menucardList.stopScroll();
    }

    /**
     * An offset of 0 puts row 0 flush with the list's top edge.
     */
    @Override
    public void scrollToTop() {
        ((LinearLayoutManager) menucardList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    /**
     * Returns 0 before initLayout has set up the list.
     */
    public int getListPosition() {
        if (menucardList != null) {
            return ((LinearLayoutManager) menucardList.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            return 0;
        }
    }

    /**
     * Reports the menu tab while no adapter exists, for example when there was no current
     * restaurant.
     */
    public TabView getTabView() {
        if (menucardAdapter == null) {
            return TabView.MENU;
        } else {
            return menucardAdapter.getTab();
        }
    }

    public void setTabView(TabView tab) {
        // The comparison is made before setTab, since afterwards the tabs would always match; the
        // list scrolls to the top only on a real change.
        boolean hasChanged = menucardAdapter.getTab() != tab;
        menucardAdapter.setTab(tab);
        if (hasChanged) {
            scrollToTop();
        }
    }

    public void setMenucard(List<Category> menucard) {
        this.menucardAdapter.setMenuList(menucard);
    }

    /**
     * With exactly one argument, that value is used as the category index. Otherwise the category
     * is found from the first visible row. Example: categories with 3 and 5 products end at
     * cumulative rows 4 and 10, so first visible row 6 gives category 1.
     */
    public void setStaticCategoryName(int... position) {
        if (menu == null) {
            return;
        }

        boolean hasturnovers = false;

        int firstVisibleIndex = 0;

        if (position == null || position.length != 1) {
            int index = 0;
            firstVisibleIndex = ((LinearLayoutManager) menucardList.getLayoutManager()).findFirstVisibleItemPosition();
            // find the category that contains the first visible list item
            for (int i = 0; i < menu.size(); i++) {
                // firstVisibleIndex is reused: it holds a row position before the match and a
                // category index after it.
                index += productHash.get(menu.get(i).getCatid()).getCount() + 1;
                if (index > firstVisibleIndex) {
                    firstVisibleIndex = i;
                    hasturnovers = true;
                    break;
                }
            }
        } else {
            firstVisibleIndex = position[0];
            hasturnovers = true;
        }

        // If the first visible row lies beyond every category, nothing is selected or changed.
        if (hasturnovers) {
            if (categoryAdapter != null) {
                categoryAdapter.setSelectedPosition(firstVisibleIndex);
            }

            staticCategoryDescription.setVisibility(View.GONE);
            staticCategoryTimes.setVisibility(View.GONE);
            // The relayout is posted to run after the current pass and is skipped once the
            // activity is finishing or isAdded() is false.
            staticCategoryLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && isAdded()) {
                        staticCategoryLayout.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Scroll to Category
     */
    public void setFocusProduct(final int cat, final int prod, boolean smoothscroll) {
        // Does nothing unless the menu tab is showing.
        if (menucardAdapter.getTab() == TabView.MENU) {
            TakeawayLog.log("Focus on product");

            final boolean smooth = smoothscroll;
            final ViewTreeObserver.OnGlobalLayoutListener productTargetViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    MenuCardContent.this.categoryAdapter.setSelectedPosition(cat);
                    // The target row is the category's header position plus prod; an out-of-range
                    // cat still selects the category but does not scroll.
                    List<Integer> categoryPos = MenuCardContent.this.menucardAdapter.getMenucardCategoryPositions();
                    if (cat >= 0 && cat < categoryPos.size()) {
                        int index = categoryPos.get(cat);
                        index += prod;

                        // The offset is the strip height minus its divider, so the target lands
                        // just under the strip. Example: strip 120 px and divider 2 px give an
                        // offset of 118.
                        int offset = MenuCardContent.this.staticCategoryLayout.getHeight() - MenuCardContent.this.staticCategoryLayout.findViewById(R.id.categoryDivider).getHeight();
                        if (smooth) {
                            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(MenuCardContent.this.activity) {
                                @Override
                                protected int getVerticalSnapPreference() {
                                    return LinearSmoothScroller.SNAP_TO_START;
                                }
                            };

                            // The smooth scroll snaps the target to the top and moves one row
                            // further when a product is given.
                            smoothScroller.setTargetPosition(index + (prod != 0 ? 1 : 0));
                            MenuCardContent.this.menucardList.getLayoutManager().startSmoothScroll(smoothScroller);
                        } else {
                            ((LinearLayoutManager) MenuCardContent.this.menucardList.getLayoutManager()).scrollToPositionWithOffset(index, (cat == 0 && prod==0) ? 0 : offset);
                        }
                    }
                    // Unregisters itself so the scroll happens only once per call.
                    MenuCardContent.this.staticCategoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };

            // A zero height means the strip has not been measured yet, so it is made visible and
            // the scroll waits for the next layout pass; otherwise the scroll runs at once.
            if (staticCategoryLayout.getHeight() == 0) {
                staticCategoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(productTargetViewTreeObserver);
                staticCategoryLayout.setVisibility(View.VISIBLE);
            } else {
                productTargetViewTreeObserver.onGlobalLayout();
            }
        }
    }



    /**
     * Returns an empty string while the adapter has no search view.
     */
    public String getSearchText() {
        TakeawayEditText searchMenucardBar = menucardAdapter.getSearchView();
        if (searchMenucardBar == null) {
            return "";
        }
        return searchMenucardBar.getText().toString();
    }

    public void clearSearchText() {
        TakeawayEditText searchMenucardBar = menucardAdapter.getSearchView();
        if (searchMenucardBar != null) {
            searchMenucardBar.setText("");
        }
    }

    /**
     * The adapter flag is also read by the scroll listener, so it decides whether the strip can
     * show again later.
     */
    public void setHeaderInfoVisibility(boolean visible) {
        menucardAdapter.setHeaderInfoVisible(visible);
        staticCategoryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void resetEditSearchText(final String text, String hint, TextWatcher textWatcher) {

        // Returns early on tablets, except 7-inch tablets in portrait.
        if (dataset.isTablet() && (!dataset.is7inchTablet() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            return;
        }
        TakeawayLog.log("reset edith search text");
        final TakeawayEditText searchMenucardBar = menucardAdapter.getSearchView();
        final View clearSearchText = menucardAdapter.getClearSearchView();

        if (clearSearchText == null || searchMenucardBar == null) {
            return;
        }
        // Old watchers are detached first so that repeated calls don't stack them and the setText
        // below triggers none of them.
        if (this.textWatcher != null) {
            searchMenucardBar.removeTextChangedListener(this.textWatcher);
        }

        if (requestFocusWatcher != null) {
            searchMenucardBar.removeTextChangedListener(requestFocusWatcher);
        }

        // Because no watchers are attached yet, the clear button state for the initial text is set
        // by hand further down.
        searchMenucardBar.setText(text);
        searchMenucardBar.setHint(hint);
        // Back or search hides the keyboard and drops focus; returning false leaves the key event
        // for other handlers.
        searchMenucardBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //hide keyboard
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchMenucardBar.getWindowToken(), 4);
                    searchMenucardBar.clearFocus();
                }

                return false;
            }
        });

        searchMenucardBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or IME_NULL hides the keyboard and returns false; any other action returns
                // true and is consumed here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchMenucardBar.getWindowToken(), 4);
                    searchMenucardBar.clearFocus();
                    return false;
                }
                return true;
            }
        });

        this.textWatcher = textWatcher;

        requestFocusWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear button and hides the header info and strip; empty
                // text reverses both.
                if (s.toString().length() > 0) {
                    clearSearchText.setVisibility(View.VISIBLE);
                    setHeaderInfoVisibility(false);

                } else {
                    clearSearchText.setVisibility(View.GONE);
                    setHeaderInfoVisibility(true);
                }
            }
        };

        if (this.textWatcher != null) {
            searchMenucardBar.addTextChangedListener(this.textWatcher);
        }
        searchMenucardBar.addTextChangedListener(requestFocusWatcher);

        searchMenucardBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus acts; losing focus changes nothing.
                if (hasFocus) {
                    activity.getHeader().setLayoutMode(0, true);
                }
            }

        });


        if (text.length() > 0) {
            clearSearchText.setVisibility(View.VISIBLE);

        } else {
            clearSearchText.setVisibility(View.GONE);
        }

        clearSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires requestFocusWatcher, which hides the button and restores
                // the header info.
                searchMenucardBar.setText("");

            }
        });
    }

    @Override
    public View getContentLayout() {
        return menuCardContainer;
    }

    /**
     * Posts the refresh to the UI thread, so it can be called from any thread.
     */
    public void updateView() {
        final MenuCardContent content = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (content.menucardAdapter != null) {
                    content.menucardAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * After the loading flag is cleared, getItemCount() is used as the removed row's position, the
     * slot just past the remaining rows.
     */
    public void loadingRatingsComplete() {
        TakeawayLog.log("Loading ratings completed");
        menucardAdapter.setLoadingRatings(false);
        menucardAdapter.notifyItemRemoved(menucardAdapter.getItemCount());
    }

    public void loadedNewRatings(List<RestaurantReviewItem> newItems) {
        TakeawayLog.log("New ratings loaded");
        // Example: with 5 new items and 20 rows in total, row 14 is removed and 6 rows are
        // inserted starting at 14.
        menucardAdapter.notifyItemRemoved(menucardAdapter.getItemCount() - newItems.size() - 1);
        menucardAdapter.notifyItemRangeInserted(menucardAdapter.getItemCount() - newItems.size() - 1, newItems.size() + 1);
    }

}
