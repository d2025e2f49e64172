package com.telvinor.android.activity;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Category;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.Voucher;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.result.CheckVoucherRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checkout screen for one restaurant. It keeps the chosen payment method, payment part, bank and
 * delivery time in step with ContactFormContent, and checks and describes the cart's voucher.
 * restaurant must be set before removeVoucher, checkVoucher or the voucher message helpers run,
 * because they use it directly.
 */
public class ContactFormActivity extends BasketTakeawayActivity
{
    ///////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    ///////////////////////////////////////////////////////////////////
    
	// Restaurant:
	private RestaurantDetails restaurant = null;
	
    /**
     * Pairs of method id and label. getSelectedPaymentMethod looks entries up by id.
     */
    private ArrayList<Pair<Integer,String>> paymentMethods = null;
    /**
     * -1 until read from the form. getSelectedPaymentMethod returns null when no pair carries this
     * id.
     */
    private int currentPaymentMethod = -1;
    /**
     * Amounts offered for method id 0, indexed by the part position chosen in the form.
     */
    private ArrayList<BigDecimal> paymentPartsMethod = null; 
    /**
     * Reset to zero on every updateBasket call that has a restaurant. It is replaced only when
     * method 0 is offered and the chosen index lies within paymentPartsMethod.
     */
    private BigDecimal selectedPaymentPart = BigDecimal.ZERO;  
    private int selectedBank = -1;
    
    private String selectedDeliveryTime;
    
    private int orderCounter = 0;    
    
    private Order currentOrder = null;    

	///////////////////////////////////////////////////////////////////
	//
	// OVERRIDDEN METHODS
	//
	///////////////////////////////////////////////////////////////////
    
    public void clearOrder()
    {
        TakeawayLog.log("Clear order event.");
        
        currentOrder = null;
        dataset.setCurrentOrder(null);
        
        orderCounter = 0;
        
        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
        {
            dataset.getUserInfo().setPassword(null);
        }
    }

    @Override
    public void updateBasket(final boolean animate, final boolean fillRestaurantInfo)
    {
        TakeawayLog.log("Update basket event");
        
        // Read the form's selection first, so the basket gets the current method before it is
        // redrawn.
        currentPaymentMethod = ((ContactFormContent)content).getSelectedPaymentMethod();
        basket.setPaymentMethod(getSelectedPaymentMethod());
        
        // The superclass redraw is posted to the UI thread. It may run after the rest of this
        // method has finished, so nothing below can rely on it having run.
        runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                ContactFormActivity.super.updateBasket(animate, fillRestaurantInfo);
            }
        });
        
        if (restaurant != null)
        {
            // Set order button text:
            updateOrderButton();
            
            selectedDeliveryTime = ((ContactFormContent)content).getSelectedDeliveryTime();
            // Cleared before the loop so a part from an earlier update does not survive when
            // method 0 is no longer offered.
            selectedPaymentPart = BigDecimal.ZERO;
            
            if (paymentMethods != null && !paymentMethods.isEmpty())
            {
                // Form values are read only for methods that are offered: the payment part for id
                // 0 and the bank for id 3.
                for (Pair<Integer,String> py: paymentMethods)
                {
                    if (py.first == 0)
                    {
                        int nSelectedPart = ((ContactFormContent)content).getSelectedPaymentPart();
                        // An out-of-range index leaves the part at zero.
                        if (paymentPartsMethod != null && nSelectedPart < paymentPartsMethod.size())
                        {
                            selectedPaymentPart = paymentPartsMethod.get(nSelectedPart);
                        }
                    }
                    else if (py.first == 3)
                    {
                        selectedBank = ((ContactFormContent)content).getSelectedBank();
                    }
                }
            }
            
            if (fillRestaurantInfo)
            {
                fillRestaurantInfo();
            }
	        // The voucher text is rebuilt on each update because the totals it quotes depend on
	        // the cart and the payment method.
	        if (dataset.getCart(restaurant.getId()).getVoucher() != null)
	        {
	        	setVoucherMessage();
	        }
        }
    }
    
    /**
     * Returns the pair whose id equals currentPaymentMethod. Returns null when the list is not
     * loaded or no id matches.
     */
    public Pair<Integer,String> getSelectedPaymentMethod()
    {
        if (this.paymentMethods != null)
        {
            for (Pair<Integer,String> p: this.paymentMethods)
            {
                if (p.first == currentPaymentMethod)
                {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Clears the voucher from the cart and the form, keeps the bank in sync when method 3 is
     * selected, then refills the restaurant info.
     */
    public void removeVoucher()
    {
    	TakeawayLog.log("Remove voucher event.");
    	
    	dataset.getCart(restaurant.getId()).setVoucher(null);
    	((ContactFormContent)content).removeVoucherMessage();
    	
    	if (((ContactFormContent)content).getSelectedPaymentMethod()==3)
    		selectedBank = ((ContactFormContent)content).getSelectedBank();
        
    	fillRestaurantInfo();
    }
    
    /**
     * Sends the code with site code, restaurant, email, customer id and the cart's voucher product
     * ids. A result without a voucher changes nothing and shows nothing.
     */
    public void checkVoucher(String voucherCode)
    {
		TakeawayLog.log("Add Voucher WS start");
    	final CheckVoucherRequestParameter params = new CheckVoucherRequestParameter();
    	params.setVoucherCode(voucherCode);
    	params.setSiteCode(dataset.getCurrentCountry().getSitecode() +"");
    	params.setRestaurantId(restaurant.getId());
    	params.setEmailAddress(dataset.getEmail());
    	params.setCustomerId(dataset.getClientID());
    	params.setProductIds(dataset.getCart(restaurant.getId()).getVoucherProductIds());
    	
    	
    	dataset.getRequestHelper().sendCheckVoucherRequest(params, new RequestEventHandler(this)
    	{
    		public void onResult(RequestResult pResult) 
    		{
    			Voucher voucher = ((CheckVoucherRequestResult)pResult).getVoucher();
    			if (voucher != null) 
    			{
	    			TakeawayLog.log("Add Voucher WS success");
	    			dataset.getCart(restaurant.getId()).setVoucher(voucher);
	    			
	    			setVoucherMessage();
	    			
					// Take over the bank currently selected in the layout
					if (((ContactFormContent)content).getSelectedPaymentMethod()==3)
					{
						selectedBank = ((ContactFormContent)content).getSelectedBank();
					}

					// Payment methods are rebuilt once a voucher is applied. The basket is then
					// redrawn without animation and without refilling the restaurant info.
					setPaymentMethods();
					updateBasket(false,false);	    			
    			}
    		}
    		
    		public void onError(RequestError pError) 
    		{
    			TakeawayLog.log(new Throwable(pError.getErrorMessage() + " " +params.getParameters()));
    			TakeawayLog.log("Add Voucher request error with code :" + pError.getErrorCode());
    			// Code "-2" shows the connection-problem dialog, and its OK button calls
    			// activityOutofDate. Other codes go through processVoucherError; codes it does not
    			// map show the server's message unchanged.
    			if (pError.getErrorCode().equals("-2")) {
    	    		View.OnClickListener okListener = new View.OnClickListener() 
        			{
    	    			public void onClick(View v) 
    	    			{
    	    				activityOutofDate();
    	    			}
    	    		};		    		
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), 
    	               			okListener, null), null);
    			}
    			else if (processVoucherError(pError)!=null) {
    				String message = processVoucherError(pError);
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
    	               			message, new View.OnClickListener() 
    	               			{
    	               	    			public void onClick(View v) 
    	               	    			{
    	               	    				closeTakeawayDialog();
    	               	    			}
    	               	    		}, null), null);
    			}
    			else {
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
    	               			pError.getErrorMessage(), new View.OnClickListener() 
    	               			{
    	               	    			public void onClick(View v) 
    	               	    			{
    	               	    				closeTakeawayDialog();
    	               	    			}
    	               	    		}, null), null);    				
    			}
    		}
    	});
    }	    

	private void setVoucherMessage() 
	{
		String voucherMsg = getVoucherMessage();				    			

		((ContactFormContent) content).setVoucherMessage(voucherMsg);
	}
	
    
	/**
	 * Maps voucher error codes 1301 to 1322 to localised text, and several codes share the
	 * unknown-error text. Where the text has a placeholder ($expiration, $minimum, $product,
	 * $restaurant, $start), the server's error message is put in its place. Any other code returns
	 * null, which makes the caller fall back to the raw message.
	 */
	private String processVoucherError(RequestError pError) 
	{
		if (pError.getErrorCode().equals("1301")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_code_invalid);
		} else if (pError.getErrorCode().equals("1302")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_expired).replace("$expiration",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1303")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_count_zero);
		} else if (pError.getErrorCode().equals("1304")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_zero);
		} else if (pError.getErrorCode().equals("1305")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1306")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_minimum_error).replace("$minimum",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1307")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1308")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1309")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_timeout);
		} else if (pError.getErrorCode().equals("1310")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_product_error).replace("$product",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1311")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error).replace("$restaurant",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1312")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error).replace("$restaurant",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1313")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1314")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1315")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_ip_error);
		} else if (pError.getErrorCode().equals("1316")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_newcustomer_error);
		} else if (pError.getErrorCode().equals("1317")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_not_started).replace("$start",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1318")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1319")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1320")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_already_used);
		} else if (pError.getErrorCode().equals("1321")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_freeze_error);
		} else if (pError.getErrorCode().equals("1322")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else {
			return null;
		}
		
	}

	/**
	 * Requires a voucher in the cart. If checkVoucherValid reports a problem, that text is
	 * returned; otherwise the confirmation text is built.
	 */
	private String getVoucherMessage() 
	{
		String returnString;
	
		Cart cart= dataset.getCart(restaurant.getId());
		Voucher voucher = cart.getVoucher();
		returnString = checkVoucherValid();
		if (returnString.length()==0) 
		{
			returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_voucher_added);
			String amount;
			// Type "1" quotes the initial credit. Other types quote the percentage when it is
			// above zero, else the fixed discount amount.
			if (voucher.getType().equals("1")) 
			{
				amount = getCurrencyInstance(voucher.getInitialCredit());
				if (voucher.getInitialCredit() != voucher.getCurrentCredit()) 
					returnString = (returnString + " " + getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_remaining)).replace("$credit", getCurrencyInstance(voucher.getCurrentCredit()));
			} 
			else 
			{
				if (voucher.getDiscountPercentage().compareTo(BigDecimal.ZERO) > 0)					
				{
					// Prints at most two decimals and drops trailing zeros, so 12.50 becomes
					// "12.5" and 10 becomes "10".
					DecimalFormat df = new DecimalFormat("###.##");						
					amount = df.format(voucher.getDiscountPercentage()) +"% "+	getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_discount_voucher);
				}
				else 				 
				{
					amount = getCurrencyInstance(voucher.getDiscountAmount()) +" "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_discount_voucher);
				}
			}
			returnString = returnString.replace("$amount", amount);
			// The same total is computed twice, without and with discounts (the boolean argument).
			// The payment method id is -1 when the basket has none.
			BigDecimal showTotal = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false, basket.getPaymentMethod() != null ? (Integer) basket.getPaymentMethod().first : -1);				
			BigDecimal showTotalDiscounted = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true, basket.getPaymentMethod() != null ? (Integer) basket.getPaymentMethod().first : -1);				
			BigDecimal voucherDiscount = CartTools.calculateVoucherDiscountAmount(cart.getVoucher(),dataset.getCart(restaurant.getId()), showTotal);
			returnString = returnString + " "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_spent);
			returnString = returnString.replace("$spent", getCurrencyInstance(voucherDiscount));
			
			// The remaining-payment sentence is added only when the discount is below the full
			// total. With a total of 20.00 and a discount of 5.00 it is added and shows the
			// discounted total; with a discount of 20.00 or more it is left out.
			if (voucherDiscount.compareTo(showTotal) < 0) 
			{
				returnString = returnString + " "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_remaining_payment);
				returnString = returnString.replace("$remaining", getCurrencyInstance(showTotalDiscounted));
			}
		}
		return returnString;
	}


	/**
	 * Returns an empty string when the voucher can be used, else a localised reason. The total is
	 * cart total minus all discounts, plus delivery costs only in ordering mode 1 when the
	 * restaurant has delivery costs. For example, a cart of 15.00 with 2.00 of discounts and 1.50
	 * delivery in mode 1 gives 14.50 to compare with the voucher minimum.
	 */
	private String checkVoucherValid() 
	{
		BigDecimal orderTotal;
		String returnString = "";
		Voucher voucher = dataset.getCart(restaurant.getId()).getVoucher();
				
		orderTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true);
		//Check the total minus discounts
		BigDecimal minusDiscounts = CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), true);
		orderTotal = orderTotal.subtract(minusDiscounts);


        if (this.restaurant.getDeliveryCosts() != null)
        {
        	if (dataset.getOrderingMode()==1)
        	orderTotal=orderTotal.add(CartTools.calculateDeliveryCosts(this.restaurant.getDeliveryCosts(),orderTotal));        	
        }
			        
		//
		// 1, Check if order is big enough to use voucher:
		if (orderTotal.compareTo(voucher.getMinimumAmount()) < 0) 
		{ 
			returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_minimum_error).replace("$minimum", getCurrencyInstance(voucher.getMinimumAmount()));
		}
		//
		// 2, When there is a specified product, check if it exists in the basket.
		else if(voucher.getProductId() != null)
		{	
			boolean productFound = false;
			String productName = "";
			
			ArrayList<Product> products = dataset.getCart(restaurant.getId()).getProductList();
			for(Product p : products)
			{
				// Cart products match the voucher by selected size id.
				if(p.getSelectedSize().getSizeid().equals(voucher.getProductId()))
				{
					productFound = true;
					break;
				}
			}
			
			// 3, If the product has not been found, get product information from the menu:
			if(!productFound)
			{
				if(dataset.getMenucard(restaurant.getId()) != null)
				{
					ArrayList<Category> categories = dataset.getMenucard(restaurant.getId()).getCategories();
					
					// The labelled break ends both loops at the first match. With no menu card or
					// no match, productName stays empty and $product is replaced with nothing.
					mainloop: for(Category category : categories)
					{
						for(Product product : category.getProductlist())
						{
							if(product.getSelectedSize().getSizeid().equals(voucher.getProductId()))
							{
								productName = product.getName();
								break mainloop;
							}
						}
					}
				}
				returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_product_error).replace("$product", productName);
			}
		}
		return returnString;
	}
	

    ///////////////////////////////////////////////////////////////////
	//
	// EVENT METHODS
	//
	///////////////////////////////////////////////////////////////////
	
	@Override
	public void setOrderingMode(final int orderingMode, boolean fromSwitch)
	{	
        // The superclass runs first. Mode 1 clears the map even when no restaurant is set yet.
        super.setOrderingMode(orderingMode, fromSwitch);
		
        if (orderingMode == 1)
        {
            ((ContactFormContent)content).clearMap();
        }
		
		if (restaurant == null)
		{
		    return;
		}
		
		// The restaurant's order methods are parsed as an int. A value of 2 accepts any mode;
		// otherwise the requested mode must equal it.
		int availableModes = Integer.parseInt(restaurant.getOrderMethods());
		
		if (availableModes == 2 || availableModes == orderingMode)
		{							
			basket.checkContents(orderingMode, fromSwitch);
		}
		else
		{
            runOnUiThread(new Runnable() 
            {
                public void run() 
                { 
                    // Mode 3 gets the pickup-unavailable text, and any other mode the delivery
                    // text.
                    String dialogMessage = orderingMode == 3 
                            ?   getString(R.string.menu_page, R.string.menu_section, R.string.menu_pickup_restaurant_unavailable)
                            :   getString(R.string.menu_page, R.string.menu_section, R.string.menu_delivery_restaurant_unavailable);
                    dialogMessage = dialogMessage.replace("$restaurant", restaurant.getName());
                    
                    // Replace address and use exception for Vietnam:
                    if (dataset.isCountry("239"))
                    {
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentVietnamDistrict().getNodeName() + ", " + dataset.getCurrentVietnamCity().getNodeName());
                    }
                    else if (!Tools.isEmptyString(dataset.getCurrentFormattedAddress()))
                    {
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentFormattedAddress());                       
                    }
                    else
                    {                        
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentPostcode());
                    }
                    
                    final int mode = orderingMode;
                    
                    // Show dialog:
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
                            dialogMessage,
                            new View.OnClickListener() 
                            {
                                // This button only closes the dialog and resets the header texts.
                                // The second button stores the new mode and returns to the
                                // restaurant list.
                                public void onClick(View v) 
                                {
                                    closeTakeawayDialog();
                                    header.resetTexts();
                                }
                            }, 
                            new View.OnClickListener() 
                            {
                                public void onClick(View v) 
                                {
                                    closeTakeawayDialog();
                                    
                                    dataset.setOrderingMode(mode);
                                    
                                    Intent intent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                    // If a RestaurantListActivity is already in the back stack,
                                    // the activities above it, this one included, are finished.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);                          
                                    ContactFormActivity.this.overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                }
                            }), null);
                }
            });
		}
	}
	
	@Override
	public void switchOrderingMode(final int orderingMode, boolean fromInside)
	{
	    // After the superclass switch, the form's delivery time goes back to the first entry. An
	    // open map is redrawn for the new mode.
	    super.switchOrderingMode(orderingMode, fromInside);
	    
	    runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                TakeawayLog.log("Ordering mode switched to: " + orderingMode);
                
                ((ContactFormContent)content).setSelectedDeliveryTimeIndex(0);
                updateOrderButton();
                content.scrollToTop();
                
                if (content.isMapVisible())
                {
                    content.showMap(true);
                }
            }
        });
	}
	
	
    @Override
    public void onShowMapAnimationEnd()
    {
    	// With no order history bundle, the map shows only this restaurant's list item, flagged
    	// for mode 3. Nothing is drawn if the dataset has no such item. With a bundle, the
    	// superclass handles it.
    	if (getOrderHistoryBundle() == null)
    	{
            RestaurantListItem item = dataset.getRestaurantItem(restaurant.getId());
        
            if (item != null)
            {
                content.setMapView(new ArrayList<RestaurantListItem>(Arrays.asList(item)), false, dataset.getOrderingMode() == 3, true, true);
            }
    	}
    	else
    	{
    		super.onShowMapAnimationEnd();
    	}
    }
    
    
	
	///////////////////////////////////////////////////////////////////
	//
	// GETTER/SETTER METHODS
	//
	///////////////////////////////////////////////////////////////////
	
	public RestaurantDetails getRestaurant() 
	{
		return restaurant;
	}

	public void setRestaurant(RestaurantDetails restaurant) 
	{
		this.restaurant = restaurant;
	}

    
    ///////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    ///////////////////////////////////////////////////////////////////

    private void restoreTermsInstance()
    {
        // Acts only when the intent carries Terms=true and the country is a Lieferando country or
        // "180". The terms preference is then set to false and the extra cleared, so a later call
        // on the same intent does nothing.
        Intent intent = getIntent();
        
        if (intent.getBooleanExtra("Terms", false) && (dataset.isLieferandoCountry() || dataset.isCountry("180")))
        {
            setTermsPrefsValue(false);
            intent.putExtra("Terms", false);
        }
    }

	@Override
	public String getPageTag() 
	{	
		return "Checkout";
	}
}
