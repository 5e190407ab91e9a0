/*
 * Fills the handler and registration fields of an already built HermesMessagingService rather than
 * constructing it. injectMembers takes one value from each stored provider per call and writes it
 * through the static helpers, which can also be called directly to set one field.
 */
package com.elderex.client.notifications.push;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class HermesMessagingService_MembersInjector implements MembersInjector<HermesMessagingService> {
  private final Provider<PushMessageHandler> handlerProvider;

  private final Provider<PushRegistrationManager> registrationProvider;

  private HermesMessagingService_MembersInjector(Provider<PushMessageHandler> handlerProvider,
      Provider<PushRegistrationManager> registrationProvider) {
    this.handlerProvider = handlerProvider;
    this.registrationProvider = registrationProvider;
  }

  @Override
  public void injectMembers(HermesMessagingService instance) {
    // Handler is set before registration; if the second provider's get throws, the handler stays
    // set and registration is left as it was.
    injectHandler(instance, handlerProvider.get());
    injectRegistration(instance, registrationProvider.get());
  }

  public static MembersInjector<HermesMessagingService> create(
      Provider<PushMessageHandler> handlerProvider,
      Provider<PushRegistrationManager> registrationProvider) {
    return new HermesMessagingService_MembersInjector(handlerProvider, registrationProvider);
  }

  public static void injectHandler(HermesMessagingService instance, PushMessageHandler handler) {
    instance.handler = handler;
  }

  public static void injectRegistration(HermesMessagingService instance,
      PushRegistrationManager registration) {
    instance.registration = registration;
  }
}
