/*
 * Base activity that adds a floating basket circle showing the current restaurant's cart item
 * count and total, plus a basket fragment that the circle opens. In onCreate it records the screen
 * size, and after the first global layout it computes a resting position at the right edge below
 * the header and an open position near the top left. Tapping the circle runs showBasket, which
 * moves the circle, locks the drawer and fades in the basket; moveBasketToSide moves it back and
 * unlocks the drawer. updateBasket refreshes the texts, the accessibility description and the text
 * size, and can play a bounce animation. Whether the basket is open is saved with its remarks and
 * restored in layoutLoaded.
 */
package com.telvinor.android.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.externals.TranslationAnimation;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;

@Deprecated
public abstract class BasketTakeawayActivity extends TakeawayActivity
{
    /**
     * Circle overlay holding the count and price texts; its position and rotation are driven by
     * the methods below.
     */
    protected RelativeLayout blueBasketCircle;
    private TakeawayTextView basketCount;
    protected TakeawayTextView basketPrice;
    /**
     * True from showBasket until moveBasketToSide; while true, updateBasket plays no bounce.
     */
    private boolean basketDisplayed = false;
    protected TakeawayBasket basket;
    /**
     * Resting position beside the content, set in calculateBasketPosition.
     */
    private float basketStartX;
    /**
     * Open position near the top left, also set in calculateBasketPosition.
     */
    private float basketLastX;
    private float basketStartY;
    private float basketLastY;
    /**
     * Last bounce animation, kept so a running bounce can be detected or ended before another
     * starts.
     */
    private AnimatorSet basketAnimationSet;
    private Display display;
    private DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels, filled in onCreate and used for the resting X position.
     */
    private Point size;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

	    displayMetrics = getResources().getDisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
	    size = new Point();
	    // Both branches fill size with the display width and height in pixels; the accessibility
	    // branch reads them one at a time.
	    if (!isAccessibilityEnabled())
	    {
		    display.getSize(size);
	    }
	    else
	    {
		    //noinspection deprecation
		    size.x = display.getWidth();
		    //noinspection deprecation
		    size.y = display.getHeight();
	    }

	    // Position math needs the laid-out header, so it waits for the first global layout; the
	    // listener removes itself so this runs once per onCreate.
	    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	    {
		    @Override
		    public void onGlobalLayout()
		    {
			    ViewTreeObserver obs = mainLayout.getViewTreeObserver();

			    // removeOnGlobalLayoutListener exists from API 16 on; older devices only have the
			    // older method name.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    {
				    obs.removeOnGlobalLayoutListener(this);
			    }
			    else
			    {
				    //noinspection deprecation
				    obs.removeGlobalOnLayoutListener(this);
			    }

			    calculateBasketPosition();
		    }
	    });
    }



	@Override
	@LayoutRes
	protected int getLayoutResId()
	{
		// Picks one of three layouts: phone, 7-inch tablet held in portrait, or any other tablet.
		if (!dataset.isTablet())
		{
			return R.layout.takeaway_basket_activity;
		}
		else
		{
			if (dataset.is7inchTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				return R.layout.takeaway_basket_activity_tablet_7inch;
			}
			else
			{
				return R.layout.takeaway_basket_activity_tablet;
			}
		}
	}



	@Override
	protected void init()
	{
		super.init();

		initBlueBasket();
	}



	@Override
	protected void layoutLoaded(Bundle savedInstanceState)
	{
		super.layoutLoaded(savedInstanceState);

		// Restores only when saved state exists and the country list is loaded; the flag is the
		// one written in onSaveInstanceState.
		if (dataset.getCountryList() != null && savedInstanceState != null)
		{
			if (savedInstanceState.getBoolean("viewable_basket"))
			{
				basket.instanceRestoreRemarks(savedInstanceState);
				showBasket();
			}
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Requires the basket fragment to have a view; a visible basket view marks the basket as
		// open.
		outState.putBoolean("viewable_basket", basket.getView().getVisibility() == View.VISIBLE);
		basket.instanceSaveRemarks(outState);
	}



	@Override
	protected void addFragments()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A new basket fragment is created on each call, so the basket field always points to the
		// fragment just added.
		basket = new TakeawayBasket();
		fragmentTransaction.replace(R.id.basket, basket);
        // The header is added only when it is a Fragment; other header types are left alone.
        if (header instanceof Fragment)
        {
	        fragmentTransaction.replace(R.id.header, (Fragment)header);
        }
		fragmentTransaction.replace(R.id.content, content);
		fragmentTransaction.commit();
		// Runs the transaction at once so the fragments and their views exist when this method
		// returns.
		fragmentManager.executePendingTransactions();
	}



	@Override
	public void resetTexts()
	{
		// Refreshes the circle texts without a bounce before the parent resets its own texts.
		updateBasket(false, true);
        super.resetTexts();
	}



	@Override
	public void resetLayout()
	{
		super.resetLayout();
		// Keep the basket on top
		bringToFront(blueBasketCircle);

        // With accessibility on, the circle takes focus and is announced after each layout reset.
        if (isAccessibilityEnabled())
        {
        	blueBasketCircle.requestFocus();
            blueBasketCircle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
	}



	public void moveBasketToSide()
	{
		TakeawayLog.log("Move basket to side");

		basketDisplayed = false;
		// The shaded background marks the closed state; showBasket switches back to the plain
		// circle.
		blueBasketCircle.setBackgroundResource(R.drawable.basket_circle_shaded);
		// Animates from the open position back to the resting position computed in
		// calculateBasketPosition.
		TranslationAnimation moveToSide = new TranslationAnimation(blueBasketCircle, basketLastX, basketLastY,
		                                                           basketStartX, basketStartY, 0, 30);
		blueBasketCircle.startAnimation(moveToSide);

		if (drawerLayout != null)
		{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}



	@SuppressLint("NewApi")
	private void initBlueBasket()
	{
		TakeawayLog.log("Initialize basket");

		blueBasketCircle = findViewById(R.id.blueBasketCircle);
        // The circle is focusable by touch only while accessibility is on, so it can receive the
        // focus requested in resetLayout.
        blueBasketCircle.setFocusableInTouchMode(isAccessibilityEnabled());
		basketCount = (TakeawayTextView) blueBasketCircle.findViewById(R.id.basketCount);
		basketPrice = (TakeawayTextView) blueBasketCircle.findViewById(R.id.basketPrice);
		blueBasketCircle.setVisibility(View.VISIBLE);
		blueBasketCircle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBasket();
				dismissKeyboard();
			}
		});

		// basket is created in addFragments, so it may still be null here; remarks are reset only
		// if it exists.
		if (basket!= null)
		{
			basket.resetRemarks();
		}
	}



	@SuppressLint("NewApi")
	protected void showBasket()
	{
		TakeawayLog.log("Show basket");

		// Stops any translation still running on the circle, such as a move back to the side.
		blueBasketCircle.clearAnimation();
		blueBasketCircle.setBackgroundResource(R.drawable.basket_circle);
		basketDisplayed = true;

		// Disable drawer
		if (drawerLayout != null)
		{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		// move basket animation
		TranslationAnimation moveToTopCenter;

		if (!isAccessibilityEnabled())
		{
			// A running bounce is ended first so its scale and rotation reach their final values
			// before the move starts.
			if (basketAnimationSet != null && basketAnimationSet.isRunning())
			{
				basketAnimationSet.end();
			}

			// Without accessibility the move starts where the circle is now; with accessibility it
			// always starts from the resting position.
			moveToTopCenter = new TranslationAnimation(blueBasketCircle, blueBasketCircle.getX(),
			                                                 blueBasketCircle.getY(), basketLastX, basketLastY, 30, 0);
		}
		else
		{
			moveToTopCenter = new TranslationAnimation(blueBasketCircle, basketStartX, basketStartY, basketLastX,
			                                           basketLastY, 0, 0);
		}

		moveToTopCenter.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}



			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Fill before and after keep the fade's start and end alpha applied outside its
				// running time, so the panel does not flash.
				Animation fadeInBasketAnimation = AnimationUtils.loadAnimation(BasketTakeawayActivity.this, R.anim.anim_fade_in);
				fadeInBasketAnimation.setFillBefore(true);
				fadeInBasketAnimation.setFillAfter(true);

				// Bring basket and basket circle to the front
				bringToFront(findViewById(R.id.basket));
				// The circle is brought forward after the basket container so it stays drawn above
				// the opened panel.
				bringToFront(blueBasketCircle);

				basket.setVisibility(View.VISIBLE);
                basket.getView().startAnimation(fadeInBasketAnimation);
			}



			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		blueBasketCircle.startAnimation(moveToTopCenter);

		// Announce for accessibility
		if (isAccessibilityEnabled())
		{
			blueBasketCircle.announceForAccessibility(getString(R.string.accessibility_page,
			                                                    R.string.accessibility_basket_section,
			                                                    R.string.accessibility_basket_basket_opened));
		}
	}



	@SuppressLint("NewApi")
	public void restoreBasketCircle(float width, float height)
	{
		TakeawayLog.log("Reset basket position to: " + width + ":" + height);

        // Acts only on an invisible circle. It is centred on the given point: with a point of 500
        // and a circle 100 wide, X becomes 500 - 50 = 450.
        if (blueBasketCircle.getVisibility() == View.INVISIBLE)
        {
            bringToFront(blueBasketCircle);
            blueBasketCircle.setBackgroundResource(R.drawable.basket_circle_shaded);
			blueBasketCircle.setVisibility(View.VISIBLE);

			blueBasketCircle.setX(width - blueBasketCircle.getWidth() / 2);
			blueBasketCircle.setY(height - blueBasketCircle.getWidth() / 2);
			blueBasketCircle.setRotation(30);
        }
    }



	public void calculateBasketPosition()
	{
		TakeawayLog.log("Calculate basket position");

		// Calculate basket start position
		if (isTablet())
		{
			// Resting X is the screen width minus an edge offset; if dpToPx(74) gives 222 px on a
			// 1080 px phone, X is 858.
			basketStartX = size.x - Tools.dpToPx(100, displayMetrics);
		}
		else
		{
			basketStartX = size.x - Tools.dpToPx(74, displayMetrics);
		}

		// Menu card screens place the circle lower by scaling the header offset.
		boolean menuCardMultiplier = this instanceof MenuCardActivity;
        basketStartY = 0;


		// Without a header the resting Y stays 0. With an offset of 60 on a phone menu card, Y
		// becomes 60 * 2 = 120; on tablets the factor is 1.75 in 7-inch portrait and 1.6
		// otherwise.
		if (header != null)
		{
			if (isTablet())
			{
				if (dataset.is7inchTablet() && getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					basketStartY += header.getHeaderBasketOffset() * (menuCardMultiplier ? 1.75d : 1.0d);
				}
				else
				{
					basketStartY += header.getHeaderBasketOffset() * (menuCardMultiplier ? 1.6d : 1.0d);
				}
			}
			else
			{
				basketStartY += header.getHeaderBasketOffset() * (menuCardMultiplier ? 2 : 1);
			}
		}

		// Calculate basket end position
		basketLastX = Tools.dpToPx(32, displayMetrics);
		basketLastY = Tools.dpToPx(8, displayMetrics);

		// Set basket to start position
		blueBasketCircle.setX(basketStartX);
		blueBasketCircle.setY(basketStartY);
	}



	@SuppressLint("NewApi")
	public void updateBasket(boolean animate, boolean reset)
	{
		TakeawayLog.log("Update basket and animate");

		// Counts and prices are filled only when a current restaurant has a non-empty cart;
		// otherwise the circle shows zero.
		if (dataset.getCurrentRestaurant() != null && !dataset.getCart(dataset.getCurrentRestaurant().getId()).isEmpty())
		{
			// set basket details
			basketCount.setText(Integer.toString(dataset.getCart(dataset.getCurrentRestaurant().getId()).getSize()));
			setBasketPrice();

			// Bluebasket animation
			if (animate && !basketDisplayed && (basketAnimationSet == null || !basketAnimationSet.isRunning()))
			{
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(blueBasketCircle, "scaleX", 1.0f, 1.5f);
				scaleX.setDuration(199L);

				ObjectAnimator scaleY = ObjectAnimator.ofFloat(blueBasketCircle, "scaleY", 1.0f, 1.5f);
				scaleY.setDuration(199L);

				ObjectAnimator rotation1 = ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 40f);
				rotation1.setStartDelay(200L);
				rotation1.setDuration(199L);

				ObjectAnimator rotation2 = ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 20f);
				rotation2.setStartDelay(400L);
				rotation2.setDuration(199L);

				ObjectAnimator rotation3 = ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 30f);
				rotation3.setStartDelay(600L);
				rotation3.setDuration(199L);

				ObjectAnimator scaleXBack = ObjectAnimator.ofFloat(blueBasketCircle, "scaleX", 1.5f, 1.0f);
				scaleXBack.setStartDelay(800L);
				scaleXBack.setDuration(199L);

				ObjectAnimator scaleYBack = ObjectAnimator.ofFloat(blueBasketCircle, "scaleY", 1.5f, 1.0f);
				scaleYBack.setStartDelay(800L);
				scaleYBack.setDuration(199L);

				basketAnimationSet = new AnimatorSet();
				// All seven animators start together and their start delays stagger them: scale up
				// over 0 to 199 ms, rotate to 40, 20 and 30 degrees at 200, 400 and 600 ms, then
				// scale back at 800 ms, about one second in all.
				basketAnimationSet.play(scaleX).with(scaleY).with(rotation1).with(rotation2).with(rotation3)
				                  .with(scaleXBack).with(scaleYBack);
				basketAnimationSet.start();
			}

			// New square params use the current width for both sides and keep the left and top
			// margins.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(blueBasketCircle.getLayoutParams().width,
																				 blueBasketCircle.getLayoutParams().width);
			params.leftMargin = ((RelativeLayout.LayoutParams)blueBasketCircle.getLayoutParams()).leftMargin;
			params.topMargin = ((RelativeLayout.LayoutParams)blueBasketCircle.getLayoutParams()).topMargin;
			blueBasketCircle.setLayoutParams(params);
			blueBasketCircle.requestLayout();
		}
		else
		{
			basketCount.setText("0");
			basketPrice.setText(getCurrencyInstance(BigDecimal.ZERO));
		}

		// Accessibility
		String prefix = getString(R.string.accessibility_page, R.string.basket_section, R.string.accessibility_basket_basket_value);
		// The $products and $total placeholders in the value text are replaced with the texts just
		// set.
		prefix = prefix.replace("$products", basketCount.getText());
		prefix = prefix.replace("$total", basketPrice.getText());

		// The description joins the button label, the count and total, and a usage hint.
		blueBasketCircle.setContentDescription(getString(R.string.accessibility_page, R.string.basket_section, R.string.accessibility_basket_basket_button) + ", " + prefix + ". "

		                                       // Append hint
		                                       + getString(R.string.accessibility_page, R.string.basket_section,
		                                                   R.string.accessibility_basket_basket_hint));
		adjustBasketTextSize();

        // Always refills the basket fragment, so basket must already exist when this runs.
        basket.fillBasket();
	}



	/**
	 * Fill the entire basketCircle with text, make sure it is always the correct size
	 */
	private void adjustBasketTextSize()
	{
		TakeawayLog.log("Adjust basket text size");

		// Upper limit for growing the price text; tablets use a larger dimension.
		final float MEDIUM_TEXT_SIZE = isTablet() ? getResources().getDimension(R.dimen.medium_tablet)	 : getResources().getDimension(R.dimen.text_medium);
        RelativeLayout measuredLayout;
        int measuredLayoutWidth, measuredTextWidth;

        // set reference dimensions
        blueBasketCircle.measure(0, 0);
        measuredLayout = blueBasketCircle;
        measuredLayoutWidth = measuredLayout.getMeasuredWidth();
        // The target is two-thirds of the circle width, using integer division: 150 px gives 150 -
        // 50 = 100 px.
        measuredLayoutWidth -= measuredLayoutWidth / 3;

        // set text view to measure
        basketPrice.measure(0, 0);
        measuredTextWidth = basketPrice.getMeasuredWidth();

		// increase text size until bigger, then stop
		while (measuredTextWidth < measuredLayoutWidth && basketPrice.getTextSize() < MEDIUM_TEXT_SIZE)
		{
			float textSize = basketPrice.getTextSize();
			textSize += ((1.0f * getResources().getDisplayMetrics().scaledDensity));
			basketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // set reference dimensions
            blueBasketCircle.measure(0, 0);
            measuredLayout = blueBasketCircle;
            measuredLayoutWidth = measuredLayout.getMeasuredWidth();
            measuredLayoutWidth -= measuredLayoutWidth / 3;

            // set text view to measure
            basketPrice.measure(0, 0);
            measuredTextWidth = basketPrice.getMeasuredWidth();
		}

		// decrease text size until smaller or equal, then stop
		while (measuredTextWidth > measuredLayoutWidth)
		{
			float textSize = basketPrice.getTextSize();
			textSize -= ((1.0f * getResources().getDisplayMetrics().scaledDensity));
			basketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // set reference dimensions
            blueBasketCircle.measure(0, 0);
            measuredLayout = blueBasketCircle;
            measuredLayoutWidth = measuredLayout.getMeasuredWidth();
            measuredLayoutWidth -= measuredLayoutWidth / 3;

            // set text view to measure
            basketPrice.measure(0, 0);
            measuredTextWidth = basketPrice.getMeasuredWidth();
        }


    }

    protected void setBasketPrice()
    {
        TakeawayLog.log("Set basket price");
        // Needs a current restaurant, since its id is read directly. The payment method's first
        // value is passed, or -1 when none is chosen.
        basketPrice.setText(getCurrencyInstance(CartTools.calculateOrderTotal(dataset.getCurrentRestaurant(), dataset.getMenucard(dataset.getCurrentRestaurant().getId()), dataset.getCart(dataset.getCurrentRestaurant().getId()), dataset.getOrderingMode(), basket.isIncludeVoucherPrice(), basket.getPaymentMethod() != null ? basket.getPaymentMethod().first : -1)));
    }

    public void setBasketVisibility(int visibility)
    {
        // Ignored before the circle is set up in initBlueBasket; only VISIBLE and GONE are
        // applied, so INVISIBLE is ignored.
        if (blueBasketCircle != null)
        {
            if (visibility == View.VISIBLE || visibility == View.GONE)
            {
                blueBasketCircle.setVisibility(visibility);
            }
        }
    }
}
