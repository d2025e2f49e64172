/*
 * Builds the bridge component from an AppModule: the config and language repositories are each
 * created on first request and then reused. The legacy bridges and any component that reads
 * configRepository or languageRepository therefore share the same two instances. Callers go
 * builder, appModule, build, then call the inject methods.
 */
package com.telvinor.android.newarch.general.di;

import com.telvinor.android.bridges.countries.ConfigBridge;
import com.telvinor.android.bridges.language.LanguageBridge;
import com.telvinor.android.bridges.restaurants.BackwardsRestaurantsBridge;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.language.LanguageRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerBridgeComponent implements BridgeComponent {
  private final Provider<ConfigRepository> provideConfigRepositoryProvider;

  private final Provider<LanguageRepository> provideLanguageRepositoryProvider;

  /**
   * DoubleCheck wraps each module method so it runs at most once per component instance; a second
   * DaggerBridgeComponent would create its own repositories.
   */
  private DaggerBridgeComponent(AppModule appModule) {
    this.provideConfigRepositoryProvider = DoubleCheck.provider(appModule::provideConfigRepository);
    this.provideLanguageRepositoryProvider = DoubleCheck.provider(appModule::provideLanguageRepository);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(LanguageBridge bridge) {
    bridge.setLanguageRepository(provideLanguageRepositoryProvider.get());
  }

  @Override
  public void inject(ConfigBridge bridge) {
    bridge.setConfigRepository(provideConfigRepositoryProvider.get());
  }

  @Override
  public void inject(BackwardsRestaurantsBridge bridge) {
  }

  @Override
  public ConfigRepository configRepository() {
    return provideConfigRepositoryProvider.get();
  }

  @Override
  public LanguageRepository languageRepository() {
    return provideLanguageRepositoryProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public BridgeComponent build() {
      // build throws IllegalStateException when appModule was never set, while appModule(null)
      // already fails earlier with checkNotNull's NullPointerException.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerBridgeComponent(appModule);
    }
  }
}
