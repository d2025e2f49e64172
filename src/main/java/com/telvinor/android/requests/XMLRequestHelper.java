package com.telvinor.android.requests;

import android.util.Pair;

import com.telvinor.android.R;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.externals.EscapeChars;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.requests.parameters.BanksRequestParameter;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.parameters.ConfigRequestParameter;
import com.telvinor.android.requests.parameters.CreateAccountRequestParameter;
import com.telvinor.android.requests.parameters.DiscountRequestParameter;
import com.telvinor.android.requests.parameters.GeoLocationRequestParameter;
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.MenucardRequestParameter;
import com.telvinor.android.requests.parameters.OnlinePaymentStatusRequestParameter;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.ResetPasswordRequestParameter;
import com.telvinor.android.requests.parameters.RestaurantDataRequestParameter;
import com.telvinor.android.requests.parameters.ReviewRequestParameter;
import com.telvinor.android.requests.parameters.ServerTimeRequestParameter;
import com.telvinor.android.requests.parameters.URLRequestParameter;
import com.telvinor.android.requests.parameters.UserAddressListRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parameters.UserOrderHistoryRequestParameter;
import com.telvinor.android.requests.parameters.VietnamDeliveryAreaRequestParameter;
import com.telvinor.android.requests.parser.xml.XMLBanksRequestParser;
import com.telvinor.android.requests.parser.xml.XMLCheckVoucherRequestParser;
import com.telvinor.android.requests.parser.xml.XMLConfigRequestParser;
import com.telvinor.android.requests.parser.xml.XMLCreateAccountRequestParser;
import com.telvinor.android.requests.parser.xml.XMLDiscountRequestParser;
import com.telvinor.android.requests.parser.xml.XMLGeoLocationRequestParser;
import com.telvinor.android.requests.parser.xml.XMLHistoryDetailsRequestParser;
import com.telvinor.android.requests.parser.xml.XMLImportOrderRequestParser;
import com.telvinor.android.requests.parser.xml.XMLMenucardRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOnlinePaymentStatusRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOrderRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOrderWithOnlinePaymentRequestParser;
import com.telvinor.android.requests.parser.xml.XMLRecurringPaymentRequestParser;
import com.telvinor.android.requests.parser.xml.XMLResendVerificationEmailRequestParser;
import com.telvinor.android.requests.parser.xml.XMLResetPasswordRequestParser;
import com.telvinor.android.requests.parser.xml.XMLRestaurantDataRequestParser;
import com.telvinor.android.requests.parser.xml.XMLReviewRequestParser;
import com.telvinor.android.requests.parser.xml.XMLServerTimeRequestParser;
import com.telvinor.android.requests.parser.xml.XMLURLRequestParser;
import com.telvinor.android.requests.parser.xml.XMLUserAddressListRequestParser;
import com.telvinor.android.requests.parser.xml.XMLUserLoginRequestParser;
import com.telvinor.android.requests.parser.xml.XMLUserOrderHistoryRequestParser;
import com.telvinor.android.requests.parser.xml.XMLVietnamDeliveryAreaRequestParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 *
 * This class is used to send requests to the API
 *
 */

public class XMLRequestHelper extends RequestHelper
{
     /**
      * Password appended to the parameters before hashing the request signature
      */
     protected static final String PASSWD_PHONE = "<PHONE_PASSWORD>";
     protected static final String PASSWD_TABLET = "<TABLET_PASSWORD>";

     /**
      * Version of the webservice used
      */
     public static final String WEBSERVICE_VERSION = "5.16";

     /**  Production url's to send requests to */
     protected static final String SERVICE_ENDPOINT_PHONE = "orderservice.example/android/android.php";
     protected static final String SERVICE_ENDPOINT_TABLET = "orderservice.example/androidtablet/at.php";

     /** Debug url's to send requests to */
     private static final String DEBUG_SERVICE_ENDPOINT_PHONE = "/android/android.php";
     private static final String DEBUG_SERVICE_ENDPOINT_TABLET = "/androidtablet/at.php";
    private static final String MASTER_STAGE_URL = "stage.orderservice.example";

    /** if the debugMode is true, than the debug stage server would be used, the url for this can be set with setCurrentStageURL,
     *  if set to false the production server would be used */
    private static final boolean debugMode = false;

    /** should the https be used, only applied in debugMode is true! */
    private static final boolean https = false;

     /** The URL of the stage wher the requests would be posted to */
     private String currentStageURL = MASTER_STAGE_URL;

     /**
      * Constructor, saves the passed Dataset
      * @param dataset The dataset where internal information would be retrieved from
      */
     public XMLRequestHelper(Dataset dataset)
     {
          super(dataset);
     }

    private String getURL()
    {
        String prefix = "https://";
        if (!debugMode)
        {
            prefix = prefix + (dataset.getCurrentCountry() != null ? dataset.getCurrentCountry().getIsoCode().toLowerCase(Locale.ENGLISH) : dataset.getString(R.string.defaultCountryLocal));
            prefix += ".";
            return System.getProperty("telvinor.ws.url", prefix + "orderservice.example") + (dataset.isTablet() ? DEBUG_SERVICE_ENDPOINT_TABLET : DEBUG_SERVICE_ENDPOINT_PHONE);
        }
        else
        {
            if (https)
            {
                prefix = prefix + currentStageURL;
            }
            else
            {
                prefix = "http://" + currentStageURL;
            }

            return prefix + (dataset.isTablet() ? DEBUG_SERVICE_ENDPOINT_TABLET : DEBUG_SERVICE_ENDPOINT_PHONE);
        }
    }

     public String getCurrentStageURL()
     {
          return currentStageURL;
     }

     public void setCurrentStageURL(String stageURL)
     {
          currentStageURL = stageURL;
     }

     /**
      * Returns the correct password for the application
      * @return a {@link String} value of the correct Password
      */
     private String getPassword()
     {
          if(dataset.isTablet())
          {
               return PASSWD_TABLET;
          }
          else
          {
               return PASSWD_PHONE;
          }
     }

     /** return the correct postcode to be send in a set of parameters */
     private String getPostcode(String postcode, DeliveryArea deliveryArea, VietnamDeliveryArea vietnamDeliveryArea)
     {
          if(dataset.isCountry(Country.COUNTRYCODE_VN))
          {
               return vietnamDeliveryArea.getNodeId();
          }
          else if(deliveryArea != null)
          {
               return deliveryArea.getId();
          }
          else
          {
               return postcode;
          }
     }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // send
    ///////////////////////////////////////////////////////////////////////////////////////////////


     /**
      * Sends a server time request for the specific restaurant information
      * @param parameter : a {@link ServerTimeRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendServerTimeRequest(ServerTimeRequestParameter parameter, RequestEventHandler handler)
     {
          XMLServerTimeRequestParser parser = new XMLServerTimeRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getcurrenttime", "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(Integer.toString(parameter.getOrderingMode()), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a config request for the countries data
      * @param parameter : a {@link ConfigRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendConfigRequest(ConfigRequestParameter parameter, RequestEventHandler handler)
     {
          XMLConfigRequestParser parser = new XMLConfigRequestParser(dataset.getString(R.string.defaultCountryCode));

          String serviceName = "";
          List<Pair<String, String>> parameterValues = new ArrayList<>();
          parameterValues.add(new Pair<>("getcountriesdata", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a discount request for the specific restaurant or postcode
      * @param parameter : a {@link DiscountRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendDiscountRequest(DiscountRequestParameter parameter, RequestEventHandler handler)
     {
          XMLDiscountRequestParser parser = new XMLDiscountRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getdiscounts", "False"));
          parameterValues.add(new Pair<>(parameter.getRestaurant()!= null ? parameter.getRestaurant().getId() : getPostcode(parameter.getPostcode(), parameter.getDeliveryArea(), parameter.getVietnamDeliveryArea()), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getLanguage(), "False"));
          parameterValues.add(new Pair<>(parameter.getRestaurant() == null || parameter.getRestaurant().getId() == null ? "zipcode" : "restid", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a geo location request for the specific restaurant information
      * @param parameter : a {@link GeoLocationRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      * @param progressWidget : a boolean that will indicate if there should be a loading icon shown
      */
     @Override
     public void sendGeoLocationRequest(GeoLocationRequestParameter parameter, RequestEventHandler handler, boolean progressWidget)
     {
          XMLGeoLocationRequestParser parser = new XMLGeoLocationRequestParser(progressWidget, parameter.getRestaurantId());

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getdatafromgeolocation", "False"));
          parameterValues.add(new Pair<>(parameter.getLatitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getLongitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountryCode(), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, progressWidget);
     }

     /**
      * Sends a menucard request for the specific restaurant information
      * @param parameter : a {@link MenucardRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendMenucardRequest(MenucardRequestParameter parameter, RequestEventHandler handler)
     {
          XMLMenucardRequestParser parser = new XMLMenucardRequestParser();

          String serviceName = "";

          UserInfo userInfo = null;
          String clientID = "";
          
          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               userInfo = parameter.getUserAccount();
          }
          
          if(userInfo == null)
          {
               clientID = parameter.getClientId();
          } 
          
          clientID = clientID == null || clientID.length() == 0 || userInfo != null ? "" : clientID;
          
          List<Pair<String, String>> parameterValues = new ArrayList<>();
          
          parameterValues.add(new Pair<>("getrestaurantdata", "False"));
          
          parameterValues.add(new Pair<>(parameter.getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(getPostcode(parameter.getPostcode(), parameter.getDeliveryArea(), parameter.getVietnamDeliveryArea()), "True"));
          parameterValues.add(new Pair<>("1", "False"));
          parameterValues.add(new Pair<>(parameter.getLatitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getLongitude(), "False"));
          parameterValues.add(new Pair<>(clientID, "False"));
          parameterValues.add(new Pair<>(dataset.isLocationAccurate() ? "1" : "0", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a restaurant data request for the specific restaurant information
      * @param parameter : a {@link RestaurantDataRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendRestaurantDataRequest(RestaurantDataRequestParameter parameter, RequestEventHandler handler, boolean progressWidget)
     {
          XMLRestaurantDataRequestParser parser = new XMLRestaurantDataRequestParser();

          String serviceName = "";

          UserInfo userInfo = null;
          String clientID = "";

          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               userInfo = parameter.getUserAccount();
          }

          if(userInfo == null)
          {
               clientID = parameter.getClientId();
          }

          clientID = clientID == null || clientID.length() == 0 || userInfo != null ? "" : clientID;

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getrestaurantdatacheckout", "False"));

          parameterValues.add(new Pair<>(parameter.getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(getPostcode(parameter.getPostcode(), parameter.getDeliveryArea(), parameter.getVietnamDeliveryArea()), "True"));
          parameterValues.add(new Pair<>("1", "False"));
          parameterValues.add(new Pair<>(parameter.getLatitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getLongitude(), "False"));
          parameterValues.add(new Pair<>(clientID, "False"));
          parameterValues.add(new Pair<>(dataset.isLocationAccurate() ? "1" : "0", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, progressWidget);
     }

    /**
      * Sends a review request for the specific restaurant
      * @param parameter : a {@link ReviewRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendReviewRequest(ReviewRequestParameter parameter, RequestEventHandler handler)
     {
          XMLReviewRequestParser parser = new XMLReviewRequestParser(parameter.getRestaurant());

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("restaurantreviews", "False"));

          parameterValues.add(new Pair<>(parameter.getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(Integer.toString(parameter.getPage()), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, false);
     }

     /**
      * Sends a IDeal banks request for the specific restaurant
      * @param parameter : a {@link BanksRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendBanksRequest(BanksRequestParameter parameter, RequestEventHandler handler)
     {
          XMLBanksRequestParser parser = new XMLBanksRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getidealmobielbanks", "False"));

          parameterValues.add(new Pair<>(parameter.getRestaurant().getId(), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a order request for the specific restaurant information
      * @param parameter : a {@link OrderRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendOrderRequest(OrderRequestParameter parameter, RequestEventHandler handler)
     {
          XMLOrderRequestParser parser = new XMLOrderRequestParser();

          String serviceName = "";

          UserInfo userInfo = null;
          String clientID = "";
          
          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               userInfo = parameter.getUserAccount();
          }
          
          if(userInfo == null)
          {
               clientID = parameter.getClientId();
          } 
          
          clientID = clientID == null || clientID.length() == 0 || userInfo != null ? "" : clientID;

          List<Pair<String, String>> parameterValues = new ArrayList<>();
          
          // payment method 13 reserves the order instead of placing it
          if(parameter.getOrder().getPaymentMethod().equals(String.valueOf(13))) {
            parameterValues.add(new Pair<>("reserveorder", "False"));
          } else {
            parameterValues.add(new Pair<>("placeorder", "False"));
          }

          parameterValues.add(new Pair<>("", "False"));

          parameterValues.add(new Pair<>(parameter.getOrder().getName(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getCompanyName(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getStreet(), "True"));
          parameterValues.add(new Pair<>("", "False"));

          if(parameter.getCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_VN))
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamDistrict().getNodeId(), "True"));
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamCity().getNodeName(), "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getPostcode(), "True"));
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getCity(), "True"));
          }
          parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getPhonenumber(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getEMail(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getDeliveryTime(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getPaymentPart(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getRemarks(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getNewsLetter(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getFormattedOrder(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));
          parameterValues.add(new Pair<>(parameter.getLanguage(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(clientID, "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getPaymentMethod(), "False"));
          parameterValues.add(new Pair<>("", "False"));

          parameterValues.add(new Pair<>(parameter.getOrder().getFoodTrackerId(), "False"));

          if(parameter.getCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_VN))
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamDistrict() != null ? parameter.getOrder().getAddress().getVietnamDistrict().getNodeId() : "", "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getDeliveryArea() != null ? parameter.getOrder().getAddress().getDeliveryArea().getId() : "", "True"));
          }
          parameterValues.add(new Pair<>(dataset.getPackageName() != null ? dataset.getPackageName() : "", "False"));

          parameterValues.add(new Pair<>(dataset.getOrderingMode() == 3 ? "" : parameter.getOrder().getAddress().getExtraAddressJSON(dataset.getCurrentCountry().getCountryInternalCode(), dataset.isLieferserviceDE()), "True"));

          // send user profile information
          String userName = userInfo != null ? userInfo.getUserName() : "";
          String password = userInfo != null ? userInfo.getCredentials() : "";
          String addressId = userInfo == null || parameter.getOrder().getAddress().getId() == null ? "" : parameter.getOrder().getAddress().getId();

          parameterValues.add(new Pair<>(userName, "True"));
          parameterValues.add(new Pair<>(password, "True"));
          parameterValues.add(new Pair<>(addressId, "False"));

          parameterValues.add(new Pair<>(parameter.getOrder().getDeliveryMethod(), "True"));
          parameterValues.add(new Pair<>("0", "True"));

          // the voucher code is only sent for payment method 13
           if(parameter.getOrder().getPaymentMethod().equals(String.valueOf(13))) {
            String voucherCode = parameter.getOrder().getVoucherCode();
            parameterValues.add(new Pair<>(voucherCode == null ? "" : voucherCode, "True"));
          } else {
            parameterValues.add(new Pair<>("", "False"));
          }

          parameterValues.add(new Pair<>(parameter.getLatitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getLongitude(), "False"));

          parameterValues.add(new Pair<>(parameter.getOrder().getProductRemarks() == null ? "" : parameter.getOrder().getProductRemarks(), "True"));

          parameterValues.add(new Pair<>(dataset.isLocationAccurate() ? "1" : "0", "False"));

          parameterValues.add(new Pair<>(parameter.getPlaceId() == null ? "" : parameter.getPlaceId(), "True"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

    /**
      * Sends a order with online payment request for the specific restaurant information
      * @param parameter : a {@link OrderWithOnlinePaymentRequestParameter} that will contain the information to be
      *                  send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendOrderWithOnlinePaymentRequest(OrderWithOnlinePaymentRequestParameter parameter, RequestEventHandler handler)
     {
          XMLOrderWithOnlinePaymentRequestParser parser = new XMLOrderWithOnlinePaymentRequestParser();

          String serviceName = "";

          UserInfo userInfo = null;
          String clientID = "";

          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               userInfo = parameter.getUserAccount();
          }

          if(userInfo == null)
          {
               clientID = parameter.getClientId();
          }

          clientID = clientID == null || clientID.length() == 0 || userInfo != null ? "" : clientID;

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("reserveorder", "False"));

          parameterValues.add(new Pair<>("", "False"));


          parameterValues.add(new Pair<>(parameter.getOrder().getName(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getCompanyName(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getStreet(), "True"));
          parameterValues.add(new Pair<>("", "False"));

          if(parameter.getCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_VN))
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamDistrict().getNodeId(), "True"));
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamCity().getNodeName(), "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getPostcode(), "True"));
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getCity(), "True"));
          }
          parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getPhonenumber(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getEMail(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getDeliveryTime(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getPaymentPart(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getRemarks(), "True"));
          parameterValues.add(new Pair<>(parameter.getOrder().getNewsLetter(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getRestaurant().getId(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getFormattedOrder(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));
          parameterValues.add(new Pair<>(parameter.getLanguage(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(clientID, "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getPaymentMethod(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getBankId(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getFoodTrackerId(), "False"));

          if(parameter.getCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_VN))
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getVietnamDistrict() != null ? parameter.getOrder().getAddress().getVietnamDistrict().getNodeId() : "", "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getOrder().getAddress().getDeliveryArea() != null ? parameter.getOrder().getAddress().getDeliveryArea().getId() : "", "True"));
          }

          parameterValues.add(new Pair<>(dataset.getPackageName() != null ? dataset.getPackageName() : "", "False"));

          parameterValues.add(new Pair<>(dataset.getOrderingMode() == 3 ? "" : parameter.getOrder().getAddress().getExtraAddressJSON(dataset.getCurrentCountry().getCountryInternalCode(), dataset.isLieferserviceDE()), "True"));

          /* start send user profile information with normal parameters */
          String userName = userInfo != null ? userInfo.getUserName() : "";

          //use the plain password as parameter when payment security is required
          String password = userInfo != null ? (!parameter.isPaymentSecurityRequired()) ? userInfo.getCredentials()
                  : userInfo.getPassword() : "";
          String addressId = userInfo == null || parameter.getOrder().getAddress().getId() == null ? "" : parameter.getOrder().getAddress().getId();

          parameterValues.add(new Pair<>(userName, "True"));
          parameterValues.add(new Pair<>(password, "True"));
          parameterValues.add(new Pair<>(addressId, "False"));

          parameterValues.add(new Pair<>(parameter.getOrder().getDeliveryMethod(), "False"));
          parameterValues.add(new Pair<>(String.valueOf(parameter.getRecurringPaymentValue()), "False"));

          String voucherCode = parameter.getOrder().getVoucherCode();
          parameterValues.add(new Pair<>(voucherCode == null ? "" : voucherCode, "True"));

          parameterValues.add(new Pair<>(parameter.getLatitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getLongitude(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getProductRemarks() == null ? "" : parameter.getOrder().getProductRemarks(), "True"));
          parameterValues.add(new Pair<>(dataset.isLocationAccurate() ? "1" : "0", "False"));
          parameterValues.add(new Pair<>(parameter.getPlaceId() == null ? "" : parameter.getPlaceId(), "True"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a online payment status request for the specific payment
      * @param parameter : a {@link OnlinePaymentStatusRequestParameter} that will contain the information to be send
      *                  to the API
      * @param handler:  the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendOnlinePaymentStatusRequest(OnlinePaymentStatusRequestParameter parameter,                                               RequestEventHandler handler)
     {
          XMLOnlinePaymentStatusRequestParser parser = new XMLOnlinePaymentStatusRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>(parameter.getPaymentMethodString(), "False"));
          parameterValues.add(new Pair<>(parameter.getUniquePaymentId(), "False"));
          if(parameter.getPaymentMethod().equals(String.valueOf(30))
                  && parameter.getGooglePayToken() != null)
          {
               parameterValues.add(new Pair<>(parameter.getGooglePayToken(), "True"));
          }
          else if (parameter.getPaymentMethod().equals(String.valueOf(18)))
          {
               parameterValues.add(new Pair<>(parameter.getSaveReference(), "False"));

               if (parameter.getUserInfo() != null)
               {
                    parameterValues.add(new Pair<>(parameter.getUserInfo().getUserName() != null ?
                            parameter.getUserInfo().getUserName() : "", "True"));

                    parameterValues.add(new Pair<>(parameter.getUserInfo().getCredentials() != null ?
                            parameter.getUserInfo().getCredentials() : "", "True"));
               }
               else
               {
                    parameterValues.add(new Pair<>("", "False"));
                    parameterValues.add(new Pair<>("", "False"));
               }
          }

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a login request for the specific user
      * @param parameter : a {@link UserLoginRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendUserLoginRequest(UserLoginRequestParameter parameter, RequestEventHandler handler)
     {
          XMLUserLoginRequestParser parser = new XMLUserLoginRequestParser();

          String serviceName = "";

          UserInfo userInfo = parameter.getUserAccount();

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("userauth", "False"));
          parameterValues.add(new Pair<>(userInfo.getUserName() != null ? userInfo.getUserName()
                  : "", "True"));
          parameterValues.add(new Pair<>(userInfo.getCredentials() != null ? userInfo.getCredentials()
                  : "", "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getClientId() != null ? dataset.getClientID() : "", "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));

          if(userInfo.getSocialType() != 0)
          {
               parameterValues.add(new Pair<>(Integer.toString(1), "False"));
               parameterValues.add(new Pair<>(Integer.toString(userInfo.getSocialType()), "False"));
               parameterValues.add(new Pair<>(userInfo.getSocialToken(), "False"));
          }
          else
          {
               parameterValues.add(new Pair<>(Integer.toString(0), "False"));
               parameterValues.add(new Pair<>("", "False"));
               parameterValues.add(new Pair<>("", "False"));
          }

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends an import old orders request for the specific user
      * @param parameter : a {@link ImportOrderRequestParameter} that will contain the information to be send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendImportOrderRequest(ImportOrderRequestParameter parameter, RequestEventHandler handler)
     {
          XMLImportOrderRequestParser parser = new XMLImportOrderRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("importoldorders", "False"));
          parameterValues.add(new Pair<>(parameter.getUserAccount().getUserName(), "True"));
          parameterValues.add(new Pair<>(parameter.getUserAccount().getCredentials(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getClientId(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a password reset request for the specific email address
      * @param parameter : a {@link ResetPasswordRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendResetPasswordRequest(ResetPasswordRequestParameter parameter, RequestEventHandler handler)
     {
          XMLResetPasswordRequestParser parser = new XMLResetPasswordRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("resetpassword", "False"));
          parameterValues.add(new Pair<>(parameter.getEmail(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getLanguage(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     @Override
     public void sendUserAddressListRequest(UserAddressListRequestParameter parameter, RequestEventHandler handler, boolean showProgress)
     {
          XMLUserAddressListRequestParser parser = new XMLUserAddressListRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getaddresslist", "False"));
          parameterValues.add(new Pair<>(parameter.getUserAccount().getUserName(), "True"));
          parameterValues.add(new Pair<>(parameter.getUserAccount().getCredentials(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, showProgress);
     }

     /**
      * Sends a user order history request
      * @param parameter : a {@link UserOrderHistoryRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendUserOrderHistoryRequest(UserOrderHistoryRequestParameter parameter, RequestEventHandler handler)
     {
          XMLUserOrderHistoryRequestParser parser = new XMLUserOrderHistoryRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getorderhistory", "False"));
          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               parameterValues.add(new Pair<>(parameter.getUserAccount().getUserName(), "True"));
               parameterValues.add(new Pair<>(parameter.getUserAccount().getCredentials(), "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getEmail(), "True"));
               parameterValues.add(new Pair<>(parameter.getClientId(), "False"));
          }
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(Integer.toString(parameter.getPage()), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));
          parameterValues.add(new Pair<>(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn() ? "0" : "1", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, false);
     }
     
     /**
      * Sends a history details request for the specific order
      * @param parameter : a {@link HistoryDetailsRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendHistoryDetailsRequest(HistoryDetailsRequestParameter parameter, RequestEventHandler handler)
     {
          XMLHistoryDetailsRequestParser parser = new XMLHistoryDetailsRequestParser(parameter.getOrder());
          
          String serviceName = "";
          
          List<Pair<String, String>> parameterValues = new ArrayList<>();
          
          parameterValues.add(new Pair<>("getorderdetails", "False"));
          if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
          {
               parameterValues.add(new Pair<>(parameter.getUserAccount().getUserName(), "True"));
               parameterValues.add(new Pair<>(parameter.getUserAccount().getCredentials(), "True"));
          }
          else
          {
               parameterValues.add(new Pair<>(parameter.getEmail(), "True"));
               parameterValues.add(new Pair<>(parameter.getClientId(), "False"));
          }         
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getOrder().getId(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));
          parameterValues.add(new Pair<>(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn() ? "0" : "1", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, false);
     }

     /**
      * Sends a Vietnamese districts request
      * @param parameter : a {@link VietnamDeliveryAreaRequestParameter} that will contain the information to be send to
      *                  the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendVietnamDeliveryAreaRequest(VietnamDeliveryAreaRequestParameter parameter, RequestEventHandler handler)
     {
          XMLVietnamDeliveryAreaRequestParser parser = new XMLVietnamDeliveryAreaRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("getdeliveryareasselect", "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getLanguage(), "False"));
          parameterValues.add(new Pair<>(parameter.getVietnamDeliveryArea().getNodeId(), "True"));
          parameterValues.add(new Pair<>("5", "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     /**
      * Sends a check voucher request for the specific restaurant information
      * @param parameter : a {@link CheckVoucherRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendCheckVoucherRequest(CheckVoucherRequestParameter parameter, RequestEventHandler handler)
     {
          XMLCheckVoucherRequestParser parser = new XMLCheckVoucherRequestParser();

          String serviceName = "";

          String customerId = parameter.getCustomerId();
          customerId = customerId == null || customerId.length() == 0 ? "" : customerId;

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("checkvoucher", "False"));
          parameterValues.add(new Pair<>(parameter.getVoucherCode(), "True"));
          parameterValues.add(new Pair<>(parameter.getSiteCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getRestaurantId(), "False"));
          parameterValues.add(new Pair<>(parameter.getEmailAddress(), "True"));
          parameterValues.add(new Pair<>(customerId, "True"));
          parameterValues.add(new Pair<>(parameter.getProductIds(), "True"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

      /**
       * Sends a recurring payment request for the specific user or client
       *
       * @param parameter : a {@link RecurringPaymentRequestParameter} that will contain the information to be send to the
       *                  API
       * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
       */
      @Override
      public void sendRecurringPaymentRequest(RecurringPaymentRequestParameter parameter, RequestEventHandler handler)
      {
           XMLRecurringPaymentRequestParser parser = new XMLRecurringPaymentRequestParser();

           String serviceName = "";

           UserInfo userInfo = null;
           String clientID = "";

           if(parameter.getUserAccount() != null && parameter.getUserAccount().isLoggedIn())
           {
                userInfo = parameter.getUserAccount();
           }

           if(userInfo == null)
           {
                clientID = parameter.getClientId();
           }

           clientID = clientID == null || clientID.length() == 0 || userInfo != null ? "" : clientID;

           List<Pair<String, String>> parameterValues = new ArrayList<>();

           parameterValues.add(new Pair<>("recurringpayments", "False"));
           parameterValues.add(new Pair<>(parameter.getAction(), "False"));
           parameterValues.add(new Pair<>(String.valueOf(parameter.getPaymentMethod()), "False"));
           parameterValues.add(new Pair<>(clientID, "True"));
           parameterValues.add(new Pair<>(userInfo != null ? userInfo.getUserName() : "", "True"));
           parameterValues.add(new Pair<>(userInfo != null ? userInfo.getCredentials() : "", "True"));
           parameterValues.add(new Pair<>(userInfo != null && userInfo.isLoggedIn() ? "0" : "1", "False"));
           parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
           parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));

           sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
      }
     
    /**
      * Sends a create account request
      * @param parameter : a {@link CreateAccountRequestParameter} that will contain the information to be send to the
      *                  API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendCreateAccountRequest(CreateAccountRequestParameter parameter, RequestEventHandler handler)
     {
          XMLCreateAccountRequestParser parser = new XMLCreateAccountRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("createaccount", "False"));
          parameterValues.add(new Pair<>(parameter.getEmailAddress(), "True"));
          parameterValues.add(new Pair<>(parameter.getPassword(), "True"));
          parameterValues.add(new Pair<>(parameter.getName(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountry().getCountryInternalCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getCountry().getSitecode() + "", "False"));
          parameterValues.add(new Pair<>(parameter.getLanguageCode(), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

     @Override
     public void sendURLRequest(URLRequestParameter parameter, RequestEventHandler handler)
     {
          XMLURLRequestParser parser = new XMLURLRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("geturls", "False"));
          parameterValues.add(new Pair<>(parameter.getCountryCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getLanguageCode(), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

    /**
      * Sends a verification email request for the specific email address
      * @param parameter : a {@link ResendVerificationEmailRequestParameter} that will contain the information to be
      *                  send to the API
      * @param handler : the {@link RequestEventHandler} that will listen for the response from the API
      */
     @Override
     public void sendVerificationEmailRequest(ResendVerificationEmailRequestParameter parameter,
                                              RequestEventHandler handler)
     {
          XMLResendVerificationEmailRequestParser parser = new XMLResendVerificationEmailRequestParser();

          String serviceName = "";

          List<Pair<String, String>> parameterValues = new ArrayList<>();

          parameterValues.add(new Pair<>("resendverificationemail", "False"));
          parameterValues.add(new Pair<>(parameter.getEmail(), "True"));
          parameterValues.add(new Pair<>(parameter.getCountryCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getSiteCode(), "False"));
          parameterValues.add(new Pair<>(parameter.getLanguageCode(), "False"));

          sendRequestInThread(serviceName, "POST", parameterValues, parser, handler, true);
     }

    @Override
    protected Pair<HttpURLConnection, String> prepareRequest(String serviceNamePath, List<Pair<String, String>> parameterValues)
    {
         // Combine all the parameter values
         String parameters = "";
         HttpURLConnection connection = null;
         try
         {
              String combinedParameters = "";
              for(Pair<String, String> pair : parameterValues)
              {
                   combinedParameters += pair.first;
              }
              combinedParameters += getPassword();

              combinedParameters = EscapeChars.md5(combinedParameters);
              parameterValues.add(0, new Pair<>(combinedParameters, "False"));

              // Create the entire string to send the request to
              for(int i = 0; i < parameterValues.size(); i++)
              {
                   if(Boolean.parseBoolean(parameterValues.get(i).second))
                   {
                        parameters += "&var" + Integer.toString(i) + "=" + EscapeChars.forURL(parameterValues.get(i).first);
                   }
                   else
                   {
                        parameters += "&var" + Integer.toString(i) + "=" + parameterValues.get(i).first;
                   }
              }
              parameters += "&version=" + WEBSERVICE_VERSION;
              parameters += "&systemversion=" + dataset.getSystemVersion();
              parameters += "&appname=" + dataset.getString(R.string.full_name);
              parameters += "&language=" + dataset.getCurrentLanguage().getLanguageCode();

              URL url;
              if(serviceNamePath.equals(""))
              {
                    url = new URL(getURL());
              }
              else
              {
                    url = new URL(serviceNamePath);
              }

              Dataset.log(url.toString());

              // Open the connection for the request
              connection = (HttpsURLConnection) url.openConnection();

              connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
         }
         catch(IOException e)
         {
              Dataset.log(e.getMessage());
         }
         return new Pair<>(connection, parameters);
    }

    /**
     * should the stage server be used?
     * @return the value of debugMode set with the static final boolean above
     */
    public static boolean isDebugMode()
    {
         return debugMode;
    }
}
