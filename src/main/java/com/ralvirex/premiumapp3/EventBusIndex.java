/*
 * Supplies EventBus with a precomputed table of which classes receive which event types, so
 * registering a subscriber can use this table instead of scanning its methods. The static
 * initializer builds one SimpleSubscriberInfo per subscriber class and stores it through putIndex
 * in a map keyed by class. getSubscriberInfo later answers lookups from that map. Each entry lists
 * method names, each with the event class it takes; almost every method is named handle and told
 * apart only by its parameter type. The map is filled once, during class initialization, and is
 * only read afterwards.
 */
package com.ralvirex.premiumapp3;

import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_CONFIRMED;
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_SET;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_UPDATE;
import com.ralvirex.premiumapp3.events.EVENT_CLEAR_BOOKING;
import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY;
import com.ralvirex.premiumapp3.events.EVENT_DRAWER_BACKGROUND_BITMAP_LOADED;
import com.ralvirex.premiumapp3.events.EVENT_GET_ADDRESS_BY_QUERY_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE;
import com.ralvirex.premiumapp3.events.EVENT_INSETS;
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT;
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_METHODS_UPDATED;
import com.ralvirex.premiumapp3.events.EVENT_PLACE_BOOKING_STATE;
import com.ralvirex.premiumapp3.events.EVENT_PREFERENCES_DOWNLOADED;
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_BITMAP_LOADED;
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_IMAGE;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_DISMISS;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_SHOW;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PROFILE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE;
import com.ralvirex.premiumapp3.events.EVENT_SET_UP_SIDE_MENU;
import com.ralvirex.premiumapp3.events.EVENT_UI_HIDE_TOAST;
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_MESSAGE_DIALOG;
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST;
import com.ralvirex.premiumapp3.events.EVENT_UI_STATE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE;
import com.ralvirex.premiumapp3.feed.AppConfirmOffer;
import com.ralvirex.premiumapp3.feed.AppPreferences;
import com.ralvirex.premiumapp3.feed.CheckForceUpdate;
import com.ralvirex.premiumapp3.feed.GetAddressByQuery;
import com.ralvirex.premiumapp3.feed.GetAppBookingListForUser;
import com.ralvirex.premiumapp3.feed.GetBlobPreference;
import com.ralvirex.premiumapp3.feed.GetBookingVendor;
import com.ralvirex.premiumapp3.feed.GetGoogleRoute;
import com.ralvirex.premiumapp3.feed.GetMyProfile;
import com.ralvirex.premiumapp3.feed.GetMyWallet;
import com.ralvirex.premiumapp3.feed.GetPassengerCreditCard;
import com.ralvirex.premiumapp3.feed.GetTravelPrograms;
import com.ralvirex.premiumapp3.feed.LegacyLogin;
import com.ralvirex.premiumapp3.feed.SearchBestOffer;
import com.ralvirex.premiumapp3.feed.UploadPassengerImage;
import com.ralvirex.premiumapp3.feed.ValidateTravelProgramQA;
import com.ralvirex.premiumapp3.feed.cache.CheckGetBookingVendorCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetGoogleRouteCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetTravelProgramsCache;
import com.ralvirex.premiumapp3.feed.cache.CheckSearchBestOfferCache;
import com.ralvirex.premiumapp3.services.AddressController;
import com.ralvirex.premiumapp3.services.BookingController;
import com.ralvirex.premiumapp3.services.BookingListController;
import com.ralvirex.premiumapp3.services.CrashlyticsController;
import com.ralvirex.premiumapp3.services.ImageController;
import com.ralvirex.premiumapp3.services.LoadingController;
import com.ralvirex.premiumapp3.services.LocationController;
import com.ralvirex.premiumapp3.services.LoyaltyController;
import com.ralvirex.premiumapp3.services.PlaceBookingController;
import com.ralvirex.premiumapp3.services.ProfileController;
import com.ralvirex.premiumapp3.services.ServiceController;
import com.ralvirex.premiumapp3.services.SettingsController;
import com.ralvirex.premiumapp3.services.registration.BaseAuthController;
import com.ralvirex.premiumapp3.services.registration.LoginController;
import com.ralvirex.premiumapp3.services.wallets.WalletController;
import com.ralvirex.premiumapp3.ui.activities.MainActivity;
import com.ralvirex.premiumapp3.ui.dialogs.CustomMessageDialogFragment;
import com.ralvirex.premiumapp3.ui.fragments.PlaceBookingFragment;
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramQuestionsFragment;
import com.ralvirex.premiumapp3.viewmodels.AddAddressViewModel;
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel;
import com.ralvirex.premiumapp3.viewmodels.BookingViewModel;
import com.ralvirex.premiumapp3.viewmodels.DrawerViewModel;
import com.ralvirex.premiumapp3.viewmodels.userprofile.UserProfileViewModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * A bus consults this table only once an instance has been added to that bus as an index.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, not by event type; each value carries every listed
     * subscribing method of that class. Only putIndex writes to it, and only during static
     * initialization.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough here: the JVM finishes this static block before any caller can
        // reach getSubscriberInfo, and nothing writes to the map afterwards.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // In every entry the second argument is the library's shouldCheckSuperclass flag, and it
        // is true throughout. A method given without a thread mode gets ThreadMode.POSTING,
        // priority 0 and no sticky delivery. GetBookingVendor is also listed for
        // BookingController, so one post of it runs this cache handler and that controller's
        // handler.
        putIndex(new SimpleSubscriberInfo(CheckGetBookingVendorCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetBookingVendor.class),
        }));

        // EVENT_LOG_OUT and EVENT_INITIALISE each go to ten classes in this table: this one,
        // WalletController, BookingListController, LocationController, PlaceBookingController,
        // LoyaltyController, AddressController, ImageController, BookingController and
        // ProfileController. A new class that must react to them needs both pairs in its entry,
        // plus handle methods with matching parameter types.
        putIndex(new SimpleSubscriberInfo(ServiceController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // EVENT_CLEAR_BOOKING goes only here and to BookingController. The four handle overloads
        // are distinguished by parameter type alone, so each listed event class must match a
        // handle method that takes exactly that type.
        putIndex(new SimpleSubscriberInfo(WalletController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_CLEAR_BOOKING.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", GetMyWallet.class),
        }));

        // GetAppBookingListForUser has no other subscriber in the table.
        putIndex(new SimpleSubscriberInfo(BookingListController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetAppBookingListForUser.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // GetTravelPrograms is also delivered to BookingController. Both handlers run in POSTING
        // mode on the posting thread, and both have priority 0, so the priority sets no order
        // between them.
        putIndex(new SimpleSubscriberInfo(CheckGetTravelProgramsCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetTravelPrograms.class),
        }));

        putIndex(new SimpleSubscriberInfo(LocationController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // All six UI handlers here use POSTING mode and run on whichever thread posts the event.
        // Only PlaceBookingFragment and CustomMessageDialogFragment have handlers that this table
        // moves to the main thread.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_SHOW.class),
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_DISMISS.class),
            new SubscriberMethodInfo("handle", EVENT_UI_STATE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_UI_SHOW_TOAST.class),
            new SubscriberMethodInfo("handle", EVENT_UI_HIDE_TOAST.class),
            new SubscriberMethodInfo("handle", EVENT_SET_ACTION_BAR_TITLE.class),
        }));

        // AppConfirmOffer has this controller as its only subscriber in the table.
        putIndex(new SimpleSubscriberInfo(PlaceBookingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", AppConfirmOffer.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // handleState is one of only two methods in the table given a thread mode, so
        // EVENT_PLACE_BOOKING_STATE is delivered on the main thread even when a background thread
        // posts it. handleEventInset is a separate method name, not a handle overload; the same
        // name and event also appear for TravelProgramQuestionsFragment and BaseViewModel.
        putIndex(new SimpleSubscriberInfo(PlaceBookingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleState", EVENT_PLACE_BOOKING_STATE.class,ThreadMode.MAIN),
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
        }));

        // EVENT_ADDRESS_SET is also listed for BookingViewModel, so one post reaches both view
        // models when both are registered. EVENT_GET_ADDRESS_BY_QUERY_RESPONSE goes only here.
        putIndex(new SimpleSubscriberInfo(AddAddressViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
            new SubscriberMethodInfo("handle", EVENT_GET_ADDRESS_BY_QUERY_RESPONSE.class),
        }));

        // Four of these events (EVENT_PROFILE_IMAGE, EVENT_PROFILE_BITMAP_LOADED and the upload
        // response and error) are also subscribed by UserProfileViewModel. The other three go only
        // to this class.
        putIndex(new SimpleSubscriberInfo(DrawerViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_PROFILE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_UP_SIDE_MENU.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_IMAGE.class),
            new SubscriberMethodInfo("handle", EVENT_DRAWER_BACKGROUND_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_BITMAP_LOADED.class),
        }));

        // The show handler is pinned to the main thread and takes the sticky event kept while no screen was started.
        putIndex(new SimpleSubscriberInfo(CustomMessageDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_SHOW_MESSAGE_DIALOG.class,ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(LoyaltyController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // The GetAddressByQuery request goes only here, while its response event goes to
        // AddAddressViewModel.
        putIndex(new SimpleSubscriberInfo(AddressController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetAddressByQuery.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(ImageController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // GetBlobPreference and AppPreferences have no other subscriber in the table.
        putIndex(new SimpleSubscriberInfo(SettingsController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetBlobPreference.class),
            new SubscriberMethodInfo("handle", AppPreferences.class),
        }));

        // EVENT_COUNTRY_CODES_READY has two subscribers, this class and BaseAuthController. Each
        // needs its own entry because entries are matched by exact class.
        putIndex(new SimpleSubscriberInfo(LoginController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_COUNTRY_CODES_READY.class),
        }));

        // SearchBestOffer has three subscribers: this cache, LoyaltyController and
        // BookingController. Each one registered at
        // the time of a post receives it.
        putIndex(new SimpleSubscriberInfo(CheckSearchBestOfferCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
        }));

        // This is the largest entry, with twelve handlers. It takes GetPassengerCreditCard and
        // also both its success and error events. It shares GetBookingVendor, GetTravelPrograms
        // and SearchBestOffer with the cache checkers, and EVENT_PAYMENT_METHODS_UPDATED with
        // BookingViewModel. ValidateTravelProgramQA goes only here, while that request's response
        // and error events go to TravelProgramQuestionsFragment.
        putIndex(new SimpleSubscriberInfo(BookingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetPassengerCreditCard.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PASSENGER_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", GetBookingVendor.class),
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", GetTravelPrograms.class),
            new SubscriberMethodInfo("handle", ValidateTravelProgramQA.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_CONFIRMED.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", EVENT_CLEAR_BOOKING.class),
        }));

        // EVENT_BOOKING_UPDATE has this view model as its only subscriber.
        putIndex(new SimpleSubscriberInfo(BookingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_BOOKING_UPDATE.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
        }));

        putIndex(new SimpleSubscriberInfo(UserProfileViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROFILE_IMAGE.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_ERROR.class),
        }));

        // The validation response and error handlers use POSTING mode, so they run on the thread
        // that posts those events, not necessarily the main thread.
        putIndex(new SimpleSubscriberInfo(TravelProgramQuestionsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR.class),
        }));

        // Like every entry, this one matches BaseViewModel exactly, so it covers only handlers
        // declared in BaseViewModel itself. EVENT_PREFERENCES_DOWNLOADED goes only here.
        putIndex(new SimpleSubscriberInfo(BaseViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_PREFERENCES_DOWNLOADED.class),
        }));

        // GetGoogleRoute has only this cache checker as a subscriber, unlike the other three
        // cached requests, which BookingController also receives.
        putIndex(new SimpleSubscriberInfo(CheckGetGoogleRouteCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetGoogleRoute.class),
        }));

        // EVENT_PROGRESS_VIEW goes only here; the separate SHOW and DISMISS events go to
        // MainActivity.
        putIndex(new SimpleSubscriberInfo(LoadingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW.class),
        }));

        putIndex(new SimpleSubscriberInfo(BaseAuthController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_COUNTRY_CODES_READY.class),
        }));

        // LegacyLogin, GetMyProfile, CheckForceUpdate and UploadPassengerImage each have only this
        // subscriber.
        putIndex(new SimpleSubscriberInfo(ProfileController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", LegacyLogin.class),
            new SubscriberMethodInfo("handle", GetMyProfile.class),
            new SubscriberMethodInfo("handle", CheckForceUpdate.class),
            new SubscriberMethodInfo("handle", UploadPassengerImage.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // SubscriberExceptionEvent is the library's own event, not one from the app's events
        // package. The bus posts it when a subscriber method throws, if the bus is set to send
        // such events.
        putIndex(new SimpleSubscriberInfo(CrashlyticsController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SubscriberExceptionEvent.class),
        }));

    }

    /**
     * Keys by getSubscriberClass, so a second entry for the same class would replace the first
     * rather than merge methods. Each of the 28 classes above appears exactly once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup with no walk up the class hierarchy; the bus itself asks again for
        // each superclass. A class with no entry, including a subclass of a listed class, gets
        // null, and the bus then finds that class's subscriber methods by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Both branches return the map's result. Null is what triggers the reflection
            // fallback, so replacing it with an empty info object would leave that class's
            // handlers unfound.
            return null;
        }
    }
}
