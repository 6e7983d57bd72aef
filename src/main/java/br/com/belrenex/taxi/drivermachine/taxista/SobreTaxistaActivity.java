/*
 * Shows a web page whose URL is read from the stored driver configuration and sends an App-Key
 * header on the first load. Link clicks are intercepted: mailto: links open an email app, tel:
 * links open the dialer, and anything else loads in the same WebView. A progress bar stays visible
 * until a page finishes loading. If the configured URL is empty, the screen logs an exception to
 * Crashlytics and closes itself.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.BaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class SobreTaxistaActivity extends BaseFragmentActivity {

	public static String INTENT_CHECK_USER_LOGIN = "INTENT_CHECK_USER_LOGIN";
	protected TextView txtHeader;
	protected TextView txtVersion;
	protected TextView txtUltimaTentativa;
	protected TextView txtUltimaTentativaOk;
	private UltimaPosicaoSetupObj objSetup;
	private WebView wvSobre;
	private ProgressBar pbLoadingUrl;
	private Button btnBackHeader;
	private Map<String, String> headerMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sobre_taxista);
		carregarExtras();
		inicializarView();
	}

	protected void carregarExtras() {
		// doLogout is inherited from BaseFragmentActivity and defaults to true when the extra is
		// absent; onCreate calls this before inicializarView starts loading.
		this.doLogout = getIntent().getBooleanExtra(INTENT_CHECK_USER_LOGIN, true);
	}

	protected void inicializarView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.faleConosco);

		pbLoadingUrl = (ProgressBar) findViewById(R.id.pbLoadingUrl);
		pbLoadingUrl.setVisibility(View.VISIBLE);
		wvSobre = (WebView) findViewById(R.id.wvSobre);
		// Both shouldOverrideUrlLoading overloads return true, so the WebView never navigates on
		// its own and every link goes through the branches below.
		wvSobre.setWebViewClient(new WebViewClient() {

			// Fires for every finished page, followed links included, but nothing shows the bar
			// again, so it stays hidden after the first load.
			@Override
			public void onPageFinished(WebView view, String url) {
				pbLoadingUrl.setVisibility(View.GONE);
			}

			// Overload called on older Android releases; newer ones call the WebResourceRequest
			// version below. Pages loaded through these branches get no header map, so App-Key
			// goes out only with the first page.
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(mailer);
				} else if (url.startsWith("tel:")) {
					Intent caller = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(caller);
				} else {
					view.loadUrl(url);
				}
				
				return true;
			}

			// Same routing as the String overload, but the URL comes from the request, on API 24
			// and up.
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				if (uri.toString().startsWith("mailto:")) {

					Intent mailer = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(mailer);

				} else if (uri.toString().startsWith("tel:")) {
					Intent caller = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(caller);
				} else {
					view.loadUrl(uri.toString());
				}
				
				return true;
			}
		});
		
		headerMap = new HashMap<String, String>();
		headerMap.put("App-Key", Util.getAppKey(this));
		
		wvSobre.getSettings().setJavaScriptEnabled(true);
		// Pinch zoom stays on, while setDisplayZoomControls(false) hides the on-screen zoom
		// buttons.
		wvSobre.getSettings().setBuiltInZoomControls(true);
		wvSobre.getSettings().setDisplayZoomControls(false);
		
		if (!Util.ehVazio(getWebViewUrl())) {
			wvSobre.loadUrl(getWebViewUrl(), headerMap);	
		} else {
			Crashlytics.logException(new Exception(getClass().getSimpleName() + ": URL vazia"));
			
			// finish() does not return early, so the header buttons below are still set up on a
			// screen that is closing.
			finish();
		}

		((Button) findViewById(R.id.btnContinueHeader)).setVisibility(View.GONE);
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SobreTaxistaActivity.this.finish();
			}

		});
	}
	
	/**
	 * Reads the configuration again on each call; inicializarView calls it twice, once to test the
	 * URL and once to load it.
	 */
	public String getWebViewUrl() {
		return ConfiguracaoTaxistaSetupObj.carregar(this).getUrlSobre();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
}
