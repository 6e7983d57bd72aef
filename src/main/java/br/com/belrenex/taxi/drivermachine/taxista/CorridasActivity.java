/*
 * Shows the driver's rides in three tabs (available, pending and scheduled) and keeps the tab
 * counts and the support-point banner up to date. A tab click stores the tab in tabClicked and
 * calls atualizarTela, which restyles the tabs. The available tab draws the cached singleton list
 * and asks the polling service for fresh data; the other two tabs ask their own services, whose
 * callbacks draw only if that tab is still selected. Payloads arriving through
 * notificationCallback update the counts and may switch tabs by nulling tabClicked and calling
 * performClick. onResume loads the configuration, schedules the periodic refresh and registers
 * this screen as a receiver, and onPause undoes each of these.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.belrenex.taxi.drivermachine.servico.CorridasProgramadasService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.belrenex.taxi.drivermachine.taxista.pa.ListaPAActivity;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class CorridasActivity extends ServicesControllerActivity implements IPontoApoioReceiver, IStatusChangeReceiver, ISolicitacaoReceiver{
	/**
	 * Intent extra key that onResume reads as an int tab ID through TipoCorridaEnum.getEnumFromID,
	 * defaulting to the DISPONIVEIS ID when the key holds no value.
	 */
	public static final String ABA_PADRAO = "mostrar_aba_padrao";
	/**
	 * The selected tab decides what atualizarTela loads, how a list click is read, what
	 * getCorridaID returns and whether async replies are drawn. It is set to null before a
	 * performClick to force a reload, because the pending and scheduled listeners do nothing when
	 * their tab is already selected.
	 */
	private TipoCorridaEnum tabClicked = TipoCorridaEnum.DISPONIVEIS;
	/**
	 * The ride last tapped in each tab, set by itemListClick. getCorridaID picks one of these by
	 * tabClicked, and each stays null until an item in that tab is tapped.
	 */
	private CorridasDisponiveisObj.CorridaJson corridaEscolhida;
  private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente;
  private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada;
	private ListView listaCorridas;
	private AdapterView.OnItemClickListener itemListClick;
	//
	private TextView txtTabDisponiveis;
	private TextView txtTabPendentes;
	private TextView txtTabProgramadas;
  //
	private TextView txtMensagem;
	//
	private View layPontoApoio;
	private TextView txtPontoApoioNome;
	private TextView txtPontoApoioFila;
	//
	private CorridasAdapter adapterCorridas;
  //
	private boolean provenientePush = false;
	/**
	 * Reloaded in each onResume. Its exibir_programadas flag hides or shows the scheduled tab and
	 * decides whether notificationCallback may switch to that tab.
	 */
	private ConfiguracaoTaxistaSetupObj confTaxistaObj;
	//
	private CorridasProgramadasService corridasProgramadasService;
  private CorridasPendentesService corridasPendentesService;
	//
  private Runnable atualizarAbaProgramadaRunnable = new Runnable() {
    @Override
    public void run() {
      ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(CorridasActivity.this);
      //
      handler.postDelayed(atualizarAbaProgramadaRunnable, 90 * 1000);
    }
  };
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//
	@Override
	protected void setContentView() {
		setContentView(R.layout.corridas_taxista);
	}
	//
  @Override
  protected String getCorridaID() {
  	// PROGRAMADAS and any value not listed fall to the scheduled ride, so the result depends on
  	// which tab the last tap happened in.
  	switch(tabClicked) {
  		case DISPONIVEIS:
  			return corridaEscolhida.getId();

      case PENDENTES:
        return corridaEscolhidaPendente.getId();

      case PROGRAMADAS:
      default:
        return corridaEscolhidaProgramada.getId();
		}
  }
  //
	@Override
	protected void inicializarView() {
		super.inicializarView();
		//
    layPontoApoio = findViewById(R.id.incPontoApoio);
    //
    layPontoApoio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CorridasActivity.this ,ListaPAActivity.class);
				it.putExtra("nomeAreaPA" ,ultimaPosicaoSetupObj.getPontoApoio());
				//
				startActivity(it);
			}
		});
		//
		txtPontoApoioNome = (TextView)findViewById(R.id.txtPontoApoioNome);
		txtPontoApoioFila = (TextView)findViewById(R.id.txtPontoApoioFila);
		//
		txtTabDisponiveis = (TextView)findViewById(R.id.txtTabDisponiveis);
		// Unlike the other two tabs, this one reloads even when it is already selected, so each
		// tap triggers another polling request.
		txtTabDisponiveis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClicked = TipoCorridaEnum.DISPONIVEIS;
				//
				atualizarTela(true);
			}
		});
		//
		txtTabProgramadas = (TextView)findViewById(R.id.txtTabProgramadas);
		txtTabProgramadas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps on the selected tab are ignored. Code that needs a forced reload
				// sets tabClicked to null before calling performClick.
				if (TipoCorridaEnum.PROGRAMADAS != tabClicked) {
					tabClicked = TipoCorridaEnum.PROGRAMADAS;
					atualizarTela(true);
				}
			}
		});
		//
		txtTabPendentes = (TextView)findViewById(R.id.txtTabPendentes);
		txtTabPendentes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TipoCorridaEnum.PENDENTES != tabClicked) {
					tabClicked = TipoCorridaEnum.PENDENTES;
					atualizarTela(true);
				}
			}
		});
		//
		txtMensagem = (TextView)findViewById(R.id.txtMensagem);
		listaCorridas = (ListView)findViewById(R.id.listaCorridas);
    //
    setMainButton(StatusMainButtonEnum.MAPA);
    //
		itemListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpView, View v, int position, long ID) {
				// A position with no backing item does nothing.
				Object pojo = adpView.getItemAtPosition(position);
				if(pojo == null)
					return;
				//
				Intent it = new Intent(CorridasActivity.this ,CorridasDetalheActivity.class);
				// The detail screen gets the tab ID under this key and the ride under
				// Intent.EXTRA_INTENT. The ride is also kept in the matching field so getCorridaID
				// can return it later.
				it.putExtra("br.com.belrenex.drivermachine.tipo.corridas" ,tabClicked.getID());
				//
				/* 1-Verifica se a 'PoJo' pertence a alguma classe conhecida.
				 */
				if (tabClicked == TipoCorridaEnum.DISPONIVEIS && (pojo instanceof CorridasDisponiveisObj.CorridaJson)) {
					corridaEscolhida = (CorridasDisponiveisObj.CorridaJson)pojo;
					//
					it.putExtra(Intent.EXTRA_INTENT ,corridaEscolhida);
				} else if (tabClicked == TipoCorridaEnum.PENDENTES && (pojo instanceof CorridasPendentesObj.CorridaPendenteJson)) {
          corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson)pojo;
          //
          it.putExtra(Intent.EXTRA_INTENT ,corridaEscolhidaPendente);
        } else if (pojo instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
          corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson)pojo;
          //
          it.putExtra(Intent.EXTRA_INTENT ,corridaEscolhidaProgramada);
				} else {
					getIntent();
					//
					finish();
					//
					return;
				}
				//
				startActivity(it);
			}
		};
	}
	//
	private void carregarCorridasDisponiveis() {
		// mc is fetched on first use. The polling service is asked for an immediate request, and
		// any exception is swallowed, which leaves the cached list on screen.
		if (mc == null)
			mc = MessageController.getInstance(CorridasActivity.this);
		//
		if (mc.getPollingService() != null) {
			try {
				mc.getPollingService().callServiceSolicitacaoNow();
			} catch (Exception e) {
				//
			}
		}
	}
	//
	private void atualizarTela(boolean carregarServidor) {
		// The selected tab gets a solid white background. A neighbour gets the medium background,
		// and the tab two places away gets the dark one. For example, with DISPONIVEIS selected,
		// PROGRAMADAS turns dark.
		if (TipoCorridaEnum.DISPONIVEIS == tabClicked) {
			txtTabDisponiveis.setBackgroundResource(R.color.solid_white);
			txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_escuro);
			//
			mostrarCorridasDisponiveis(CorridasDisponiveisTaxiObj.getInstance().getCorridasJson());
      //
      if (carregarServidor)
			  carregarCorridasDisponiveis();
		} else if (TipoCorridaEnum.PENDENTES == tabClicked) {
      // Opening the pending tab dismisses the pending-rides notification.
      MessageController.getInstance(CorridasActivity.this).hidePendentesNotification();
      //
			txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabPendentes.setBackgroundResource(R.color.solid_white);
      txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_medio);
			//
      if (carregarServidor)
			  carregarCorridasPendentes(true);
		} else {
			txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_escuro);
			txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabProgramadas.setBackgroundResource(R.color.solid_white);
			//
      if (carregarServidor)
			  carregarCorridasProgramadas(true);
		}
		//
		listaCorridas.setOnItemClickListener(itemListClick);
		listaCorridas.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	}
	//
  private void carregarCorridasPendentes(boolean aguardar) {
    if (corridasPendentesService == null) {
      // The reply is posted to the handler so the view work runs there. It is drawn only if
      // PENDENTES is still selected, so a late reply cannot overwrite another tab. The error text
      // is shown only when the reply was null or not successful and erro is not empty.
      corridasPendentesService = new CorridasPendentesService(CorridasActivity.this ,new ICallback() {
        @Override
        public void callback(final String erro, final Serializable resposta) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              boolean falhou = true;
              //
              if (resposta != null) {
                CorridasPendentesObj obj =  (CorridasPendentesObj)resposta;
                //
                if (obj.isSuccess()) {
                  falhou = false;
                  //
                  if (tabClicked == TipoCorridaEnum.PENDENTES)
                    mostrarCorridasPendentes(obj.getResponse());
                }
              }
              //
              if (falhou && !Util.ehVazio(erro))
                Util.showMessageAviso(CorridasActivity.this ,erro);
            }
          });
        }
      });
    }
    //
    CorridasPendentesObj obj = new CorridasPendentesObj();
    obj.setUser_id(configObj.getRegistroServidor().getToken());
    obj.setTaxista_id(taxiObj.getTaxistaID());
    //
    corridasPendentesService.enviar(obj);
    corridasPendentesService.setShowProgress(aguardar);
  }
  //
  private void carregarCorridasProgramadas(boolean aguardar) {
    if (corridasProgramadasService == null) {
      // This mirrors the pending service: the reply is posted to the handler and drawn only while
      // PROGRAMADAS is selected. The error text appears only when the request failed and erro is
      // not empty.
      corridasProgramadasService = new CorridasProgramadasService(CorridasActivity.this ,new ICallback() {
        @Override
        public void callback(final String erro, final Serializable resposta) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              boolean falhou = true;
              //
              if (resposta != null) {
                CorridasProgramadasObj obj =  (CorridasProgramadasObj)resposta;
                //
                if (obj.isSuccess()) {
                  falhou = false;
                  //
                  if (tabClicked == TipoCorridaEnum.PROGRAMADAS) {
                    mostrarCorridasProgramadas(obj.getResponse());
                  }
                }
              }
              //
              if (falhou && !Util.ehVazio(erro))
                Util.showMessageAviso(CorridasActivity.this ,erro);
            }
          });
        }
      });
    }
    //
    CorridasProgramadasObj obj = new CorridasProgramadasObj();
    obj.setUser_id(configObj.getRegistroServidor().getToken());
    obj.setTaxista_id(taxiObj.getTaxistaID());
    //
    corridasProgramadasService.setShowProgress(aguardar);
    corridasProgramadasService.enviar(obj);
  }
	//
  @Override
  protected void doMainButtonPressed() {
    // If this screen is the task root, the main screen is started with CLEAR_TOP so closing this
    // one still leaves a screen. Passing 0, 0 to overridePendingTransition removes the closing
    // animation.
    tabClicked = null;
    //
    if(isTaskRoot()) {
      final Intent it = new Intent(CorridasActivity.this ,MainTaxistaActivity.class);
      it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      //
      startActivity(it);
    }
    finish();
    overridePendingTransition(0, 0);
  }
  //
	@Override
	protected void doConfigPressed() {
    Intent it = new Intent(CorridasActivity.this ,ConfiguracaoTaxistaActivity.class);
    it.putExtra(Intent.EXTRA_INTENT ,"#");
    //
    startActivity(it);
	}
  //
	@Override
	public void onPause() {
		// The periodic refresh is cancelled, the config listener detached and progress hidden. The
		// screen is unregistered from mc so notificationCallback stops while it is paused.
		super.onPause();
		//
    handler.removeCallbacks(atualizarAbaProgramadaRunnable);
		//
		if (confTaxistaObj != null)
			confTaxistaObj.clearListener();
		if (corridasProgramadasService != null)
			corridasProgramadasService.hideProgress();
    if (corridasPendentesService != null)
      corridasPendentesService.hideProgress();
		//
		mc.removeClientReceiver(CorridasActivity.this);
	}
	//
	@Override
	protected void processarPontoApoio(UltimaPosicaoSetupObj obj) {
		// The banner hides when GPS is off, or when there is no penalty text and either the name
		// or the queue position is empty. Penalty text takes precedence over the name. For
		// example, name "Centro", position "3" and no penalty shows "Centro" and "3º". Animations
		// run only when visibility actually changes.
		String nomePA = "";
		String posFila = "";
		String textoPunicao = "";
		//
		if (obj != null) {
			nomePA = obj.getPontoApoio();
			posFila = obj.getPosicaoFilaPA();
			textoPunicao = obj.getTextoPunicao();
		}
		//
		if (!LocationGooglePlayRetriever.getInstance(CorridasActivity.this).isGPSEnabled(CorridasActivity.this)) {
			if (layPontoApoio.getVisibility() != View.GONE) {
				layPontoApoio.startAnimation(AnimationUtils.loadAnimation(CorridasActivity.this ,R.anim.anim_slide_exit_up));
				layPontoApoio.setVisibility(View.GONE);
			}
		} else {
			if ((Util.ehVazio(nomePA) || Util.ehVazio(posFila)) && Util.ehVazio(textoPunicao)) {
				if (layPontoApoio.getVisibility() != View.GONE) {
					layPontoApoio.startAnimation(AnimationUtils.loadAnimation(CorridasActivity.this ,R.anim.anim_slide_exit_up));
					layPontoApoio.setVisibility(View.GONE);
				}
			} else {
				if (!Util.ehVazio(textoPunicao)) {
					txtPontoApoioNome.setText(textoPunicao);
					txtPontoApoioFila.setText("");
				} else {
					txtPontoApoioNome.setText(nomePA);
					txtPontoApoioFila.setText(posFila +"º");
				}
				//
				if (layPontoApoio.getVisibility() != View.VISIBLE) {
					layPontoApoio.setVisibility(View.VISIBLE);
					layPontoApoio.startAnimation(AnimationUtils.loadAnimation(CorridasActivity.this ,R.anim.anim_slide_down));
				}
			}
		}
	}
  //
	@Override
	public void onResume() {
		super.onResume();
		//
		confTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(CorridasActivity.this);
		//
		if (loggedOut) {
			finish();
		} else {
			// Preparar a aba 'Programadas'...
			//
			configurarAbaProgramada();
			//
			if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(CorridasActivity.this)) {
				processarPontoApoio(ultimaPosicaoSetupObj);
				//
				ManagerUtil.unlockPhone(getWindow());
				//
				TipoCorridaEnum tabSelecionada = tabClicked;
				tabClicked = null;
        //
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ABA_PADRAO))
          tabSelecionada = TipoCorridaEnum.getEnumFromID(getIntent().getIntExtra(ABA_PADRAO ,TipoCorridaEnum.DISPONIVEIS.getID()));
				//
				if (tabSelecionada == TipoCorridaEnum.PENDENTES)
					txtTabPendentes.performClick();
        else if (tabSelecionada == TipoCorridaEnum.PROGRAMADAS)
					txtTabProgramadas.performClick();
				else
					txtTabDisponiveis.performClick();
				//
				mc.addClientReceiver(CorridasActivity.this);
			}
		}
	}
	//
	private void configurarAbaProgramada() {
		// When the config object delivers a new instance, it replaces the field and the tab
		// visibility is checked again on the handler. A failed cast is swallowed and keeps the old
		// object.
		confTaxistaObj.setListener(new ICallback() {
			@Override
			public void callback(String erro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							confTaxistaObj = (ConfiguracaoTaxistaSetupObj)resposta;
							//
							atualizarAbaProgramada();
						} catch (Exception e) {
							//
						}
					}
				});
			}
		});
		//
		atualizarAbaProgramada();
		//
		handler.postDelayed(atualizarAbaProgramadaRunnable ,60 * 1000);
	}
	//
	private void atualizarAbaProgramada() {
		// GONE removes the scheduled tab from the layout instead of just hiding it.
		if (confTaxistaObj.getExibir_programadas())
			txtTabProgramadas.setVisibility(View.VISIBLE);
		else
			txtTabProgramadas.setVisibility(View.GONE);
	}
	//
	@Override
	protected void onPostAlterarStatusTaxi(String erro, Serializable resposta) {
		// After a successful status change, the current tab is reloaded from the server and the
		// sound loop is stopped. A failed or null reply leaves the screen unchanged.
		if (resposta != null) {
			final AlterarStatusTaxiObj objStatus = (AlterarStatusTaxiObj)resposta;
			//
			if (objStatus.isSuccess()) {
				atualizarTela(true);
        //
        ManagerUtil.eliminarLoopSom();
			}
		}
	}
  //
	private void mostrarCorridasPendentes(CorridasPendentesObj.CorridasPendentes respObj) {
		// A null reply or a null array sets all three counts to "0". Otherwise the available and
		// scheduled counts come from the server strings, and the pending count is the array
		// length. An empty array shows the no-rides message instead of the list.
		boolean nenhumaCorrida = true;
		//
		if (respObj == null || respObj.getPendentes() == null) {
			mostrarQuantidadeDisponiveis("0");
			mostrarQuantidadePendentes("0");
			mostrarQuantidadeProgramadas("0");
		} else {
			nenhumaCorrida = (respObj.getPendentes().length == 0);
			//
			mostrarQuantidadeDisponiveis(respObj.getDisponiveis());
			mostrarQuantidadeProgramadas(respObj.getProgramadas());
			mostrarQuantidadePendentes(String.valueOf(respObj.getPendentes().length));
		}
		//
		if (nenhumaCorrida) {
			listaCorridas.setVisibility(View.GONE);
			//
			txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
			txtMensagem.setVisibility(View.VISIBLE);
		} else {
			txtMensagem.setVisibility(View.GONE);
			listaCorridas.setVisibility(View.VISIBLE);
			//
			adapterCorridas = CorridasAdapter.createAdapter(CorridasActivity.this ,respObj.getPendentes());
			//
			listaCorridas.setAdapter(adapterCorridas);
			adapterCorridas.notifyDataSetChanged();
		}
	}
	//
	private void mostrarCorridasProgramadas(CorridasProgramadasObj.CorridasProgramadas respObj) {
		// Mirrors mostrarCorridasPendentes, except that the scheduled count is the array length
		// and the pending count is the server string.
		boolean nenhumaCorrida = true;
		//
		if (respObj == null || respObj.getProgramadas() == null) {
			mostrarQuantidadeDisponiveis("0");
			mostrarQuantidadePendentes("0");
			mostrarQuantidadeProgramadas("0");
		} else {
			nenhumaCorrida = (respObj.getProgramadas().length == 0);
			//
			mostrarQuantidadeDisponiveis(respObj.getDisponiveis());
			mostrarQuantidadePendentes(respObj.getPendentes());
			mostrarQuantidadeProgramadas(String.valueOf(respObj.getProgramadas().length));
		}
		//
		if (nenhumaCorrida) {
			listaCorridas.setVisibility(View.GONE);
			//
			txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
			txtMensagem.setVisibility(View.VISIBLE);
		} else {
			txtMensagem.setVisibility(View.GONE);
			listaCorridas.setVisibility(View.VISIBLE);
			//
			adapterCorridas = CorridasAdapter.createAdapter(CorridasActivity.this ,respObj.getProgramadas());
			//
			listaCorridas.setAdapter(adapterCorridas);
			adapterCorridas.notifyDataSetChanged();
		}
	}
	//
	protected void mostrarCorridasDisponiveis(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
		// A busy taxi sees the message asking it to switch to free, whatever rides exist, and this
		// branch leaves the available count unchanged.
		if (StatusTaxiEnum.OCUPADO.getData().equals(taxiObj.getStatus().getData())) {
			listaCorridas.setVisibility(View.GONE);
			//
			txtMensagem.setText(R.string.mudeStatusLivre);
			txtMensagem.setVisibility(View.VISIBLE);
		} else {
			// Null and empty arrays are treated the same: message shown and count set to "0".
			if (corridasJson == null || corridasJson.length == 0) {
				listaCorridas.setVisibility(View.GONE);
				//
				txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
				txtMensagem.setVisibility(View.VISIBLE);
				//
				mostrarQuantidadeDisponiveis("0");
			} else {
				txtMensagem.setVisibility(View.GONE);
				listaCorridas.setVisibility(View.VISIBLE);
				//
				mostrarQuantidadeDisponiveis(String.valueOf(corridasJson.length));
				adapterCorridas = CorridasAdapter.createAdapter(CorridasActivity.this ,corridasJson);
				//
				listaCorridas.setAdapter(adapterCorridas);
				adapterCorridas.notifyDataSetChanged();
			}
		}
	}
  //
	@Override
	public boolean notificationCallback(final Object payload) {
		// Returns true for the three payload types handled here and false otherwise. All view work
		// is posted to the handler.
		if (payload instanceof CorridasDisponiveisObj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CorridasDisponiveisObj obj = (CorridasDisponiveisObj)payload;
					//
					if (obj.isSuccess()) {
						CorridasDisponiveisTaxiObj corridasDisponiveis = CorridasDisponiveisTaxiObj.getInstance();
						//
						if (tabClicked == TipoCorridaEnum.DISPONIVEIS)
							mostrarCorridasDisponiveis(obj.getResponse().getDisponiveis());
            //
            if (corridasDisponiveis.getNovaCorridaDisponivel()) {
							tabClicked = null;
							txtTabDisponiveis.performClick();
            } else if (corridasDisponiveis.getNovaCorridaPendente()) {
							if (tabClicked == TipoCorridaEnum.PENDENTES || "0".equals(obj.getResponse().getPendentes())==false) {
								tabClicked = null;
								txtTabPendentes.performClick();
							}
            } else if (confTaxistaObj.getExibir_programadas() && corridasDisponiveis.getNovaCorridaProgramada()) {
							PreferencesObj.getInstance(CorridasActivity.this);
							//
							if (corridasDisponiveis.getNovaCorridaProgramada() && (tabClicked == TipoCorridaEnum.PROGRAMADAS || "0".equals(obj.getResponse().getProgramadas())==false)) {
								tabClicked = null;
								txtTabProgramadas.performClick();
							}
						}
						//
            corridasDisponiveis.setNovaCorridaDisponivel(false);
            corridasDisponiveis.setNovaCorridaPendente(false);
            corridasDisponiveis.setNovaCorridaProgramada(false);
						//
						mostrarQuantidadePendentes(obj.getResponse().getPendentes());
						mostrarQuantidadeProgramadas(obj.getResponse().getProgramadas());
						mostrarQuantidadeDisponiveis(String.valueOf(obj.getResponse().getDisponiveis().length));
					}
				}
			});
			//
			return true;
		}
		//
		if ((payload instanceof PushPayloadObj) || (payload instanceof TaxiPosicaoObj)) {
			// A push payload updates the banner only when PushObjFactory marks it as a
			// support-point push, and it passes no penalty text. A position reply also passes its
			// avt field as the penalty text.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (payload instanceof PushPayloadObj) {
						PushPayloadObj objPush = (PushPayloadObj)payload;
						//
						if (PushObjFactory.isPontoApoioPush(objPush))
							processarPontoApoio(objPush.getPontoApoio(), objPush.getPosicaoFila(), "");
					} else {
						TaxiPosicaoObj obj = (TaxiPosicaoObj)payload;
						TaxiPosicaoObj.TaxiPosicaoJson posicaoJson = obj.getResponse();
						//
						processarPontoApoio(posicaoJson.getPa(), posicaoJson.getPf(), posicaoJson.getAvt());
					}
				}
			});
			//
			return true;
		}
		//
		if (payload instanceof CorridasPendentesObj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A successful pending payload always forces the pending tab, and that click
					// also sends a new server request through carregarCorridasPendentes.
					CorridasPendentesObj obj = (CorridasPendentesObj)payload;
					//
					if (obj.isSuccess()) {
						CorridasDisponiveisTaxiObj corridasDisponiveis = CorridasDisponiveisTaxiObj.getInstance();
						//
						if (tabClicked == TipoCorridaEnum.PENDENTES)
							mostrarCorridasPendentes(obj.getResponse());
						//
						tabClicked = null;
						//
            txtTabPendentes.performClick();
            //
            corridasDisponiveis.setNovaCorridaDisponivel(false);
            corridasDisponiveis.setNovaCorridaPendente(false);
            corridasDisponiveis.setNovaCorridaProgramada(false);
            //
						mostrarQuantidadeDisponiveis(obj.getResponse().getDisponiveis());
						mostrarQuantidadeProgramadas(obj.getResponse().getProgramadas());
						mostrarQuantidadePendentes(String.valueOf(obj.getResponse().getPendentes().length));
					}
				}
			});
			//
			return true;
		}
		//
		return false;
	}
	//
	private void mostrarQuantidadeDisponiveis(String value) {
		// An empty value shows as "0". The label is the string resource followed by the count in
		// parentheses, for example "label (4)".
		if (Util.ehVazio(value))
			value = "0";
		//
		txtTabDisponiveis.setText(getResources().getString(R.string.abvdisponiveis) +" ("+ value +")");
	}
	//
	private void mostrarQuantidadePendentes(String value) {
		// Same rule as the available label, applied to the pending tab.
		if (Util.ehVazio(value))
			value = "0";
		//
		txtTabPendentes.setText(getResources().getString(R.string.abvpendentes) +" ("+ value +")");
	}
	//
	private void mostrarQuantidadeProgramadas(String value) {
		// Same rule, applied to the scheduled tab, whose text updates even while it is hidden.
		if (Util.ehVazio(value))
			value = "0";
		//
		txtTabProgramadas.setText(getResources().getString(R.string.abvprogramadas) +" ("+ value +")");
	}
}
