package com.telvinor.android.newarch.general.di;

import com.telvinor.android.bridges.countries.ConfigBridge;
import com.telvinor.android.bridges.language.LanguageBridge;
import com.telvinor.android.bridges.restaurants.BackwardsRestaurantsBridge;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.language.LanguageRepository;

/**
 * Injects the bridges between the legacy screens and the new architecture, and shares its
 * repositories with the OrderFlowComponent.
 */
public interface BridgeComponent {
  void inject(LanguageBridge bridge);

  void inject(ConfigBridge bridge);

  void inject(BackwardsRestaurantsBridge bridge);

  ConfigRepository configRepository();

  LanguageRepository languageRepository();
}
