/*
 * Runs a Twitter OAuth login inside a WebView and hands the access token back to the hosting
 * activity. readIntent supplies the consumer keys and callback URL, and onCreate calls authorize,
 * which gets a request token in the background and loads its authentication URL. When the page
 * navigates to a URL starting with callbackURL, parseAccessToken trades the oauth_verifier for an
 * access token. The twitter client and requestToken fields are shared between the two steps, so
 * the exchange depends on authorize having completed.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarefen.tubeelib.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SSOAuthWebViewFragment extends SSFragment {
	
	public String authURL;
	public String consumerKey;
	public String consumerSecretKey;
	public String callbackURL;
	
	/**
	 * Intent extra keys and query parameter names. The consumer keys and callback URL are read
	 * with literal keys instead.
	 */
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	
	private WebView webView;
	
	private Twitter twitter;
	private RequestToken requestToken;
	private AccessToken accessToken;
	
	@Override
	protected void readIntent(Intent intent) {
		authURL = intent.getStringExtra(URL_TWITTER_AUTH);
		consumerKey = intent.getStringExtra("consumerKey");
		consumerSecretKey = intent.getStringExtra("consumerSecretKey");
		callbackURL = intent.getStringExtra("callbackURL");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActivity().setTitle(R.string.authentication);
		
		authorize();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(this.getActivity());
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A prefix match catches the redirect back to the callback. Returning true keeps
				// the WebView from loading that URL, and returning false lets every other page
				// load normally.
				if (url.startsWith(callbackURL)) {
					parseAccessToken(url);
					return true;
				}
				
				return false;
			}
			
		});
		
		return webView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void authorize() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecretKey);
		
		Configuration configuration = builder.build();
		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
		
		SSAsyncTask<Object> asyncTask = new SSAsyncTask<Object>();
		asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
			
			@Override
			public Object doInBackground() throws Throwable {
				// Kept in a field because parseAccessToken must send this same request token with
				// the verifier.
				requestToken = twitter.getOAuthRequestToken(callbackURL);
				
				return requestToken;
			}
			
			@Override
			public void onComplete(Object result) {
				webView.loadUrl(requestToken.getAuthenticationURL());
			}
			
			@Override
			public void onFailure(Throwable error) {
				// The error is only logged, so the WebView stays without a login page.
				SSLog.e(SSOAuthWebViewFragment.class, error.toString());
			}
		});
	}
	
	private void parseAccessToken(String callbackURL) {
		try {
			// getQueryParameter returns null when the callback URL carries no oauth_verifier
			// parameter.
			final String verifier = Uri.parse(callbackURL).getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
			
			SSAsyncTask<Object> asyncTask = new SSAsyncTask<Object>();
			asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
				
				@Override
				public Object doInBackground() throws Throwable {
					accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					
					return accessToken;
				}
				
				@Override
				public void onComplete(Object result) {
					SSLog.i(SSOAuthWebViewFragment.class, "AccessToken received");
					
					Activity activity = getActivity();
					
					// getActivity returns null once the fragment is detached. If so, the token is
					// dropped and no result is set.
					if (activity != null) {
						Intent intent = new Intent();
						intent.putExtra("accessToken", accessToken.getToken());
						intent.putExtra("accessTokenSecret", accessToken.getTokenSecret());
						intent.putExtra("userId", accessToken.getUserId());
						
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					// The error is only logged. The activity stays open and no result is set.
					SSLog.e(SSOAuthWebViewFragment.class, error.toString());
				}
			});
			
		} catch (Exception e) {
			// Only covers parsing the URL and starting the task. Errors from the background
			// exchange go to onFailure.
			SSLog.e(this.getClass(), e.toString());
		}
	}
}
