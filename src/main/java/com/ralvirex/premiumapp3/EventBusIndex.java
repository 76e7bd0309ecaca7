package com.ralvirex.premiumapp3;

import com.ralvirex.premiumapp3.events.EVENT_ADDING_PAYMENT_COMPLETE;
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_CONFIRMED;
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_FOUND;
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_SET;
import com.ralvirex.premiumapp3.events.EVENT_AUTOCOMPLETE_AVAILABLE;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_CANCELLATION_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_LIST_FOR_USER_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_LIST_FOR_USER_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_RATING_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_UPDATE;
import com.ralvirex.premiumapp3.events.EVENT_CAP_VEHICLE_SPECIFICATIONS_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_CAP_VEHICLE_SPECIFICATIONS_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP;
import com.ralvirex.premiumapp3.events.EVENT_CHECK_BOOKING_STATUS_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_CHECK_BOOKING_STATUS_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_CLEAR_BOOKING;
import com.ralvirex.premiumapp3.events.EVENT_CLEAR_TAXI_LOCATION;
import com.ralvirex.premiumapp3.events.EVENT_CONNECTIVITY_CHECK;
import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY;
import com.ralvirex.premiumapp3.events.EVENT_CURRENT_LOCATION_READY;
import com.ralvirex.premiumapp3.events.EVENT_DELETE_FAVOURITE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_DRAWER_BACKGROUND_BITMAP_LOADED;
import com.ralvirex.premiumapp3.events.EVENT_DRIVER_BITMAP_LOADED;
import com.ralvirex.premiumapp3.events.EVENT_FAVOURITE_ADDRESS;
import com.ralvirex.premiumapp3.events.EVENT_FAVOURITE_ADDRESS_CONFIRMED;
import com.ralvirex.premiumapp3.events.EVENT_FLIGHT_AIRLINES_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_FLIGHT_DETAILS_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_ADDRESS_BY_QUERY_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_BOOKING_ROUTE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_CAR_DETAILS_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_CAR_LOCATION;
import com.ralvirex.premiumapp3.events.EVENT_GET_FAVOURITE_ADDRESSES_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_LOYALTY_CARD_TRANSACTIONS_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_GET_PAYPAL_TOKEN_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_GET_PAYPAL_TOKEN_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_GET_POINT_SNAP_TO_ROAD_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_GET_SCREEN_POSITION;
import com.ralvirex.premiumapp3.events.EVENT_GET_VEHICLE_MARKERS_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE;
import com.ralvirex.premiumapp3.events.EVENT_INSETS;
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT;
import com.ralvirex.premiumapp3.events.EVENT_MAP_BOUNDS_UPDATED;
import com.ralvirex.premiumapp3.events.EVENT_MAP_CONFIG;
import com.ralvirex.premiumapp3.events.EVENT_MAP_MEETING_POINT_CLICKED;
import com.ralvirex.premiumapp3.events.EVENT_MAP_MOVE;
import com.ralvirex.premiumapp3.events.EVENT_MAP_READY;
import com.ralvirex.premiumapp3.events.EVENT_MEETING_POINT_MAP_MOVE;
import com.ralvirex.premiumapp3.events.EVENT_MOVE_MAP_POSITION;
import com.ralvirex.premiumapp3.events.EVENT_NEW_LOCATION;
import com.ralvirex.premiumapp3.events.EVENT_NEW_PROFILE_IMAGE;
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_COMPLETE;
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_METHODS_UPDATED;
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_STATE;
import com.ralvirex.premiumapp3.events.EVENT_PAY_AT_END_PAYMENT_TYPE_CHANGE;
import com.ralvirex.premiumapp3.events.EVENT_PERMISSION_ACTION_REQUEST;
import com.ralvirex.premiumapp3.events.EVENT_PLACE_BOOKING_STATE;
import com.ralvirex.premiumapp3.events.EVENT_PREFERENCES_DOWNLOADED;
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_BITMAP_LOADED;
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_IMAGE;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_TEXT;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_DISMISS;
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_SHOW;
import com.ralvirex.premiumapp3.events.EVENT_RECENT_ADDRESSES;
import com.ralvirex.premiumapp3.events.EVENT_RECENT_ADDRESSES_FOR_LOCATION;
import com.ralvirex.premiumapp3.events.EVENT_RELEASE_BOOKING_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_REQUEST_ADDRESS;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_ACCOUNT_ADDED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_ACCOUNT_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_CREDIT_CARD_3DS;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_CREDIT_CARD_ADDED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_FAVOURITE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_JUDOPAY_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_MY_POS_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PAYPAL_ACCOUNT_ADDED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PAYPAL_ACCOUNT_APPROVAL_REQUIRED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PAYPAL_ACCOUNT_FAILED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PAYPAL_CARD_APPROVAL_REQUIRED;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PAYPAL_CREDIT_CARD_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PROFILE_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PROFILE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_SCREEN_POSITION;
import com.ralvirex.premiumapp3.events.EVENT_SEARCH_LOYALTY_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_SEARCH_PROMO_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE;
import com.ralvirex.premiumapp3.events.EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_SET_UP_SIDE_MENU;
import com.ralvirex.premiumapp3.events.EVENT_SHOW_DEFAULT_PAYMENT_DIALOG;
import com.ralvirex.premiumapp3.events.EVENT_SHOW_FOOTER;
import com.ralvirex.premiumapp3.events.EVENT_SHOW_MAP;
import com.ralvirex.premiumapp3.events.EVENT_SHOW_NAVIGATION_FAB;
import com.ralvirex.premiumapp3.events.EVENT_SHOW_ROUTE;
import com.ralvirex.premiumapp3.events.EVENT_STRIPE_TAKE_PAYMENT;
import com.ralvirex.premiumapp3.events.EVENT_TAXI_LOCATION;
import com.ralvirex.premiumapp3.events.EVENT_TRACKING_MARKERS;
import com.ralvirex.premiumapp3.events.EVENT_UI_BOOKING_LIST_UPDATED;
import com.ralvirex.premiumapp3.events.EVENT_UI_HIDE_MESSAGE_DIALOG;
import com.ralvirex.premiumapp3.events.EVENT_UI_HIDE_TOAST;
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_MESSAGE_DIALOG;
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST;
import com.ralvirex.premiumapp3.events.EVENT_UI_STATE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_UI_UPDATE_MAP_PADDING;
import com.ralvirex.premiumapp3.events.EVENT_UI_USER_EVENT_MESSAGE;
import com.ralvirex.premiumapp3.events.EVENT_UPDATE_PASSENGER_CREDIT_CARD_SUCCESS;
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR;
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE;
import com.ralvirex.premiumapp3.events.EVENT_VEHICLE_BITMAP_LOADED;
import com.ralvirex.premiumapp3.feed.AppCancelBooking;
import com.ralvirex.premiumapp3.feed.AppConfirmOffer;
import com.ralvirex.premiumapp3.feed.AppPreferences;
import com.ralvirex.premiumapp3.feed.AutocompleteLookup;
import com.ralvirex.premiumapp3.feed.CheckForceUpdate;
import com.ralvirex.premiumapp3.feed.CheckTransactionStatus;
import com.ralvirex.premiumapp3.feed.CreateOpayoSessionKey;
import com.ralvirex.premiumapp3.feed.DeleteFavourite;
import com.ralvirex.premiumapp3.feed.DeletePaymentMethod;
import com.ralvirex.premiumapp3.feed.GetAddressByQuery;
import com.ralvirex.premiumapp3.feed.GetAirlines;
import com.ralvirex.premiumapp3.feed.GetAppBookingById;
import com.ralvirex.premiumapp3.feed.GetAppBookingListForUser;
import com.ralvirex.premiumapp3.feed.GetBlobPreference;
import com.ralvirex.premiumapp3.feed.GetBookingRoute;
import com.ralvirex.premiumapp3.feed.GetBookingVendor;
import com.ralvirex.premiumapp3.feed.GetCapVehicleSpecifications;
import com.ralvirex.premiumapp3.feed.GetCarDetails;
import com.ralvirex.premiumapp3.feed.GetCarLocation;
import com.ralvirex.premiumapp3.feed.GetFavouriteAddresses;
import com.ralvirex.premiumapp3.feed.GetFlightsByAirportAndAirline;
import com.ralvirex.premiumapp3.feed.GetGoogleRoute;
import com.ralvirex.premiumapp3.feed.GetLoyaltyTransactions;
import com.ralvirex.premiumapp3.feed.GetMyProfile;
import com.ralvirex.premiumapp3.feed.GetMyWallet;
import com.ralvirex.premiumapp3.feed.GetPassengerCreditCard;
import com.ralvirex.premiumapp3.feed.GetPointSnapToRoad;
import com.ralvirex.premiumapp3.feed.GetRecentAddresses;
import com.ralvirex.premiumapp3.feed.GetRecentAddressesForLocation;
import com.ralvirex.premiumapp3.feed.GetReverseGeocode;
import com.ralvirex.premiumapp3.feed.GetRouteSnapToRoad;
import com.ralvirex.premiumapp3.feed.GetTravelPrograms;
import com.ralvirex.premiumapp3.feed.GetVehicleMarkers;
import com.ralvirex.premiumapp3.feed.GooglePlaceLookup;
import com.ralvirex.premiumapp3.feed.LegacyLogin;
import com.ralvirex.premiumapp3.feed.PayAtEnd;
import com.ralvirex.premiumapp3.feed.RateJourney;
import com.ralvirex.premiumapp3.feed.ReleaseBooking;
import com.ralvirex.premiumapp3.feed.SaveAccount;
import com.ralvirex.premiumapp3.feed.SaveCreditCard;
import com.ralvirex.premiumapp3.feed.SaveFavourite;
import com.ralvirex.premiumapp3.feed.SaveJudoPayCreditCardUsingToken;
import com.ralvirex.premiumapp3.feed.SaveMyPosCreditCardUsingToken;
import com.ralvirex.premiumapp3.feed.SaveOpayoCreditCard;
import com.ralvirex.premiumapp3.feed.SearchBestOffer;
import com.ralvirex.premiumapp3.feed.SetDefaultPaymentMethod;
import com.ralvirex.premiumapp3.feed.UpdatePassengerCreditCard;
import com.ralvirex.premiumapp3.feed.UploadPassengerImage;
import com.ralvirex.premiumapp3.feed.ValidateAccount;
import com.ralvirex.premiumapp3.feed.ValidateTravelProgramQA;
import com.ralvirex.premiumapp3.feed.cache.CheckGetBookingVendorCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetCapVehicleSpecificationsCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetGoogleRouteCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetLoyaltyTransactionsCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetRecentAddressesForLocationCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetReverseGeocodeCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetTravelProgramsCache;
import com.ralvirex.premiumapp3.feed.cache.CheckGetVehicleMarkersCache;
import com.ralvirex.premiumapp3.feed.cache.CheckSearchBestOfferCache;
import com.ralvirex.premiumapp3.feed.opayo.CreateOpayoCardIdentifier;
import com.ralvirex.premiumapp3.feed.paypal.CheckOrderStatus;
import com.ralvirex.premiumapp3.feed.paypal.CheckPayPalAccount;
import com.ralvirex.premiumapp3.feed.paypal.CheckPayPalCreditCard;
import com.ralvirex.premiumapp3.feed.paypal.ConfirmPayPalAccount;
import com.ralvirex.premiumapp3.feed.paypal.ConfirmPayPalCreditCard;
import com.ralvirex.premiumapp3.feed.paypal.GetPayPalOAuthToken;
import com.ralvirex.premiumapp3.feed.paypal.SavePayPalAccount;
import com.ralvirex.premiumapp3.feed.paypal.SavePayPalAccountUsingToken;
import com.ralvirex.premiumapp3.feed.paypal.SavePayPalCreditCard;
import com.ralvirex.premiumapp3.feed.paypal.SavePayPayCreditCardUsingToken;
import com.ralvirex.premiumapp3.feed.paypal.TakePayPalPayment;
import com.ralvirex.premiumapp3.services.AddressController;
import com.ralvirex.premiumapp3.services.AwaitingDriverController;
import com.ralvirex.premiumapp3.services.BookingController;
import com.ralvirex.premiumapp3.services.BookingListController;
import com.ralvirex.premiumapp3.services.CrashlyticsController;
import com.ralvirex.premiumapp3.services.EditFavouriteController;
import com.ralvirex.premiumapp3.services.EventController;
import com.ralvirex.premiumapp3.services.FlightsController;
import com.ralvirex.premiumapp3.services.ImageController;
import com.ralvirex.premiumapp3.services.LoadingController;
import com.ralvirex.premiumapp3.services.LocationController;
import com.ralvirex.premiumapp3.services.LoyaltyController;
import com.ralvirex.premiumapp3.services.PayAtEndController;
import com.ralvirex.premiumapp3.services.PaymentController;
import com.ralvirex.premiumapp3.services.PlaceBookingController;
import com.ralvirex.premiumapp3.services.ProfileController;
import com.ralvirex.premiumapp3.services.PromotionController;
import com.ralvirex.premiumapp3.services.ServiceController;
import com.ralvirex.premiumapp3.services.SettingsController;
import com.ralvirex.premiumapp3.services.StagesController;
import com.ralvirex.premiumapp3.services.TrackingController;
import com.ralvirex.premiumapp3.services.VehicleController;
import com.ralvirex.premiumapp3.services.registration.AddCardController;
import com.ralvirex.premiumapp3.services.registration.BaseAuthController;
import com.ralvirex.premiumapp3.services.registration.LoginController;
import com.ralvirex.premiumapp3.services.wallets.CustomPayController;
import com.ralvirex.premiumapp3.services.wallets.JudoPayController;
import com.ralvirex.premiumapp3.services.wallets.MyPosController;
import com.ralvirex.premiumapp3.services.wallets.OpayoController;
import com.ralvirex.premiumapp3.services.wallets.PayPalController;
import com.ralvirex.premiumapp3.services.wallets.WalletController;
import com.ralvirex.premiumapp3.ui.activities.MainActivity;
import com.ralvirex.premiumapp3.ui.dialogs.CameraBottomSheetDialogFragment;
import com.ralvirex.premiumapp3.ui.dialogs.CustomMessageDialogFragment;
import com.ralvirex.premiumapp3.ui.dialogs.RateBookingDialogFragment;
import com.ralvirex.premiumapp3.ui.fragments.ApplyRewardFragment;
import com.ralvirex.premiumapp3.ui.fragments.BookingConfirmationFragment;
import com.ralvirex.premiumapp3.ui.fragments.CurrentLocationFragment;
import com.ralvirex.premiumapp3.ui.fragments.FavouriteLocationPickerFragment;
import com.ralvirex.premiumapp3.ui.fragments.LocationPickerFragment;
import com.ralvirex.premiumapp3.ui.fragments.MeetingPointMapViewChildFragment;
import com.ralvirex.premiumapp3.ui.fragments.PlaceBookingFragment;
import com.ralvirex.premiumapp3.ui.fragments.RewardsFragment;
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramQuestionsFragment;
import com.ralvirex.premiumapp3.viewmodels.AddAccountViewModel;
import com.ralvirex.premiumapp3.viewmodels.AddAddressViewModel;
import com.ralvirex.premiumapp3.viewmodels.AddFavouriteAddressViewModel;
import com.ralvirex.premiumapp3.viewmodels.AddFavouriteNameViewModel;
import com.ralvirex.premiumapp3.viewmodels.AwaitingDriverViewModel;
import com.ralvirex.premiumapp3.viewmodels.BadNetworkViewModel;
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel;
import com.ralvirex.premiumapp3.viewmodels.BookingListViewModel;
import com.ralvirex.premiumapp3.viewmodels.BookingViewModel;
import com.ralvirex.premiumapp3.viewmodels.ConfirmPickupViewModel;
import com.ralvirex.premiumapp3.viewmodels.DrawerViewModel;
import com.ralvirex.premiumapp3.viewmodels.EditFavouriteViewModel;
import com.ralvirex.premiumapp3.viewmodels.FavouritesListViewModel;
import com.ralvirex.premiumapp3.viewmodels.LoadingViewModel;
import com.ralvirex.premiumapp3.viewmodels.MapViewModel;
import com.ralvirex.premiumapp3.viewmodels.MeetingPointViewModel;
import com.ralvirex.premiumapp3.viewmodels.PayAtEndViewModel;
import com.ralvirex.premiumapp3.viewmodels.PlaceBookingViewModel;
import com.ralvirex.premiumapp3.viewmodels.PromotionViewModel;
import com.ralvirex.premiumapp3.viewmodels.RateBookingViewModel;
import com.ralvirex.premiumapp3.viewmodels.SelectFlightPickViewModel;
import com.ralvirex.premiumapp3.viewmodels.SelectPaymentViewModel;
import com.ralvirex.premiumapp3.viewmodels.TrackingViewModel;
import com.ralvirex.premiumapp3.viewmodels.UpdateAddressViewModel;
import com.ralvirex.premiumapp3.viewmodels.VehicleDetailViewModel;
import com.ralvirex.premiumapp3.viewmodels.dialogs.TermsUpdateDialogViewModel;
import com.ralvirex.premiumapp3.viewmodels.registration.AddMyPosCardViewModel;
import com.ralvirex.premiumapp3.viewmodels.registration.AddPayPalAccountViewModel;
import com.ralvirex.premiumapp3.viewmodels.registration.AddPaymentRegisterCardViewModel;
import com.ralvirex.premiumapp3.viewmodels.registration.AddStripeCardViewModel;
import com.ralvirex.premiumapp3.viewmodels.registration.ProfileImageViewModel;
import com.ralvirex.premiumapp3.viewmodels.userprofile.UserProfileViewModel;
import com.ralvirex.premiumapp3.viewmodels.userprofile.deleteaccount.AreYouSureViewModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Lookup table that lets EventBus find subscriber methods for the listed classes without scanning
 * them by reflection at registration. Each entry must match a real public method on that class,
 * with the same name and a single parameter of the given event type. EventBus resolves these names
 * when a class registers, and a name or parameter that no longer matches fails at that point
 * rather than at build time. Renaming a handler, changing its parameter type, or adding a
 * subscriber method therefore means updating this table by hand.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. Filled once in the static initialiser and only read
     * afterwards, so lookups from several threads see a fixed map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be created before any putIndex call, because putIndex writes straight into this
        // map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second argument, true, tells EventBus to look at superclasses as well and merge
        // their indexed handlers. A view model that extends BaseViewModel therefore also gets
        // BaseViewModel's EVENT_INSETS and EVENT_PREFERENCES_DOWNLOADED handlers. Entries that do
        // not name a ThreadMode use the default POSTING mode, priority 0, not sticky. Their
        // handlers run on whichever thread posted the event.
        putIndex(new SimpleSubscriberInfo(AddAccountViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_ACCOUNT_ADDED.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_ACCOUNT_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_DEFAULT_PAYMENT_DIALOG.class),
        }));

        // The cache-check classes and the controllers subscribe to the same request types. For
        // example, both CheckGetRecentAddressesForLocationCache and AddressController handle
        // GetRecentAddressesForLocation. One post reaches both, with every priority left at 0.
        putIndex(new SimpleSubscriberInfo(CheckGetRecentAddressesForLocationCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetRecentAddressesForLocation.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetBookingVendorCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetBookingVendor.class),
        }));

        // The EVENT_INSETS handler here and in the other fragments is named handleEventInset, not
        // handle. The string has to match that method name exactly.
        putIndex(new SimpleSubscriberInfo(BookingConfirmationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_CANCELLATION_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_RELEASE_BOOKING_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_ERROR.class),
        }));

        // Many controllers below subscribe to both EVENT_LOG_OUT and EVENT_INITIALISE. One posted
        // event reaches every registered subscriber for its type, and this table does not fix the
        // order in which those subscribers run.
        putIndex(new SimpleSubscriberInfo(ServiceController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(LocationPickerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_FOUND.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
        }));

        putIndex(new SimpleSubscriberInfo(EventController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
        }));

        putIndex(new SimpleSubscriberInfo(ApplyRewardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SEARCH_LOYALTY_RESPONSE.class),
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(CameraBottomSheetDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PERMISSION_ACTION_REQUEST.class),
        }));

        putIndex(new SimpleSubscriberInfo(WalletController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_CLEAR_BOOKING.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", GetMyWallet.class),
            new SubscriberMethodInfo("handle", SetDefaultPaymentMethod.class),
            new SubscriberMethodInfo("handle", ValidateAccount.class),
            new SubscriberMethodInfo("handle", SaveAccount.class),
            new SubscriberMethodInfo("handle", DeletePaymentMethod.class),
        }));

        putIndex(new SimpleSubscriberInfo(BookingListController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetAppBookingById.class),
            new SubscriberMethodInfo("handle", GetAppBookingListForUser.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(MeetingPointMapViewChildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_UPDATE_MAP_PADDING.class),
        }));

        putIndex(new SimpleSubscriberInfo(SelectPaymentViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
        }));

        putIndex(new SimpleSubscriberInfo(AwaitingDriverController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_CANCELLATION_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_VEHICLE_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_DRIVER_BITMAP_LOADED.class),
        }));

        putIndex(new SimpleSubscriberInfo(RewardsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(MeetingPointViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_MEETING_POINT_MAP_MOVE.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MEETING_POINT_CLICKED.class),
        }));

        putIndex(new SimpleSubscriberInfo(BadNetworkViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_STATE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CONNECTIVITY_CHECK.class),
        }));

        putIndex(new SimpleSubscriberInfo(SelectFlightPickViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_FLIGHT_DETAILS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_FLIGHT_AIRLINES_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetTravelProgramsCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetTravelPrograms.class),
        }));

        putIndex(new SimpleSubscriberInfo(FavouritesListViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_GET_FAVOURITE_ADDRESSES_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_DELETE_FAVOURITE_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(JudoPayController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", UpdatePassengerCreditCard.class),
            new SubscriberMethodInfo("handle", SaveJudoPayCreditCardUsingToken.class),
        }));

        putIndex(new SimpleSubscriberInfo(PromotionController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddPaymentRegisterCardViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
        }));

        putIndex(new SimpleSubscriberInfo(EditFavouriteViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_DELETE_FAVOURITE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_FAVOURITE_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddMyPosCardViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_CREDIT_CARD_ADDED.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_MY_POS_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_DEFAULT_PAYMENT_DIALOG.class),
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(ConfirmPickupViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_REQUEST_ADDRESS.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_FOUND.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
        }));

        putIndex(new SimpleSubscriberInfo(LocationController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", EVENT_PERMISSION_ACTION_REQUEST.class),
        }));

        putIndex(new SimpleSubscriberInfo(AwaitingDriverViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SCREEN_POSITION.class),
        }));

        putIndex(new SimpleSubscriberInfo(EditFavouriteController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_FAVOURITE_ADDRESS_CONFIRMED.class),
        }));

        putIndex(new SimpleSubscriberInfo(PayPalController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetPayPalOAuthToken.class),
            new SubscriberMethodInfo("handle", SavePayPalCreditCard.class),
            new SubscriberMethodInfo("handle", SavePayPayCreditCardUsingToken.class),
            new SubscriberMethodInfo("handle", CheckPayPalCreditCard.class),
            new SubscriberMethodInfo("handle", ConfirmPayPalCreditCard.class),
            new SubscriberMethodInfo("handle", SavePayPalAccount.class),
            new SubscriberMethodInfo("handle", CheckPayPalAccount.class),
            new SubscriberMethodInfo("handle", ConfirmPayPalAccount.class),
            new SubscriberMethodInfo("handle", SavePayPalAccountUsingToken.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(RateBookingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_BOOKING_RATING_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_SHOW.class),
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_DISMISS.class),
            new SubscriberMethodInfo("handle", EVENT_UI_STATE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_READY.class),
            new SubscriberMethodInfo("handle", EVENT_CURRENT_LOCATION_READY.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_NAVIGATION_FAB.class),
            new SubscriberMethodInfo("handle", EVENT_CONNECTIVITY_CHECK.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_UI_SHOW_TOAST.class),
            new SubscriberMethodInfo("handle", EVENT_UI_HIDE_TOAST.class),
            new SubscriberMethodInfo("handle", EVENT_SET_ACTION_BAR_TITLE.class),
        }));

        putIndex(new SimpleSubscriberInfo(CustomPayController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SaveCreditCard.class),
        }));

        putIndex(new SimpleSubscriberInfo(PlaceBookingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
            new SubscriberMethodInfo("handle", AppConfirmOffer.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_STATE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // handleState is the first of only two handlers given ThreadMode.MAIN. EventBus hands
        // EVENT_PLACE_BOOKING_STATE to the Android main thread even when it is posted from a
        // background thread. Every other handler in this table runs on the posting thread, so any
        // of them that touches views has to switch threads itself.
        putIndex(new SimpleSubscriberInfo(PlaceBookingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleState", EVENT_PLACE_BOOKING_STATE.class,ThreadMode.MAIN),
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddAddressViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
            new SubscriberMethodInfo("handle", EVENT_GET_ADDRESS_BY_QUERY_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_AUTOCOMPLETE_AVAILABLE.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES_FOR_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES.class),
        }));

        putIndex(new SimpleSubscriberInfo(DrawerViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_PROFILE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_UP_SIDE_MENU.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_IMAGE.class),
            new SubscriberMethodInfo("handle", EVENT_DRAWER_BACKGROUND_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_BITMAP_LOADED.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetReverseGeocodeCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetReverseGeocode.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetLoyaltyTransactionsCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetLoyaltyTransactions.class),
        }));

        putIndex(new SimpleSubscriberInfo(PromotionViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SEARCH_PROMO_RESPONSE.class),
        }));

        // The show handler is pinned to the main thread, but the hide handler for
        // EVENT_UI_HIDE_MESSAGE_DIALOG runs on the posting thread. The two can run on different
        // threads when they are posted from different places.
        putIndex(new SimpleSubscriberInfo(CustomMessageDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_SHOW_MESSAGE_DIALOG.class,ThreadMode.MAIN),
            new SubscriberMethodInfo("handle", EVENT_UI_HIDE_MESSAGE_DIALOG.class),
        }));

        putIndex(new SimpleSubscriberInfo(PaymentController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", PayAtEnd.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_ERROR.class),
            new SubscriberMethodInfo("handle", TakePayPalPayment.class),
            new SubscriberMethodInfo("handle", CheckTransactionStatus.class),
            new SubscriberMethodInfo("handle", CheckOrderStatus.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", EVENT_STRIPE_TAKE_PAYMENT.class),
        }));

        putIndex(new SimpleSubscriberInfo(PayAtEndController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_STATE.class),
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(LoyaltyController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
            new SubscriberMethodInfo("handle", GetLoyaltyTransactions.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(PlaceBookingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SCREEN_POSITION.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddressController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", AutocompleteLookup.class),
            new SubscriberMethodInfo("handle", GetAddressByQuery.class),
            new SubscriberMethodInfo("handle", GetRecentAddresses.class),
            new SubscriberMethodInfo("handle", GetRecentAddressesForLocation.class),
            new SubscriberMethodInfo("handle", GetReverseGeocode.class),
            new SubscriberMethodInfo("handle", GooglePlaceLookup.class),
            new SubscriberMethodInfo("handle", GetFavouriteAddresses.class),
            new SubscriberMethodInfo("handle", DeleteFavourite.class),
            new SubscriberMethodInfo("handle", SaveFavourite.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_FOUND.class),
        }));

        putIndex(new SimpleSubscriberInfo(ImageController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(SettingsController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetBlobPreference.class),
            new SubscriberMethodInfo("handle", AppPreferences.class),
        }));

        putIndex(new SimpleSubscriberInfo(ProfileImageViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_NEW_PROFILE_IMAGE.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_ERROR.class),
        }));

        // These two handlers use their own method names instead of handle, so the strings must
        // follow any rename of those methods.
        putIndex(new SimpleSubscriberInfo(FlightsController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleGetAirlines", GetAirlines.class),
            new SubscriberMethodInfo("handleGetFlightsByAirportAndAirline", GetFlightsByAirportAndAirline.class),
        }));

        putIndex(new SimpleSubscriberInfo(LoginController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_COUNTRY_CODES_READY.class),
        }));

        putIndex(new SimpleSubscriberInfo(MapViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_CLEAR_TAXI_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_TAXI_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_TRACKING_MARKERS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_VEHICLE_MARKERS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_ROUTE.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_CONFIG.class),
            new SubscriberMethodInfo("handle", EVENT_UI_UPDATE_MAP_PADDING.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_MAP.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_BOUNDS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_MOVE_MAP_POSITION.class),
            new SubscriberMethodInfo("handle", EVENT_PERMISSION_ACTION_REQUEST.class),
            new SubscriberMethodInfo("handle", EVENT_GET_SCREEN_POSITION.class),
        }));

        putIndex(new SimpleSubscriberInfo(TermsUpdateDialogViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_PROFILE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_PROFILE_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(UpdateAddressViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_GET_ADDRESS_BY_QUERY_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_AUTOCOMPLETE_AVAILABLE.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES_FOR_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
        }));

        putIndex(new SimpleSubscriberInfo(BookingListViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_LIST_FOR_USER_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_LIST_FOR_USER_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_UI_BOOKING_LIST_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_CANCELLATION_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddPayPalAccountViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_PAYPAL_ACCOUNT_FAILED.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_PAYPAL_ACCOUNT_APPROVAL_REQUIRED.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_PAYPAL_ACCOUNT_ADDED.class),
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_DEFAULT_PAYMENT_DIALOG.class),
        }));

        putIndex(new SimpleSubscriberInfo(OpayoController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", CreateOpayoSessionKey.class),
            new SubscriberMethodInfo("handle", CreateOpayoCardIdentifier.class),
            new SubscriberMethodInfo("handle", SaveOpayoCreditCard.class),
        }));

        // SearchBestOffer has five subscribers: this cache, PromotionController,
        // PlaceBookingController, LoyaltyController and BookingController. Each one registered at
        // the time of a post receives it.
        putIndex(new SimpleSubscriberInfo(CheckSearchBestOfferCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
        }));

        putIndex(new SimpleSubscriberInfo(BookingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetPassengerCreditCard.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PASSENGER_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", GetBookingVendor.class),
            new SubscriberMethodInfo("handle", SearchBestOffer.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", GetTravelPrograms.class),
            new SubscriberMethodInfo("handle", ValidateTravelProgramQA.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_CONFIRMED.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
            new SubscriberMethodInfo("handle", EVENT_CLEAR_BOOKING.class),
        }));

        putIndex(new SimpleSubscriberInfo(PayAtEndViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_PAY_AT_END_PAYMENT_TYPE_CHANGE.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_STATE.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_DRIVER_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
        }));

        putIndex(new SimpleSubscriberInfo(MyPosController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SaveMyPosCreditCardUsingToken.class),
        }));

        putIndex(new SimpleSubscriberInfo(BookingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_BOOKING_UPDATE.class),
            new SubscriberMethodInfo("handle", EVENT_SCREEN_POSITION.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
            new SubscriberMethodInfo("handle", EVENT_VEHICLE_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(UserProfileViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROFILE_IMAGE.class),
            new SubscriberMethodInfo("handle", EVENT_PROFILE_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_UPLOAD_PASSENGER_IMAGE_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddFavouriteAddressViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_FAVOURITE_ADDRESS.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_FAVOURITE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_GET_ADDRESS_BY_QUERY_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_AUTOCOMPLETE_AVAILABLE.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES_FOR_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddStripeCardViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_CREDIT_CARD_ADDED.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_DEFAULT_PAYMENT_DIALOG.class),
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddFavouriteNameViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_FAVOURITE_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetVehicleMarkersCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetVehicleMarkers.class),
        }));

        putIndex(new SimpleSubscriberInfo(StagesController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_CONFIRMED.class),
        }));

        putIndex(new SimpleSubscriberInfo(VehicleDetailViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_BOOKING_UPDATE.class),
            new SubscriberMethodInfo("handle", EVENT_VEHICLE_BITMAP_LOADED.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(TravelProgramQuestionsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR.class),
        }));

        putIndex(new SimpleSubscriberInfo(VehicleController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetCapVehicleSpecifications.class),
            new SubscriberMethodInfo("handle", GetVehicleMarkers.class),
            new SubscriberMethodInfo("handle", EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_MAP.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetCapVehicleSpecificationsCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetCapVehicleSpecifications.class),
        }));

        putIndex(new SimpleSubscriberInfo(TrackingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_UI_USER_EVENT_MESSAGE.class),
            new SubscriberMethodInfo("handle", EVENT_CHECK_BOOKING_STATUS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_BOOKING_CANCELLATION_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_NEW_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_GET_CAR_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_GET_CAR_DETAILS_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_GET_POINT_SNAP_TO_ROAD_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_GET_BOOKING_ROUTE_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_CAP_VEHICLE_SPECIFICATIONS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_DRIVER_BITMAP_LOADED.class),
        }));

        // BaseViewModel has its own entry so that the superclass check started from any subclass
        // entry finds these two handlers. If this entry is removed, subclasses stop receiving
        // EVENT_INSETS and EVENT_PREFERENCES_DOWNLOADED through the index.
        putIndex(new SimpleSubscriberInfo(BaseViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_PREFERENCES_DOWNLOADED.class),
        }));

        putIndex(new SimpleSubscriberInfo(CurrentLocationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_MAP_MOVE.class),
            new SubscriberMethodInfo("handle", EVENT_NEW_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_ADDRESS_SET.class),
            new SubscriberMethodInfo("handleEventInset", EVENT_INSETS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_ADDRESS_BY_QUERY_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_AUTOCOMPLETE_AVAILABLE.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES_FOR_LOCATION.class),
            new SubscriberMethodInfo("handle", EVENT_RECENT_ADDRESSES.class),
            new SubscriberMethodInfo("handle", EVENT_GET_FAVOURITE_ADDRESSES_RESPONSE.class),
            new SubscriberMethodInfo("handle", EVENT_PERMISSION_ACTION_REQUEST.class),
            new SubscriberMethodInfo("handle", EVENT_UI_BOOKING_LIST_UPDATED.class),
            new SubscriberMethodInfo("handleShowFooter", EVENT_SHOW_FOOTER.class),
        }));

        putIndex(new SimpleSubscriberInfo(AreYouSureViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS.class),
        }));

        putIndex(new SimpleSubscriberInfo(FavouriteLocationPickerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_SAVE_FAVOURITE_RESPONSE.class),
        }));

        putIndex(new SimpleSubscriberInfo(CheckGetGoogleRouteCache.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", GetGoogleRoute.class),
        }));

        putIndex(new SimpleSubscriberInfo(TrackingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", AppCancelBooking.class),
            new SubscriberMethodInfo("handle", GetBookingRoute.class),
            new SubscriberMethodInfo("handle", GetRouteSnapToRoad.class),
            new SubscriberMethodInfo("handle", GetCarDetails.class),
            new SubscriberMethodInfo("handle", GetCarLocation.class),
            new SubscriberMethodInfo("handle", GetPointSnapToRoad.class),
            new SubscriberMethodInfo("handle", RateJourney.class),
            new SubscriberMethodInfo("handle", ReleaseBooking.class),
        }));

        putIndex(new SimpleSubscriberInfo(LoadingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_SHOW.class),
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW_DISMISS.class),
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_TEXT.class),
        }));

        putIndex(new SimpleSubscriberInfo(AddCardController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_COUNTRY_CODES_READY.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_GET_PAYPAL_TOKEN_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_PAYPAL_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_PAYPAL_CARD_APPROVAL_REQUIRED.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_CREDIT_CARD_3DS.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_JUDOPAY_CREDIT_CARD_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_UPDATE_PASSENGER_CREDIT_CARD_SUCCESS.class),
            new SubscriberMethodInfo("handle", EVENT_SAVE_CREDIT_CARD_ADDED.class),
            new SubscriberMethodInfo("handle", EVENT_PAYMENT_METHODS_UPDATED.class),
            new SubscriberMethodInfo("handle", EVENT_ADDING_PAYMENT_COMPLETE.class),
            new SubscriberMethodInfo("handle", EVENT_SET_DEFAULT_PAYMENT_RESPONSE_ERROR.class),
            new SubscriberMethodInfo("handle", EVENT_SHOW_DEFAULT_PAYMENT_DIALOG.class),
        }));

        putIndex(new SimpleSubscriberInfo(RateBookingDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_DRIVER_BITMAP_LOADED.class),
        }));

        putIndex(new SimpleSubscriberInfo(LoadingController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_PROGRESS_VIEW.class),
        }));

        putIndex(new SimpleSubscriberInfo(BaseAuthController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", EVENT_COUNTRY_CODES_READY.class),
        }));

        putIndex(new SimpleSubscriberInfo(ProfileController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", LegacyLogin.class),
            new SubscriberMethodInfo("handle", GetMyProfile.class),
            new SubscriberMethodInfo("handle", CheckForceUpdate.class),
            new SubscriberMethodInfo("handle", UploadPassengerImage.class),
            new SubscriberMethodInfo("handle", EVENT_LOG_OUT.class),
            new SubscriberMethodInfo("handle", EVENT_INITIALISE.class),
        }));

        // SubscriberExceptionEvent is the event EventBus itself posts when a subscriber method
        // throws, provided that behaviour is enabled on the bus. This entry routes it to
        // CrashlyticsController.
        putIndex(new SimpleSubscriberInfo(CrashlyticsController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handle", SubscriberExceptionEvent.class),
        }));

    }

    /**
     * The subscriber class is the key, so a second entry for the same class silently replaces the
     * first, and only the handlers of the last entry are kept.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class it inspects during registration.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class with no entry gives null. EventBus then falls back to reflection for that class
        // if fallback is enabled; otherwise it reports that the class has no subscriber methods.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
