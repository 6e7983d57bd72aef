/*
 * Shows the driver's finished rides. On each onResume the screen either closes after a logout or
 * calls atualizarTela. atualizarTela sends a HistoricoCorridasFinalizadasObj carrying the stored
 * token and the driver id through HistoricoCorridasFinalizadasService. The reply arrives through
 * ICallback and is posted with handler before mostrarCorridas fills the list or shows the empty
 * message. The main button returns to CorridasActivity.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.belrenex.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class MinhasCorridasActivity extends ServicesControllerActivity {
	private ListView listaCorridas;
	private TextView txtMensagem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.minhas_corridas);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();

		setMainButton(StatusMainButtonEnum.CORRIDA);

		Button backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right header button is hidden, leaving only the back button, which just finishes
		// this activity.
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.minhasCorridas);

		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		listaCorridas = (ListView) findViewById(R.id.listaCorridas);
	}

	@Override
	protected void doMainButtonPressed() {
		Intent intent = new Intent(this, CorridasActivity.class);
		// With CLEAR_TOP, if CorridasActivity is already in the task, the activities above it are
		// finished, this one included, instead of stacking on top of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// loggedOut is inherited from the base activity. Once it is set, the screen closes instead
		// of fetching data.
		if (loggedOut) {
			finish();
		} else {
			// Runs on every resume, so the history is fetched again each time the screen comes
			// back to the front.
			atualizarTela();
		}
	}

	private void atualizarTela() {
		HistoricoCorridasFinalizadasService service = new HistoricoCorridasFinalizadasService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				// View changes are posted through handler, so they run on the thread that handler
				// belongs to rather than on the callback's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						HistoricoCorridasFinalizadasObj result = (HistoricoCorridasFinalizadasObj) resposta;
						// A failed or missing reply with an empty msgErro changes nothing, so the
						// previous list or message stays on screen.
						if (result != null && result.isSuccess()) {
							mostrarCorridas(result.getResponse());
						} else if (!Util.ehVazio(msgErro)) {
							Util.showMessageAviso(MinhasCorridasActivity.this, msgErro);
						}
					}
				});
			}
		});

		HistoricoCorridasFinalizadasObj objJson = new HistoricoCorridasFinalizadasObj();
		// user_id takes the token saved in ConfiguracaoObj. The driver id comes from the inherited
		// taxiObj.
		objJson.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getToken());
		objJson.setTaxista_id(taxiObj.getTaxistaID());
		service.enviar(objJson);
	}

	private void mostrarCorridas(CorridaFinalizadaJson[] corridas) {
		// Null and an empty array both count as no rides: the message is shown, the list is
		// hidden, and the adapter is left as it was.
		boolean nenhumaCorrida = corridas == null || corridas.length == 0;
		txtMensagem.setVisibility(nenhumaCorrida ? View.VISIBLE : View.GONE);
		listaCorridas.setVisibility(nenhumaCorrida ? View.GONE : View.VISIBLE);
		if (nenhumaCorrida) {
			return;
		}

		// Read once per refresh and captured as final for use in every row.
		final String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda();
		// R.id.txtDataHora is the text view ArrayAdapter fills with toString(); getView then
		// overwrites it with the request time.
		listaCorridas.setAdapter(new ArrayAdapter<CorridaFinalizadaJson>(this, R.layout.minhas_corridas_row, R.id.txtDataHora, corridas) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView may hand back a recycled convertView, so every field is set again
				// for each row to replace values left from a previous ride.
				View row = super.getView(position, convertView, parent);
				CorridaFinalizadaJson corrida = getItem(position);
				((TextView) row.findViewById(R.id.txtDataHora)).setText(corrida.getData_hora_solicitacao());
				((TextView) row.findViewById(R.id.txtEnderecoPartida)).setText(corrida.getEndereco_partida());
				((TextView) row.findViewById(R.id.txtEnderecoDestino)).setText(Util.getSafeString(corrida.getEndereco_destino()));
				((TextView) row.findViewById(R.id.txtValor)).setText(corrida.getValor_corrida() == null ? ""
						: Util.formatarMoeda(corrida.getValor_corrida(), siglaMoeda));
				return row;
			}
		});
	}
}
