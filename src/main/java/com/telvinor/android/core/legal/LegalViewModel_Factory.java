/*
 * Supplies LegalViewModel objects via Dagger's Factory interface from configuration, legal URL,
 * language and dispatcher providers. Construction only stores the providers, and get() resolves
 * each one and builds a fresh view model, so any provider failure shows up at get() time.
 */
package com.telvinor.android.core.legal;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.LegalUrlsRepository;
import com.telvinor.android.repositories.language.LanguageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegalViewModel_Factory implements Factory<LegalViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Its type differs from configRepositoryProvider's, so swapping the two in the constructor or in
   * get() would not compile.
   */
  private final Provider<LegalUrlsRepository> legalUrlsRepositoryProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public LegalViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LegalUrlsRepository> legalUrlsRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.legalUrlsRepositoryProvider = legalUrlsRepositoryProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public LegalViewModel get() {
    // Arguments follow the field order, and a new LegalViewModel is returned on every call.
    return new LegalViewModel(configRepositoryProvider.get(), legalUrlsRepositoryProvider.get(), languageRepositoryProvider.get(), dispatchersProvider.get());
  }

  /**
   * Static shortcut returning a factory identical to one built with the constructor.
   */
  public static LegalViewModel_Factory create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LegalUrlsRepository> legalUrlsRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new LegalViewModel_Factory(configRepositoryProvider, legalUrlsRepositoryProvider, languageRepositoryProvider, dispatchersProvider);
  }
}
