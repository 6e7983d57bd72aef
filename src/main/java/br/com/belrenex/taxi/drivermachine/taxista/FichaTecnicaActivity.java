/*
 * Reuses SobreTaxistaActivity's screen to show the technical record of one request. It reads the
 * request id from the launching intent, changes the header title and builds the page URL from that
 * id.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.os.Bundle;

import br.com.belrenex.taxi.drivermachine.util.Util;

public class FichaTecnicaActivity extends SobreTaxistaActivity {
	public static String INTENT_SOLICITACAO_ID = "INTENT_SOLICITACAO_ID";

	private String solicitacao_id;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected void carregarExtras() {
		if (!getIntent().hasExtra(INTENT_SOLICITACAO_ID)) {
			finish();
		}
		solicitacao_id = getIntent().getStringExtra(INTENT_SOLICITACAO_ID);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		txtHeader.setText("Ficha técnica");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getWebViewUrl() {
		// With no id the URL is an empty string.
		if (Util.ehVazio(solicitacao_id)) {
			return "";
		}
		// When the base URL contains ".com.br/api/", the "api/" segment is dropped before the
		// request path and id query are appended.
		return Util.getURL(this).replace(".com.br/api/", ".com.br/") + "solicitacao/fichaTecnica?solicitacao_id=" + solicitacao_id;
	}
}
