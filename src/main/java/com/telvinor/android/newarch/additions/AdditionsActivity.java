/*
 * Lets the user configure one product group (size, additions and amount) and add it to a
 * restaurant's cart. initData injects the repositories, loads the menu synchronously and looks up
 * the group; initUI then builds the views. Size selection, the plus and minus buttons and addition
 * changes reported by the adapter all call onChanged. onChanged rebuilds a CartProduct from the
 * current state and shows its price on the add button. The add button appends a freshly built
 * CartProduct to the cart's live data and closes the screen.
 */
package com.telvinor.android.newarch.additions;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.newarch.additions.views.ProductView;
import com.telvinor.android.newarch.additions.views.SizesView;
import com.telvinor.android.newarch.general.BundleConst;
import com.telvinor.android.newarch.general.TakeawayApplication;
import com.telvinor.android.newarch.general.view.TakeawayActivity;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.cart.model.Cart;
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.menu.datasources.MenuParameters;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The activity passes itself to the additions adapter, so toggling an addition calls onChanged and
 * reprices.
 */
public class AdditionsActivity extends TakeawayActivity implements AdditionsListAdapter.OnSelectionChangedListener {

    private View closeButton;
    private ProductGroup product;
    private ProductSize selectedProductSize;
    private ProductView productView;
    private SizesView sizesView;
    private RelativeLayout sizesContainer;
    private RecyclerView additionsList;
    private AdditionsListAdapter additionsAdapter;
    private Button addProductButton;
    private View minButton, plusButton;
    /**
     * Starts at 1; the minus handler never lets it drop below 1.
     */
    private int productAmount = 1;
    private TextView amountText;
    private DeliveryType deliveryType;
    private Menu menu;
    /**
     * Both repositories stay null until inject runs in initData, so initData must precede any use
     * of them.
     */
    @Inject
    public MenuRepository menuRepository;
    @Inject
    public CartRepository cartRepository;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additions_activity);
        initData();
        initUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

    public void initData() {
        TakeawayLog.log(getClass().getSimpleName() + ": initData");
        String groupId = getIntent().getStringExtra(ProductGroup.class.getName());
        // The menu the restaurant's screen loaded (extra BundleConst.RESTAURANT_ID), from the menu repository's session.
        TakeawayApplication.getOrderFlowComponent().inject(this);
        // toBlocking().first() blocks the calling thread, here the UI thread during onCreate,
        // until the repository emits its first result.
        menu = menuRepository.get(new MenuParameters(getIntent().getStringExtra(BundleConst.RESTAURANT_ID), "", 0, 0, true)).toBlocking().first().getSuccessBody();
        // The group id arrives in an extra keyed by the ProductGroup class name.
        product = menu.getProductGroup(groupId);
        deliveryType=DeliveryType.DELIVERY;
    }

    @Override
    public void initUI() {
        TakeawayLog.log(getClass().getSimpleName() + ": initUI");
        amountText = findViewById(R.id.productAmountText);
        initProduct();
        // Additions must be set up before sizes: initSizes calls loadAdditions, which needs
        // additionsAdapter.
        initAdditions();
        initSizes();

        addProductButton = findViewById(R.id.addProductButton);
        addProductButton.setOnClickListener(v -> {
            // Adds the current selection to the restaurant's cart and re-posts the cart, so the
            // menu's observers see the change, then closes.
            MutableLiveData<Cart> cart = (MutableLiveData<Cart>) cartRepository.getCart(getIntent().getStringExtra(BundleConst.RESTAURANT_ID));
            cart.getValue().add(createCartProductForCurrentSelection());
            cart.postValue(cart.getValue());
            supportFinishAfterTransition();
        });

        plusButton = findViewById(R.id.plusButton);
        plusButton.setOnClickListener(view -> {
            productAmount++;
            onChanged();
        });
        minButton = findViewById(R.id.minButton);
        minButton.setOnClickListener(view -> {
            // At amount 1 a press returns early, so neither the text nor the price is refreshed.
            if (productAmount == 1) {
                return;
            }
            productAmount--;
            onChanged();
        });
        closeButton = findViewById(com.vietnammm.android.R.id.closeButton);
        closeButton.setOnClickListener(view -> onBackPressed());

        // Renders the initial amount "1" and its price before any user input.
        onChanged();

    }


    private void initProduct() {
        productView = new ProductView(findViewById(R.id.productContainer), product);
    }

    private void initSizes() {
        sizesContainer = findViewById(R.id.sizesContainer);
        // The size picker is made visible only when the group has more than one size id; either
        // way, the default size is the starting selection.
        if (product.getProductSizesIds().size() > 1) {
            sizesContainer.setVisibility(View.VISIBLE);
            sizesView = new SizesView(sizesContainer, menu.getProductSizes(product.getId()), new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a size reloads the additions for that size's id, so the available
                    // additions depend on the chosen size.
                    selectedProductSize = (ProductSize) parent.getAdapter().getItem(position);
                    loadAdditions(selectedProductSize);
                    onChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            selectedProductSize = menu.getProductSize(product.getDefaultSizeId());
        } else {
            selectedProductSize = menu.getProductSize(product.getDefaultSizeId());
        }
        loadAdditions(selectedProductSize);
    }

    private void initAdditions() {
        additionsList = findViewById(R.id.additionsList);
        additionsList.setLayoutManager(new LinearLayoutManager(this));
        additionsList.setHasFixedSize(true);
        // Starts with an empty list; loadAdditions fills it from the menu.
        additionsAdapter = new AdditionsListAdapter(this, new ArrayList<>(), menu, this);
        additionsList.setAdapter(additionsAdapter);
    }

    private void loadAdditions(ProductSize productSize) {
        additionsAdapter.updateData(menu.getAdditionGroups(productSize.getId()), menu);
    }

    private void updateProductPrice(CartProduct cartProduct) {
        // The total is appended by string concatenation, so it appears in whatever string form
        // getTotalPrice returns, e.g. "ADD TO CART € 7.5" with the amount in bold.
        addProductButton.setText(Html.fromHtml("ADD TO CART &nbsp;&nbsp; <b>\u20ac " + cartProduct.getTotalPrice(DeliveryType.DELIVERY) + "</b>"));
        animateAddProductButton();
    }

    private CartProduct createCartProductForCurrentSelection() {
        // Builds a new object from the current size, the adapter's selected additions and the
        // amount on each call. Pricing and the add button therefore never share one instance.
        CartProduct cartProduct = new CartProduct(product, selectedProductSize, additionsAdapter.getAdditionsStateHolder().getAllSelectedAdditions(menu));
        cartProduct.setAmount(productAmount);
        return cartProduct;
    }

    @Override
    public void onChanged() {
        amountText.setText("" + productAmount);
        CartProduct cartProduct = createCartProductForCurrentSelection();
        updateProductPrice(cartProduct);
       
    }

    private void animateAddProductButton() {
        // Each price update fades the button over 500 ms from the primary to the secondary color,
        // ending on the secondary color.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.primary_color), getResources().getColor(R.color.secondary_color));
        colorAnim.setDuration(500);
        colorAnim.addUpdateListener(animator -> addProductButton.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnim.start();
    }

}
