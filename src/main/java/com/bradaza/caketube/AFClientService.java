/*
 * A client for a remote account and server-list API, built on Retrofit with an OkHttp transport,
 * that keeps the login session and the chosen country in app-private shared preferences. Instances
 * come from newBuilder(...).build() or the deprecated constructor, and both end in init(), which
 * builds the REST adapter and restores any stored session. login() stores the returned session,
 * and logout() and loadSession() on bad JSON clear it through destroySession(). token() reads the
 * current session's access token, and getSubscriber, getServers and logout send it to the API.
 * Each async call parks its Retrofit callback in internalCallbacks under a random id until success
 * or failure removes it.
 */
package com.bradaza.caketube;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;
import com.bradaza.caketube.pojo.Subscriber;
import com.bradaza.caketube.pojo.SubscriberResponse;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.okhttp.OkHttpClient;

import de.blinkt.openvpn.BuildConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class AFClientService {

  /**
   * Shared by every instance, since it is static.
   */
  private final static Logger logger = LoggerFactory.getLogger(AFClientService.class);

  public final static int  CONNECTION_POLICY_ALWAYS_ON 				= 0;
  public final static int  CONNECTION_POLICY_ALWAYS_ON_WIFI 			= 1;
  public final static int  CONNECTION_POLICY_DISCONNECT				= 2;

  public final static String KEY_CONNECTION_POLICY 	= "connectionpolicy";
  public final static String KEY_SCREENOFF 			= "screenoff";
  public final static String KEY_DISCONNECTNOWIFI	= "disconnectnonwifi";
  /**
   * Name of the private preferences file that holds the session and the selected country, as
   * opened by prefs().
   */
  static final String KEY_PREFS = "BRADAZA_SHAREDPREFS_KEY";
  /**
   * Name of the multi-process preferences file used by the screen-off and network-change settings,
   * separate from the KEY_PREFS file.
   */
  public final static String PREFS_NAME = "com.bradaza.caketube.prefs";
  static final String KEY_SESSION = "BRADAZA_SESSION_KEY";

  public static String AUTH_METHOD_GOOGLE = "google";
  public static String AUTH_METHOD_FACEBOOK = "facebook";
  public static String AUTH_METHOD_TWITTER = "twitter";
  
  final static String CHARSET_NAME = "UTF-8";
  
  /**
   * Endpoint base URL, and it must be non-empty before init() runs or init throws ApiException.
   */
  private String host;
  private Application appContext;
  private String carrierId;
  /**
   * Retrofit proxy created in init(), so it is null until build() or the deprecated constructor
   * has run.
   */
  private CakeClient client;
  /**
   * Current login, or null when logged out, and kept in step with the KEY_SESSION preference by
   * storeSession() and destroySession().
   */
  private LoginResponse session;
  private int nextHost = 0;
  private int apiConnectionsRetry = 2;
  /**
   * Seconds used for the connect, read and write timeouts in defaultOkHttpClient(), and only read
   * during init(), so a change after build has no effect on the client already made.
   */
  private int apiTimeout = 15;
  /**
   * Holds a strong reference to each in-flight Retrofit callback, keyed by a random UUID, and each
   * callback removes its own entry on success or failure.
   */
  private Map<String, Callback> internalCallbacks = new ConcurrentHashMap<>();
  
  private CredentialsLoader credentialsLoader;

  // interceptor for adding the sdk version to each request
  final RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
          // Added by Retrofit to every request the adapter sends.
          request.addHeader("X-SDK-Version", "1.0.1");
      }
  };

  /**
   * Leaves every field unset, because it is only used by newBuilder, whose Builder fills the
   * fields before build() calls init().
   */
  private AFClientService() {}

  /**
   * important: no need to use without Builder.
   * configured client instance via Builder {@link #newBuilder(Application)}
   */
  @Deprecated
  public AFClientService ( final String hostUrl, final String carrierId, final Application application) {
    this.appContext = application;
    this.host = hostUrl;
    this.carrierId = carrierId;
    // Runs with the default timeout of 15 seconds, since this path has no way to set apiTimeout.
    init();
  }

  /**
   * Validates configuration, builds the adapter and restores the session, and calling it again
   * (for example a second build()) replaces client and reloads the session on the same instance.
   */
  private void init () {

    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(carrierId)) {
      throw new ApiException("AFClientService is not configured properly. hostUrl and carrierId are required parameters.");
    }

    QuantcastClient.startQuantcast(appContext, "YOUR_QUANTCAST_API_KEY", null, new String[]{"appLaunch"});

    final RestAdapter networkAdapter = new RestAdapter.Builder()
              .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
              .setEndpoint(host)
              .setConverter(gsonUnderscoreConverter)
              .setErrorHandler(new NetworkErrorHandler())
              .setRequestInterceptor(requestInterceptor)
              .setClient(new OkClient(defaultOkHttpClient()))
              .build();

    // Must come after the adapter is configured, and before loadSession so that a later
    // destroySession on bad JSON has a fully built instance.
    client = networkAdapter.create(CakeClient.class);

    loadSession();
  }

  CakeClient getClient(){
	  return client;
  }
  
  /**
   * Turns an HTTP 401 into UnauthorizedException wrapping the Retrofit error, and returns any
   * other error unchanged, including network failures where getResponse() is null.
   */
  private class NetworkErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError e) {
    	Response r = e.getResponse();
    	if(r != null && r.getStatus() == 401) {
    		return new UnauthorizedException(e);
    	}
    	return e;
    }
  }

  private OkHttpClient defaultOkHttpClient() {
    OkHttpClient client = new OkHttpClient();
    client.setConnectTimeout(apiTimeout, TimeUnit.SECONDS);
    client.setReadTimeout(apiTimeout, TimeUnit.SECONDS);
    client.setWriteTimeout(apiTimeout, TimeUnit.SECONDS);
    return client;
  }

  public LoginResponse getSession() {
    return this.session;
  }

  public boolean isLoggedIn() {
	  return session != null;
  }
  
  /**
   * Returns null and logs an error when nobody is logged in, so the API calls below then send a
   * null token.
   */
  public String token() {
    String s = null;
    if(session == null) {
      logger.error("access_token requested but session does not exist");
    } else {
      s = session.getAccessToken();
    }
    return s;
  }

  /**
   * Passing null stores the Gson text "null", which loadSession later parses back to a null
   * session.
   */
  public void setSession(LoginResponse session) {
    this.session = session;
    storeSession();
  }

  /**
   * Requires an existing session, because it writes into the current session object before
   * persisting it.
   */
  public void setSubscriber(Subscriber subscriber) {
    this.session.setSubscriber(subscriber);
    storeSession();
  }

  /**
   * Saves the item as Gson JSON, or removes the key when item is null, and also clears the
   * credentials cache each time.
   */
  public void setCountry(ServerItem item){
    SharedPreferences prefs = prefs();
    SharedPreferences.Editor editor = prefs.edit();
    Gson gson = new Gson();
    if (item == null) {
      editor.remove("country_key_ng");
    } else {
      editor.putString("country_key_ng", gson.toJson(item));
    }
    new CredentialsLoader(this, appContext).clearCache();
    editor.apply();
  }

  /**
   * Returns null when nothing is stored, since the default "" counts as empty, and otherwise
   * parses the saved JSON back into a ServerItem.
   */
  public ServerItem getCountry(){
    SharedPreferences prefs = prefs();
    String countryJson = prefs.getString("country_key_ng", "");
    if (TextUtils.isEmpty(countryJson)) {
      return null;
    } else {
      Gson gson = new Gson();
      return gson.fromJson(countryJson, ServerItem.class);
    }
  }


  public int getApiConnectionsRetry() {
    return apiConnectionsRetry;
  }

  public int getApiTimeout() {
    return apiTimeout;
  }

  public void setApiConnectionsRetry(int apiConnectionsRetry) {
    this.apiConnectionsRetry = apiConnectionsRetry;
  }

  public void setPauseVPNWhenScreenOff(boolean b) {
    final SharedPreferences prefs = this.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    // Uses commit(), which writes synchronously, whereas the network-change setter below uses
    // apply(), which writes in the background.
    prefs.edit().putBoolean(AFClientService.KEY_SCREENOFF, b).commit();
  }
  public boolean getPauseVPNWhenScreenOff(){
    final SharedPreferences prefs = this.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    return prefs.getBoolean(AFClientService.KEY_SCREENOFF, false);
  }

  public void setDisconnectWhenNetworkChanged(boolean b) {
    final SharedPreferences prefs = this.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    prefs.edit().putBoolean(AFClientService.KEY_DISCONNECTNOWIFI, b).apply();
  }
  public boolean getDisconnectWhenNetworkChanged(){
    final SharedPreferences prefs = this.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    return prefs.getBoolean(AFClientService.KEY_DISCONNECTNOWIFI, false);
  }

  SharedPreferences prefs () {
    return appContext.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Clears the credentials cache first, then removes the stored session synchronously with
   * commit() and nulls the in-memory copy.
   */
  public void destroySession () {
	clearCache();
    final SharedPreferences prefs = prefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(KEY_SESSION);
    editor.commit();
    logger.debug("Session destroyed");
    session = null;
  }

  /**
   * Maps snake_case JSON to camelCase Java fields in both directions, for example JSON
   * access_token fills a field named accessToken, and builds a new Gson for each call.
   */
  private final Converter gsonUnderscoreConverter = new Converter () {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
      Object fromJson = null;
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
      try {
        // If reading the body throws IOException, the trace is printed and null is returned as the
        // converted object.
        fromJson = gson.fromJson(isToString(body.in()), type);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return fromJson;
    }

    @Override
    public TypedOutput toBody(Object object) {
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
      JsonTypedOutput typedOutput = null;
      try {
        // Encodes the JSON as UTF-8 bytes, and if that charset were unsupported the method would
        // return null.
        typedOutput = new JsonTypedOutput(gson.toJson(object).getBytes(CHARSET_NAME), CHARSET_NAME);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return typedOutput;
    }

    private String isToString(InputStream input) {
      String output = "";

      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder total = new StringBuilder();
        String line;
        // readLine strips line terminators, so the lines are joined with no separator, and a read
        // error returns whatever was built before it, starting from "".
        while ((line = reader.readLine()) != null) {
          total.append(line);
        }
        output= total.toString();
      } catch (IOException e) {
        e.printStackTrace();
      }

      return output;
    }
  };

  private void storeSession() {

    Gson gson = new Gson();
    String session_string = gson.toJson(session);
    // Skips the write when serialization yields an empty string, and otherwise saves
    // asynchronously with apply().
    if (TextUtils.isEmpty(session_string)) {
      logger.error("Session serialization error");
    } else {
      SharedPreferences prefs = prefs();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(KEY_SESSION, session_string);
      editor.apply();
    }
    
  }

  private void loadSession() {
    SharedPreferences prefs = prefs();
    String session_string = prefs.getString(KEY_SESSION, "");
    if(TextUtils.isEmpty(session_string)) {
      logger.debug("No session record found");
    } else {
      try {
    	  
        Gson gson = new Gson();
        this.session = gson.fromJson(session_string, LoginResponse.class);

      } catch (JsonSyntaxException jse) {
        this.session = null;
        logger.error("Unable to parse json, destroying stored session");
    	  destroySession();
      }
      logger.debug("Session loaded");
    }
  }
  
  public void login( final String oauthAccessToken, final String authMethod, final ResponseCallback<LoginResponse> cb) {
	login(oauthAccessToken, authMethod, null, cb);
  }
  /**
   * Same as the three-argument form with authMethod left null, and email is also null in both
   * shorter forms.
   */
  public void login( final String oauthAccessToken, final ResponseCallback<LoginResponse> cb) {
	login(oauthAccessToken, null, null, cb);
  }
  @Deprecated
  public void login( final String oauthAccessToken, final String authMethod, final String email, final ResponseCallback<LoginResponse> cb) {
	    logger.info("Logging in as {}", authMethod);
		final String requestId = UUID.randomUUID().toString();
		// Device identifiers (Android id, cellular MCC and MNC, and device name) are gathered once
		// here and sent with the login along with the carrierId and the fixed device type
		// "mobile".
		final String odin = InternalHelper.getAndroidId(appContext);
		final String mcc = InternalHelper.getCellularMcc(appContext);
	    final String mnc = InternalHelper.getCellularMnc(appContext);
        final String deviceName = InternalHelper.getDeviceName();
		final Callback<LoginResponse> internalCb = new Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				logger.info("Login success: {}", response);
				if (loginResponse == null) {
					logger.error("Something is wrong badly, no LoginResponse");
					cb.failure( ApiException.unexpected(new NullPointerException("LoginResponse is null")));
					internalCallbacks.remove(requestId);
				} else {
					// A response whose result maps to a Throwable counts as a failure, and in that
					// case no session is stored.
					final Throwable resultAsErrorCause = loginResponse.resultAsThrowable();
					if (resultAsErrorCause != null) {
						cb.failure( ApiException.unexpected(resultAsErrorCause));
					} else {
						// The session is stored before cb.success, so the caller already sees
						// isLoggedIn() as true inside its callback.
						AFClientService.this.setSession(loginResponse);
						cb.success(loginResponse);
					}
					internalCallbacks.remove(requestId);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				logger.info("Login failure: {}", error.getCause());
				cb.failure(ApiException.unexpected(error.getCause()));
				internalCallbacks.remove(requestId);
			}
		};
		client.login(oauthAccessToken, authMethod, email, carrierId, odin, "mobile", deviceName, mnc, mcc, internalCb);
		// Registered only after the request has been handed to Retrofit.
		internalCallbacks.put(requestId, internalCb);
	  }


	public void logout(final ResponseCallback<LogoutResponse> cb) {
	  // With no session there is nothing to revoke, so the caller gets LogoutResponse.OK() at once
	  // and no request is sent.
	  if (getSession() == null) {
	    cb.success(LogoutResponse.OK());
	    return;
    }
	  final String requestId = UUID.randomUUID().toString();
		final Callback<LogoutResponse> internalCb = new Callback<LogoutResponse>() {
			@Override
			public void success(LogoutResponse logoutResponse, Response response) {
				cb.success(logoutResponse);
				internalCallbacks.remove(requestId);
			}

			@Override
			public void failure(RetrofitError error) {
				cb.failure(ApiException.unexpected(error.getCause()));
				internalCallbacks.remove(requestId);
			}
		};

		// token() is read here, before destroySession() on the next lines clears it.
		client.logout(token(), internalCb);
		internalCallbacks.put(requestId, internalCb);
		// The local session is cleared right after the request is queued, without waiting for the
		// server's reply, so a failed logout still leaves the client logged out.
		destroySession();
	}

	public void getCredentials(final ResponseCallback<CredentialsResponse> cb) {
	  // Each call replaces the field with a fresh loader, so only the latest request's loader
	  // stays referenced.
	  credentialsLoader = new CredentialsLoader(this, appContext);
	  credentialsLoader.setLoaderListener(cb);
	  credentialsLoader.load();
  }
  
  public void getCredentials(Protocol protocol, final ResponseCallback<CredentialsResponse> cb) {	  
	  credentialsLoader = new CredentialsLoader(this, appContext);
	  // The protocol is set before load(), which starts loading right away.
	  credentialsLoader.setProtocol(protocol);
	  credentialsLoader.setLoaderListener(cb);
	  credentialsLoader.load();
  }

  public void clearCache() {
    new CredentialsLoader(this, appContext).clearCache();
  }

  public void getSubscriber(final ResponseCallback<SubscriberResponse> callback) {
	  final String requestId = UUID.randomUUID().toString();
	  final Callback<SubscriberResponse> internalCb = new Callback<SubscriberResponse>() {
		@Override
		public void success(SubscriberResponse subscriberResponse, Response response) {
			callback.success(subscriberResponse);
			internalCallbacks.remove(requestId);
		}

		@Override
		public void failure(RetrofitError error) {
			callback.failure(ApiException.unexpected(error.getCause()));
			internalCallbacks.remove(requestId);
		}
	};
	
	client.subscriber(token(), internalCb);
	internalCallbacks.put(requestId, internalCb);
  }
  
  
  public void getServers(final ResponseCallback<ServersResponse> callback) {
    final String requestId = UUID.randomUUID().toString();
    final Callback<ServersResponse> internalCb = new Callback<ServersResponse>() {
      @Override
      public void success(ServersResponse serversResponse, Response response) {
        callback.success(serversResponse);
        internalCallbacks.remove(requestId);
      }

      @Override
      public void failure(RetrofitError error) {
        callback.failure(ApiException.unexpected(error.getCause()));
        internalCallbacks.remove(requestId);
      }
    };
    client.countries(token(), internalCb);
    internalCallbacks.put(requestId, internalCb);
  }

  public static Builder newBuilder (Application application) {
    // The Builder is an inner class, so its setters write straight into this blank instance, and
    // build() returns that same instance.
    return (new AFClientService()).new Builder(application);
  }

  public class Builder {

  	public Builder(Application application) {
  	  appContext = application;
	  }

    public Builder setHostUrl (String host) {
  	  AFClientService.this.host = host;
  	  return this;
    }

    public Builder setCarrierId (String carrierId) {
  	  AFClientService.this.carrierId = carrierId;
  	  return this;
    }

    public Builder setConnectionRetries (int retries) {
      AFClientService.this.apiConnectionsRetry = retries;
      return this;
    }

    /**
     * In seconds, and it must be called before build(), because init() reads the value only once
     * when it creates the HTTP client.
     */
    public Builder setTimeout (int timeout) {
      AFClientService.this.apiTimeout = timeout;
      return this;
    }

    /**
     * Throws ApiException from init() when the host URL or carrier id is empty.
     */
    public AFClientService build () {
      init();
      return AFClientService.this;
    }

  }

}
