/*
 * Fills an existing layout's name, description and image views from a product group. The
 * two-argument constructor binds a group at once, while the one-argument form only finds the views
 * and leaves binding to a later setProduct call.
 */
package com.telvinor.android.newarch.additions.views;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvinor.android.newarch.general.tools.Tools;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.vietnammm.android.R;

public class ProductView {


    private TextView productName, productDescription;
    private ImageView productImage;


    public ProductView(View root, ProductGroup product) {
        initUI(root);
        setProduct(product);
    }

    public ProductView(View root) {
        initUI(root);
    }

    private void initUI(View root) {
        productName = root.findViewById(R.id.productName);
        productDescription = root.findViewById(R.id.productDescription);
        productImage = root.findViewById(R.id.productImage);
        // INVISIBLE hides the spacing container but keeps the space it takes in the layout.
        root.findViewById(com.telvinor.android.R.id.spacingContainer).setVisibility(View.INVISIBLE);
    }


    public void setProduct(ProductGroup product) {
        productName.setText(product.getName());
        // With a null description the view keeps its earlier text, which carries over if
        // setProduct is called again on the same views.
        if (product.getDescription() != null) {
            productDescription.setText(Html.fromHtml(product.getDescription()));
        }
        Tools.loadImage(productName.getContext(), product.getImagePath(), productImage, com.telvinor.android.R.color.white);
    }


}
