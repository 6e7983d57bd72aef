/*
 * Lists areas, support points and queues in an expandable list fetched through ListaFilasService,
 * and opens DetalheFilaActivity for a tapped entry. Each onResume either sends a new request, when
 * no response is cached, or rebuilds the list from the cached ListaFilasObj. onPause drops that
 * cache, so the next resume fetches again. A successful response is stored in listaFilaObj and may
 * trigger a direct jump to the entry named by the nomeAreaPA extra. montarHeader and montarDados
 * then turn it into the header titles and the title-to-children map that ListaPAAdapter renders.
 */
package br.com.belrenex.taxi.drivermachine.taxista.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj.FilaJson;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj.FilasObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.ListaFilasService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListaPAActivity extends ServicesControllerActivity implements
IChatReceiver {

	/**
	 * Extra key for the FilaJson handed to DetalheFilaActivity; INTENT_TIPO_FILA carries one of
	 * the TIPO_FILA_* tags alongside it.
	 */
	public static String INTENT_FILA_OBJ = "INTENT_DETALHE_FILA_ACTIVITY_FILA_OBJ";

	public static String INTENT_TIPO_FILA = "INTENT_DETALHE_FILA_ACTIVITY_TIPO_FILA";

	/**
	 * Category tags, chosen by which response array (areas, pontos or filas) holds the entry being
	 * opened.
	 */
	public static String TIPO_FILA_AREA = "AREA";
	public static String TIPO_FILA_PA = "PA";
	public static String TIPO_FILA_FILA = "FILA";

	private TextView txtMensagem;

	private ListaFilasService listaPAService;

	private ExpandableListView lista;

	private ListaPAAdapter adapter;

	private Button backButton;

	private OnChildClickListener itemListClick;

	/**
	 * Header titles in display order, rebuilt by montarHeader; listDataChild maps each title to
	 * its entries and is rebuilt by montarDados, which reads this list, so the header must be
	 * built first.
	 */
	private List<String> listDataHeader;

	private HashMap<String, List<FilaJson>> listDataChild;

	/**
	 * Last successful response; null means nothing is cached, which makes atualizarTela send a
	 * request and makes the click listener open nothing.
	 */
	ListaFilasObj listaFilaObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.lista_pa);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		this.setMainButton(StatusMainButtonEnum.CORRIDA);

		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		TextView txtTitulo = (TextView) findViewById(R.id.txtHeader);
		txtTitulo.setText(R.string.listaPA);

		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumaPA);
		txtMensagem.setVisibility(View.GONE);

		// Finds the tapped entry through the same header and child structures the adapter uses,
		// then finds its category by reference comparison (==) against the response arrays; this
		// works because montarDados puts those very array elements into the child lists.
		itemListClick = new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Object o = listDataChild.get(listDataHeader.get(groupPosition))
						.get(childPosition);

				// onPause clears the cache, so a tap that arrives without a response opens
				// nothing.
				if (listaFilaObj == null) {
					return false;
				}
				if (listaFilaObj.getResponse().getAreas() != null) {
					for (FilaJson filaJson : listaFilaObj.getResponse()
							.getAreas())
					{
						if (o == filaJson) {
							carregaDetalheFilaActivity(filaJson, TIPO_FILA_AREA);
							return false;
						}
					}
				}
				if (listaFilaObj.getResponse().getPontos() != null) {
					for (FilaJson filaJson : listaFilaObj.getResponse()
							.getPontos()) {
						if (o == filaJson) {
							carregaDetalheFilaActivity(filaJson, TIPO_FILA_PA);
							return false;
						}
					}
				}
				if (listaFilaObj.getResponse().getFilas() != null) {
					for (FilaJson filaJson : listaFilaObj.getResponse()
							.getFilas()) {
						if (o == filaJson) {
							carregaDetalheFilaActivity(filaJson, TIPO_FILA_FILA);
							return false;
						}
					}
				}
				// Every branch returns false, so the tap is not reported as consumed.
				return false;
			}
		};

		lista = (ExpandableListView) findViewById(R.id.listaPA);
		lista.setOnChildClickListener(itemListClick);
	}

	@Override
	protected void doMainButtonPressed() {

		// Pega se existir, corrida disponivel mais recente para utilizar no
		// popup do taxista
		try {
			// Any exception while reading the available rides is swallowed, so the navigation
			// below still happens.
			CorridasDisponiveisTaxiObj.getInstance().setCorridasJson(
					CorridasDisponiveisService.getCorridaDisponivelPopupTaxista()
					.getResponse().getDisponiveis());
		} catch (Exception e) {
		}

		// transição
		Intent intent = new Intent(ListaPAActivity.this, CorridasActivity.class);
		// With CLEAR_TOP, an existing CorridasActivity is brought forward and the activities above
		// it are finished, instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes at once when the inherited loggedOut flag is set; otherwise clears message
		// notifications and reloads or redraws the list.
		if (loggedOut) {
			finish();
		} else {
			ManagerUtil.cancelMessageNotification(ListaPAActivity.this);
			atualizarTela();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dropping the cached response makes atualizarTela fetch fresh data on the next resume.
		listaFilaObj = null;
		if (mc != null) {
			// Stops chat notifications from reaching this activity while it is paused.
			mc.removeClientReceiver(ListaPAActivity.this);
		}
		if (listaPAService != null) {
			listaPAService.hideProgress();
		}
	}

	private void atualizarTela() {
		// The service and its callback are built once and reused on every later resume.
		if (listaPAService == null) {
			listaPAService = new ListaFilasService(ListaPAActivity.this,
					new ICallback() {
						@Override
						public void callback(final String msgErro,
								final Serializable resposta) {
							// The result is handled in a Runnable posted to handler, which is
							// where the views are updated and activities are started.
							handler.post(new Runnable() {
								@Override
								public void run() {
									boolean mostrarMsgErro = true;
									// Only a non-null response that reports success is cached and
									// shown; in any other case msgErro is shown if it is not
									// empty.
									if ((resposta != null) && (((ListaFilasObj) resposta).isSuccess())) {
										listaFilaObj = (ListaFilasObj) resposta;
										mostrarMsgErro = false;

										//Verifica se ira para uma area especifica
										Intent intent = getIntent();
										if (intent.hasExtra("nomeAreaPA")) {
											String nomeFila = intent.getStringExtra("nomeAreaPA");
											// The extra is removed and the intent is stored back,
											// so the automatic jump happens only once and not on
											// later refreshes.
											intent.removeExtra("nomeAreaPA");
											setIntent(intent);
											FilasObj filas = listaFilaObj.getResponse();
											// The name is searched in areas, then in points, then
											// in queues; within each array only the first match is
											// opened.
											if (filas.getAreas() != null && filas.getAreas().length>0) {
												for (FilaJson fila : filas.getAreas()) {
													if (fila.getNome().equals(nomeFila)){
														carregaDetalheFilaActivity(fila, ListaPAActivity.TIPO_FILA_AREA);
														break;
													}
												}
											}
											if (filas.getPontos() != null && filas.getPontos().length>0) {
												for (FilaJson fila : filas.getPontos()) {
													if (fila.getNome().equals(nomeFila)){
														carregaDetalheFilaActivity(fila, ListaPAActivity.TIPO_FILA_PA);
														break;
													}
												}
											}
											if (filas.getFilas() != null && filas.getFilas().length>0) {
												for (FilaJson fila : filas.getFilas()) {
													if (fila.getNome().equals(nomeFila)){
														carregaDetalheFilaActivity(fila, ListaPAActivity.TIPO_FILA_FILA);
														break;
													}
												}
											}
										}

										if (lista != null) {
											refreshListaView();
										}

									}
									if (mostrarMsgErro && !Util.ehVazio(msgErro)) {
										Util.showMessageAviso(
												ListaPAActivity.this, msgErro);
									}
								}
							});
						}
					});
		}
		// On the first resume listaFilaObj is null, so an empty request is sent and the list
		// appears when the callback runs; after returning from a detail screen without a pause in
		// between, the cached data is redrawn instead.
		if (listaFilaObj == null) {
			ListaFilasObj listaFilasObjSend = new ListaFilasObj();
			listaPAService.enviar(listaFilasObjSend);
		} else {
			refreshListaView();
		}
	}

	public void carregaDetalheFilaActivity(FilaJson fila, String tipoFila) {
		Intent intent = new Intent(ListaPAActivity.this,
				DetalheFilaActivity.class);
		intent.putExtra(ListaPAActivity.INTENT_FILA_OBJ, fila);
		intent.putExtra(INTENT_TIPO_FILA, tipoFila);
		startActivity(intent);
	}

	public void refreshListaView() {
		if (listaFilaObj == null) {
			return;
		}
		List<String> list = montarHeader(listaFilaObj.getResponse());
		// A new adapter is created on each refresh, over the header list and child map built just
		// before.
		adapter = new ListaPAAdapter(this, list, montarDados(listaFilaObj
				.getResponse()));
		lista.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		// All groups are expanded so every entry is visible without tapping a header.
		abrirGrupos(list);
	}

	private void abrirGrupos(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			lista.expandGroup(i);
		}
		lista.setSelection(0);
	}

	/**
	 * Adds one title per non-empty category, always in the order areas, support points, queues;
	 * for example, no areas with 3 points and 2 queues gives two headers, the points title first
	 * and then the queues title.
	 */
	private List<String> montarHeader(FilasObj response) {

		listDataHeader = new ArrayList<String>();

		if (response.getAreas() != null && response.getAreas().length > 0) {
			listDataHeader.add(getResources().getString(R.string.areas));
		}

		if (response.getPontos() != null && response.getPontos().length > 0) {
			listDataHeader
					.add(getResources().getString(R.string.pontosapoio));
		}

		if (response.getFilas() != null && response.getFilas().length > 0) {
			listDataHeader.add(getResources().getString(R.string.filas));
		}
		return listDataHeader;
	}

	private HashMap<String, List<FilaJson>> montarDados(FilasObj response) {
		listDataChild = new HashMap<String, List<FilaJson>>();

		List<FilaJson> list;

		// Area
		list = new ArrayList<FilaJson>();
		if (response.getAreas() != null) {
			for (FilaJson filaJson : response.getAreas()) {
				list.add(filaJson);
			}
		}
		if (list.size() > 0) {
			// Index 0 is the areas title whenever areas are non-empty, because montarHeader adds
			// that title first.
			listDataChild.put(listDataHeader.get(0), list);
		}

		// PA
		list = new ArrayList<FilaJson>();
		if (response.getPontos() != null) {
			for (FilaJson filaJson : response.getPontos()) {
				list.add(filaJson);
			}
		}
		if (list.size() > 0) {
			// The points title is at index 0 or 1 depending on whether areas exist, so it is found
			// by indexOf; in the example above the points go under index 0.
			listDataChild.put(
					listDataHeader.get(listDataHeader.indexOf(getResources()
							.getString(R.string.pontosapoio))), list);
		}

		// Fila
		list = new ArrayList<FilaJson>();
		if (response.getFilas() != null) {
			for (FilaJson filaJson : response.getFilas()) {
				list.add(filaJson);
			}
		}
		if (list.size() > 0) {
			listDataChild.put(
					listDataHeader.get(listDataHeader.indexOf(getResources()
							.getString(R.string.filas))), list);
		}

		return listDataChild;
	}

	@Override
	public boolean notificationCallback(Object notification) {
		// Returns false for every notification, so this screen handles none of them itself.
		return false;
	}

}
