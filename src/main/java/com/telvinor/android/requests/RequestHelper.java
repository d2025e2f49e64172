/*
 * Base for HTTP requests: subclasses build a connection and an encoded parameter string in
 * prepareRequest and declare one send method per request type, while sendRequestInThread runs the
 * exchange on a new thread. That thread writes the parameters, feeds the UTF-8 response to a
 * RequestParser, turns network exceptions into error codes on the parser, then hands the parser to
 * the RequestEventHandler, which dispatches to the UI thread. An optional progress dialog is shown
 * after the thread starts and dismissed before the handler receives the parser.
 */
package com.telvinor.android.requests;

import android.os.Build;
import android.util.Pair;

import com.telvinor.android.data.Dataset;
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
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.RequestError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

import org.xml.sax.InputSource;

/**
 * Base class for sending requests. <br>
 * <br>
 * 
 * The following steps are implemented:
 * <ul>
 * <li>Prepare the connection and parameters with prepareRequest()</li>
 * <li>Send request by using RequestHelper.sendRequestInThread()</li>
 * <li>Parse the result with the parser</li>
 * <li>Send the result to the @see RequestEventHandler</li>
 * </ul>
 * 
 * 
 */
public abstract class RequestHelper {

	// ################################################################################
	// # BOOLEAN DECODING
	// ################################################################################

	/**
	 * "True" as boolean
	 */
	public static final String TRUE = "True";

	/**
	 * "False" as boolean
	 */
	public static final String FALSE = "False";


		// ################################################################################
	// # LOCAL CONSTANTS
	// ################################################################################

	/**
	 * Timeout in millisecond
	 */
	protected final int TIMEOUT = 30000;

	/**
	 * Method for GET
	 */
	protected final String METHOD_GET = "GET";

	/**
	 * Method for POST
	 */
	protected final String METHOD_POST = "POST";

	// ################################################################################
	// # MEMBER
	// ################################################################################

	/**
	 * Current dataset
	 */
	protected Dataset dataset;
	// ################################################################################
	// # INITIALIZATION
	// ################################################################################

	/**
	 * Standard constructor
	 * 
	 * @param dataset
	 *            Current dataset
	 */
	public RequestHelper(Dataset dataset) {
		// The dataset also gates the error codes below: with a null dataset, network failures set
		// no error on the parser.
		this.dataset = dataset;
		// Disable HTTP keep-alive on old platform versions
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			// System.setProperty is process-wide, so this turns keep-alive off for every
			// HttpURLConnection in the app, not only for this helper.
			System.setProperty("http.keepAlive", "false");
		}
	}

	// ################################################################################
	// # BUILD AND PREPAREE REQUESTS
	// ################################################################################

	/**
	 * Each request helper need to implement their request
	 */
	protected abstract Pair<HttpURLConnection, String> prepareRequest(String path,
			List<Pair<String, String>> parameters);

	/**
	 * Send banks request
	 */
	public abstract void sendBanksRequest(BanksRequestParameter parameter,
			RequestEventHandler handler);

	/**
	 * Send config request
	 */
	public abstract void sendConfigRequest(ConfigRequestParameter parameter,
			RequestEventHandler handler);

	/**
	 * Send geolocation request
	 */
	public abstract void sendGeoLocationRequest(GeoLocationRequestParameter parameter,
			RequestEventHandler handler, boolean showProgressDialog);

	/**
	 * Send menucard request
	 */
	public abstract void sendMenucardRequest(MenucardRequestParameter parameter,
			RequestEventHandler handler);

	/**
	 * Send restaurant data request
	 */
	public abstract void sendRestaurantDataRequest(RestaurantDataRequestParameter parameter,
			RequestEventHandler handler, boolean showProgressDialog);

	/**
	 * Send server time request
	 */
	public abstract void sendServerTimeRequest(ServerTimeRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendURLRequest(URLRequestParameter parameter, RequestEventHandler handler);

	public abstract void sendDiscountRequest(DiscountRequestParameter parameter, RequestEventHandler handler);

	public abstract void sendVietnamDeliveryAreaRequest(VietnamDeliveryAreaRequestParameter parameter, RequestEventHandler handler);

	public abstract void sendCreateAccountRequest(CreateAccountRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendCheckVoucherRequest(CheckVoucherRequestParameter parameter, RequestEventHandler handler);

	public abstract void sendHistoryDetailsRequest(HistoryDetailsRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendRecurringPaymentRequest(RecurringPaymentRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendUserOrderHistoryRequest(UserOrderHistoryRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendImportOrderRequest(ImportOrderRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendUserAddressListRequest(UserAddressListRequestParameter parameter,
			RequestEventHandler handler, boolean showProgressDialog);

	public abstract void sendVerificationEmailRequest(ResendVerificationEmailRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendOrderRequest(OrderRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendOrderWithOnlinePaymentRequest(OrderWithOnlinePaymentRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendOnlinePaymentStatusRequest(OnlinePaymentStatusRequestParameter parameter,
			RequestEventHandler handler);

	/**
	 * Send reset password request
	 */
	public abstract void sendResetPasswordRequest(ResetPasswordRequestParameter parameter,
			RequestEventHandler handler);

	/**
	 * Send user login request
	 */
	public abstract void sendUserLoginRequest(UserLoginRequestParameter parameter,
			RequestEventHandler handler);

	public abstract void sendReviewRequest(ReviewRequestParameter parameter,
			RequestEventHandler handler);

	// ################################################################################
	// # SEND REQUEST
	// ################################################################################


	/**
	 * Sends a single HTTP or HTTPS request in one thread in order not to block
	 * the UI.
	 * 
	 * @param url
	 *            The full url including http(s) and parameters
	 * @param method
	 *            POST or GET
	 * @param requestParameters
	 *            The optional request parameters as key value pairs
	 */
	protected void sendRequestInThread(final String url, final String method,
			final List<Pair<String, String>> requestParameters, final RequestParser parser,
			final RequestEventHandler handler, final boolean showProgressDialog) {
		// Each call gets a new thread that nothing joins or reuses, so the method returns at once
		// and results arrive only through the handler.
		Thread t = new Thread() {
			@Override
			public void run() {

				// prepareRequest runs here on the worker thread, so it may do blocking work.
				Pair<HttpURLConnection, String> requestPair = prepareRequest(url,
						requestParameters);
				HttpURLConnection connection = requestPair.first;
				String parameterString = requestPair.second;

				// If prepareRequest yields a null connection or a null parameter string, nothing
				// is sent and the handler is never called.
				if (connection != null && parameterString != null) {
					try {
						// The method and timeouts must be set before connect(), since
						// HttpURLConnection rejects such changes once connected.
						connection.setRequestMethod(method);
						// Only a POST has a body; a GET carries its parameters in the url.
						connection.setDoOutput(METHOD_POST.equals(method));
						// With caching off, each call reaches the server.
						connection.setUseCaches(false);
						// The 30 s limits apply separately to connecting and to each read; when
						// one expires, SocketTimeoutException is thrown and reported below as
						// "-2".
						connection.setReadTimeout(TIMEOUT);
						connection.setConnectTimeout(TIMEOUT);
						connection.connect();

						// Only a POST writes parameterString as the body; for a GET the string is
						// unused here, though it must still be non-null to get this far.
						if (connection.getDoOutput()) {
							OutputStreamWriter writer = new OutputStreamWriter(
									connection.getOutputStream());

							writer.write(parameterString);
							writer.flush();
							writer.close();
						}

						// Get "HTTP_UNAUTHORIZED" error.
						InputStream is = (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) ? connection
								.getErrorStream() : connection.getInputStream();
						// A 401 with no body makes getErrorStream return null; turning that into
						// an IOException sends it through the generic branch below, which reports
						// "-2" unless the parser has already set an error.
						if (is == null) {
							throw new IOException("Empty response body");
						}

						// The reader does the UTF-8 decoding; when an InputSource has a character
						// stream, SAX reads characters from it, and the encoding set on the source
						// only records what was used.
						InputStreamReader reader = new InputStreamReader(is, "UTF-8");
						InputSource source = new InputSource(reader);
						source.setEncoding("UTF-8");
						// The parser records either a result or an error, and handleParser later
						// picks between them on the UI thread.
						parser.parse(source);
						reader.close();
					} catch (SSLException e) {
						// An SSL failure gets code "-3"; an error object the parser already
						// created is kept, but its code is overwritten.
						if (dataset != null) {
							if (parser.getError() == null) {
								parser.setError(new RequestError());
							}
							parser.getError().setErrorCode("-3");
						}
					} catch (SocketException | UnknownHostException | SocketTimeoutException e) {
						// These three IOException subtypes are caught before the generic clause,
						// so they overwrite any parser error code with "-2", whereas the generic
						// clause only fills in a missing error.
						if (dataset != null) {
							if (parser.getError() == null) {
								parser.setError(new RequestError());
							}
							parser.getError().setErrorCode("-2");

						}
					} catch (IOException e) {
						// Other I/O failures, including error statuses, are logged and reported to
						// the handler as a connection problem ("-2") if the parser set no error itself.
						Dataset.log(e.getMessage());
						if (dataset != null && parser.getError() == null) {
							parser.setError(new RequestError());
							parser.getError().setErrorCode("-2");
						}
					} finally {
						// Runs on every path, including after a successful parse, to release the
						// connection.
						connection.disconnect();
					}
					// Reached after success and after each caught exception, so a handled network
					// failure still reaches the handler, with the parser carrying the error code.
					if (showProgressDialog) {

						// Both calls post to the UI thread in this order, so the dialog is
						// dismissed before onResult or onError runs.
						handler.dismissProgressDialog();
					}
					handler.handleParser(parser);
				}
			}
		};
		t.start();
		// The dialog is requested only after start(), from the calling thread; showProgressDialog
		// itself posts to the UI thread through the activity.
		if (showProgressDialog) {
			handler.showProgressDialog();
		}
	}
}
