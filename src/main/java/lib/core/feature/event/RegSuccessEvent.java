package lib.core.feature.event;

/**
 * Posted on the EventBus once sign-in has led to the next screen; the login screen closes on it.
 */
public class RegSuccessEvent {
}
