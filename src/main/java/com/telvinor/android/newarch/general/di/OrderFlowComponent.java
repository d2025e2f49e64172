/*
 * Lists the screens the order-flow graph fills in. DaggerOrderFlowComponent implements each method
 * by setting a view model factory on six of them and the menu and cart repositories on
 * AdditionsActivity. PersonalInformationActivity and LegalInfoActivity call inject in onCreate
 * before first reading their view model.
 */
package com.telvinor.android.newarch.general.di;

import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity;
import com.telvinor.android.newarch.additions.AdditionsActivity;
import com.telvinor.android.newarch.personalinformation.PersonalInformationActivity;
import com.telvinor.android.newarch.restaurant.reviews.ReviewsFragment;
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity;
import com.telvinor.android.newarch.splash.SplashActivity;

/**
 * Injects the screens of the new architecture with the view model factory.
 */
public interface OrderFlowComponent {
  void inject(RedesignedSidebar sidebar);

  void inject(ReviewsFragment fragment);

  void inject(SplashActivity activity);

  void inject(PersonalInformationActivity activity);

  void inject(LegalInfoActivity activity);

  void inject(FoodTrackerActivity activity);

  void inject(AdditionsActivity activity);
}
