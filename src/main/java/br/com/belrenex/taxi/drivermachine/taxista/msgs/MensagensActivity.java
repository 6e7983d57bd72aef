/*
 * Runs one chat conversation screen. It uses a conversation passed in the intent, or fetches the
 * one for the current request, then loads its messages from the server and draws them as bubbles
 * with date headers inside a scrolling layout. ultimoIndice and primeiroIndice hold the range of
 * sequence numbers already on screen, so each fetch, send or older-page load adds only messages
 * outside that range, at the bottom or near the top. Sending shows a provisional bubble that the
 * send callback later dates or replaces. While resumed, the screen listens for chat pushes,
 * refetches on a match and then speaks the newest incoming text or plays a sound; a header button
 * switches text-to-speech on and off and the choice is saved.
 */
package br.com.belrenex.taxi.drivermachine.taxista.msgs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoMensagemEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.Conversa;
import br.com.belrenex.taxi.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaAnterioresObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.MessageVoiceSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ConversaSolicitacaoService;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.EnviaMensagemService;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ListaAnterioresService;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.tts.TextToSpeechInitializer;
import br.com.belrenex.taxi.drivermachine.util.tts.TextToSpeechStartupListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Receives chat pushes through IChatReceiver and speech-engine start-up results through
 * TextToSpeechStartupListener; both lead back into the same render path and the shared tts field.
 */
public class MensagensActivity extends ServicesControllerActivity implements IChatReceiver, TextToSpeechStartupListener{

	private static final int TTS_INTENT_CODE = 1234;
	/**
	 * Package of the speech engine asked for at start-up and offered in the store when the engine
	 * fails or lacks the language.
	 */
	private static final String TTS_PACKAGE_NAME = "com.google.android.tts";

	private Button backButton;
	private ImageView imgSend, imgMsgPadrao, imgReaderConf;
	private EditText edtMensagem;
	private TextView txtTituloLeft, txtTituloCenter, txtMensagem;
	private ScrollView scrollMensagens;
	private ListaMensagensService listaMsgsService;
	private EnviaMensagemService enviarMsgService;
	private ListaAnterioresService listaMsgsAnterioresService;
    private ConversaSolicitacaoService conversaSolicitacaoService;
    
    //Notificacao de nova mensagem
    private boolean popping = false;
	
	private LayoutInflater mInflater;
	private ViewGroup layMensagens;
	private Conversa conversaObj;
	
	/**
	 * Highest and lowest message sequence numbers rendered so far; the start values -1 and
	 * Integer.MAX_VALUE mean nothing is shown yet, so the first message of any batch falls below
	 * primeiroIndice.
	 */
	private int ultimoIndice = -1, primeiroIndice = Integer.MAX_VALUE;
	
	/**
	 * btnMensagensMaisAntigasView loads the older page; viewBalaoEnvioMsg is the bubble of the
	 * latest single untyped message, which the send callback later dates or hides.
	 */
	private View btnMensagensMaisAntigasView, viewBalaoEnvioMsg;
	/**
	 * viewPrimeiraDataMsg is the header for the earliest date shown, tagged with a message whose
	 * dt later messages are compared against; viewUltimoBalao is tagged with the message whose
	 * date string decides whether the next batch needs a new header.
	 */
	private View viewPrimeiraDataMsg, viewUltimoBalao;
		
	//VOZ
	private TextToSpeech tts = null;
	/**
	 * Text of the newest typed incoming message from the last render, read when a push-driven
	 * render speaks; a bubble tap also overwrites it.
	 */
	private String textoTTS = null;
	private TextToSpeechInitializer ttsInit;
	private MessageVoiceSetupObj voiceConfig;
	private ArrayAdapter<String> adapterMensagemPadrao = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.mensagens_taxista);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		// Saved voice preference; onStart uses it to start the engine again when it was left on.
		voiceConfig = MessageVoiceSetupObj.carregar(this);
		imgReaderConf = (ImageView)findViewById(R.id.imgReaderConf);
		// The voice toggle is wired only on API 14 and later; older devices hide it, and onStart
		// also skips speech start-up there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imgReaderConf.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			imgReaderConf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Desliga voz
					if (tts != null) {
						// Voice counts as on while an engine is held; desligarVoz drops it, so the
						// next click goes to initializeTTS, whose success callback sets the icon
						// and saves the preference.
						desligarVoz();
					}
					//Liga Voz
					else {
						initializeTTS();
					}
				}
			});
		}else{
			imgReaderConf.setVisibility(View.GONE);
		}
		
		imgMsgPadrao = (ImageView)findViewById(R.id.imgMsgPadrao);
		imgMsgPadrao.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		imgMsgPadrao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group and private conversations get the central's canned replies, other
				// conversations the passenger set; the adapter is rebuilt on each click so the
				// choice follows the current conversation.
				String[] opcoes = conversaObj!=null && (conversaObj.isGrupo() || conversaObj.isPrivativa()) ?
						getResources().getStringArray(R.array.central_msg_array) :
						getResources().getStringArray(R.array.passageiro_msg_array);
				adapterMensagemPadrao = new ArrayAdapter<String>(MensagensActivity.this, android.R.layout.simple_dropdown_item_1line, opcoes);
				mostrarMensagensPadrao();
			}
			//Dialogo com as mensagens prontas
			private void mostrarMensagensPadrao() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(MensagensActivity.this);
	            builder.setTitle(R.string.escolha_msg_sms)
	                    .setCancelable(true).setSingleChoiceItems(adapterMensagemPadrao, -1, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    String message = adapterMensagemPadrao.getItem(which);
	                    edtMensagem.setText(message);
	                    // The send goes through the send button's handler, so the picked text
	                    // still passes validar and enviarMensagem exactly like typed text.
	                    imgSend.performClick();
	                    dialog.dismiss();
	                }
	            });
	            AlertDialog alert = builder.create();
	            alert.show();
	        }
		});
		
		
		imgSend = (ImageView)findViewById(R.id.imgSend);
		imgSend.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		imgSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validar()){
					enviarMensagem();
				}
			}
		});
		
		edtMensagem = (EditText)findViewById(R.id.edtMensagem);
		
		layMensagens = (ViewGroup)findViewById(R.id.layMensagens);
		scrollMensagens = (ScrollView)findViewById(R.id.scrMensagens);
		
		backButton = (Button)findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTituloLeft = (TextView)findViewById(R.id.txtHeaderLeft);
		//Titulo do cabecalho centralizado
		txtTituloCenter = (TextView)findViewById(R.id.txtHeaderCenter);
		txtTituloCenter.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		txtMensagem = (TextView)findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumamensagem);
		txtMensagem.setVisibility(View.GONE);
		
		btnMensagensMaisAntigasView = findViewById(R.id.btnMensagensMaisAntigas);
		btnMensagensMaisAntigasView.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnMensagensMaisAntigasView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carregarMensagensAntigas();
			}
		});
		
		// A conversation may arrive serialized in the intent; when absent it stays null and
		// onResume fetches it for the current request instead.
		conversaObj = (Conversa)getIntent().getSerializableExtra("br.com.belrenex.drivermachine");
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Atualiza a view com um objeto Conversa vindo de servidor
	 * @param c
	 */
	public void updateViewWithConversaObj(Conversa c){
        if(c == null) { return;}
		//Se somente central puder enviar mensagem, desabilita
		ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(this);
		View v = findViewById(R.id.layMensagem);
		v.setVisibility(View.VISIBLE);
		// The composer is shown only when the conversation is not closed and either it is not a
		// group one or the saved driver settings allow general messages; a closed private
		// conversation, for example, hides it.
		if ((config.taxistaPodeEnviarMsgGeral() || !c.isGrupo())  && !c.isEncerrada()){
			v.setVisibility(View.VISIBLE);
		} else{
			v.setVisibility(View.GONE);
		}
		if (c != null){
			txtTituloLeft.setText(c.assunto);
			txtTituloCenter.setText(c.assunto);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The keyboard is hidden from the handler 300 ms after start rather than at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ManagerUtil.hideSoftKeyboard(MensagensActivity.this.getWindow());
			}
		}, 300);
		//Initialize TTS
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && voiceConfig!=null) {
			// Restores the saved voice state: an active preference shows the on icon and starts
			// the engine, otherwise only the off icon is set.
			if (voiceConfig.isAtivo()){
				imgReaderConf.setImageResource(R.drawable.msgsvoiceon);
				initializeTTS();
			}else{
				imgReaderConf.setImageResource(R.drawable.msgsvoiceoff);
			}
		}
	}
	
	/**
	 * Fetches the conversation tied to the current request for this driver, via taxiObj and
	 * solObj, and on success makes it the screen's conversation and renders the messages it
	 * carries. The service and its callback are built once and reused on later calls.
	 */
	private void obterConversa(){
        if(conversaSolicitacaoService == null) {
            conversaSolicitacaoService = new ConversaSolicitacaoService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // The result is handled on the handler, where views may be touched; an error
                    // text is shown only when the request did not succeed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean error = true;
                            if(resposta != null){
                                ConversaSolicitacaoObj obj = (ConversaSolicitacaoObj)resposta;
                                if(obj.isSuccess()){
                                    error = false;
                                    if(obj.getResponse() != null){
                                        MensagensActivity.this.conversaObj = new Conversa(obj.getResponse());
                                        updateViewWithConversaObj(conversaObj);
                                        //mostra última mensagem/
                                        if(obj.getResponse().getMensagens() != null){
                                            atualizarTela(obj.getResponse().getMensagens());
                                        }
                                    }
                                }
                            }
                            if(error && !Util.ehVazio(msgErro)){
                                Util.showMessageAviso(MensagensActivity.this, msgErro);
                            }
                        }
                    });
                }
            });
        }
        ConversaSolicitacaoObj requestObj = new ConversaSolicitacaoObj();
        requestObj.setTaxista_id(taxiObj.getTaxistaID());
        requestObj.setSolicitacao_id(solObj.getSolicitacaoID());
        // The progress indicator appears only for the first load, while no conversation is held
        // yet.
        conversaSolicitacaoService.setShowProgress(conversaObj == null);
        conversaSolicitacaoService.enviar(requestObj);
	}
	
	/**
	 * Asks the server for messages before primeiroIndice and renders them, which puts them near
	 * the top of the list.
	 */
	private void carregarMensagensAntigas(){
		
		if (listaMsgsAnterioresService == null){
			listaMsgsAnterioresService = new ListaAnterioresService(this, new ICallback() {
				@Override
				public void callback(final String erro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean hasError = true;
							if (resposta != null){
								ListaAnterioresObj obj = (ListaAnterioresObj)resposta;
								
								if (obj.isSuccess()){
									hasError = false;
									// Sorting uses MensagemJson's natural order; atualizarTela
									// inserts at the top only while a message's sequence is below
									// the current primeiroIndice, so each later entry must be
									// lower than the one before it to be shown too.
									Arrays.sort(obj.getResponse());
									atualizarTela(obj.getResponse());
								}
							}
							if (hasError && !Util.ehVazio(erro)){
								Util.showMessageAviso(MensagensActivity.this, erro);
							}	
						}
					});
					
				}
			});
		}
		
		ListaAnterioresObj reqObj = new ListaAnterioresObj();
		reqObj.setConversa_id(conversaObj.id);
		reqObj.setTaxista_id(taxiObj.getTaxistaID());
		// primeiroIndice is the lowest sequence on screen, so the server pages backwards from it.
		reqObj.setPrimeira(String.valueOf(primeiroIndice));
		
		listaMsgsAnterioresService.enviar(reqObj);
	}
	
	/**
	 * Sends the typed text and, once the service accepts the request, shows it at once as a
	 * provisional own bubble; the reply then either stamps that bubble's time or replaces it with
	 * the server's messages.
	 */
	private void enviarMensagem(){
		if (enviarMsgService == null){
			enviarMsgService = new EnviaMensagemService(this, new ICallback() {
				@Override
				public void callback(final String erro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
	
							//Registro
							boolean error = true;
							if (resposta != null){
								ListaMensagensObj resp = (ListaMensagensObj)resposta;
								if (resp.isSuccess()){
									error = false;
									// vazio
									boolean emBranco = resp.getResponse().length == 0 || (resp.getResponse().length == 1 && Util.ehVazio(resp.getResponse()[0].tu));
									if (emBranco){
										if (viewBalaoEnvioMsg != null){
											TextView txtBalaoHora = (TextView)viewBalaoEnvioMsg.findViewById(R.id.txtHora);
											txtBalaoHora.setText(Util.getHoraFormatada(Util.formataDataHoraCorrentes()));
										}
									}else{
										// remove o ballon
										if (viewBalaoEnvioMsg != null){
											// Otherwise the provisional bubble is hidden and the
											// returned messages go through the usual index check;
											// its sequence slot is already counted in
											// ultimoIndice.
											viewBalaoEnvioMsg.setVisibility(View.GONE);
										}
										atualizarTela(resp.getResponse());
									}
								}
							}
							
							if (error && !Util.ehVazio(erro)){
								Util.showMessageAviso(MensagensActivity.this, erro);
							}
						}
					});
				}
			});
		}
		
		String textoMsg = edtMensagem.getText().toString().trim();
		
		ListaMensagensObj reqObj = new ListaMensagensObj();
		reqObj.setConversa_id(conversaObj.id);
		reqObj.setTaxista_id(taxiObj.getTaxistaID());
		reqObj.setTexto(textoMsg);
		
		// enviar reports whether the request went out; only then is the field cleared and the
		// provisional bubble added, so a refused send leaves the text in place.
		if(enviarMsgService.enviar(reqObj)){
			edtMensagem.setText("");
			ManagerUtil.hideSoftKeyboard(this);
			MensagemJson msg = new MensagemJson();
			msg.eu = true;
			msg.dt = Util.formataDataHoraCorrentes();
			// The provisional message takes the next sequence, e.g. ultimoIndice 9 gives "10"; its
			// empty type makes atualizarTela label it as sending and keep it in viewBalaoEnvioMsg.
			msg.sq = String.valueOf(ultimoIndice+1);
			msg.tx = textoMsg;
			atualizarTela(msg);
		}
	}
	
	/**
	 * Without a conversation the screen closes instead of sending; otherwise only text that is
	 * non-blank after trimming may be sent.
	 */
	private boolean validar(){
		if (conversaObj == null){
			//Erro
			finish();
			return false;
		}
		return !Util.ehVazio(edtMensagem.getText().toString().trim());
	}

	/**
	 * Fetches messages after the given sequence and renders any that arrive; when this is the
	 * conversation saved as unread, the last returned sequence is stored as read and the unread
	 * marker is cleared.
	 */
	private synchronized void buscarUltimasMensagens(final int ultima){
		if (listaMsgsService == null){
			listaMsgsService = new ListaMensagensService(this, new ICallback() {
				
				@Override
				public void callback(final String erro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//Registro
							boolean error = true;
							if (resposta != null){
								final ListaMensagensObj obj = (ListaMensagensObj)resposta;
								if (obj.isSuccess()){
									error = false;
									if(obj.getResponse().length > 0){
										handler.post(new Runnable() {
											@Override
											public void run() {
												atualizarTela(obj.getResponse());
											}
										});
									}
									//Se é a mesma conversa e se a conversa id estiver no pref então exclui a conversa no pref
									if (obj.getResponse().length > 0 && !Util.ehVazio(conversaObj.id) && conversaObj.id.equals(taxiObj.getConversa_nao_lida_id())){
										taxiObj.setUltimo_sequencial_lido(obj.getResponse()[obj.getResponse().length - 1].sq);
										taxiObj.setMensagem_nao_lida_id(null);
										taxiObj.salvar(MensagensActivity.this);
									}
								}
							}
							if (error && !Util.ehVazio(erro)){
								Util.showMessageAviso(MensagensActivity.this, erro);
							}
						}
					});
					
				}
			});
		}
		
		ListaMensagensObj reqObj = new ListaMensagensObj();
		reqObj.setConversa_id(conversaObj.id);
		reqObj.setTaxista_id(taxiObj.getTaxistaID());
		reqObj.setUltima(String.valueOf(ultima));
		
		// A negative ultima, as on a screen with nothing rendered yet, shows the progress
		// indicator; later refreshes run without it.
		listaMsgsService.setShowProgress(ultima < 0);
		listaMsgsService.enviar(reqObj);
	}
	
	private void atualizarTela(MensagemJson mensagem){
		atualizarTela(new MensagemJson[]{mensagem});
	}
	
	/**
	 * Renders a batch into layMensagens. Messages below primeiroIndice go near the top, messages
	 * at or above ultimoIndice are appended at the bottom, and those in between are skipped as
	 * already shown; e.g. with 5..9 on screen, sq 7 is dropped, 3 goes to the top and 12 to the
	 * bottom. A date header is added whenever a message's date string differs from the previous
	 * one.
	 */
	private synchronized void atualizarTela(MensagemJson[] array){
		textoTTS = null;
		// An empty batch still shows the list when messages were already shown (ultimoIndice above
		// 0); otherwise the no-messages text replaces the list and nothing more happens.
		if (ultimoIndice > 0 || (array != null && array.length > 0)){
			txtMensagem.setVisibility(View.GONE);
			scrollMensagens.setVisibility(View.VISIBLE);
		}else{
			txtMensagem.setVisibility(View.VISIBLE);
			scrollMensagens.setVisibility(View.GONE);
			return;
		}
		
		if (array == null || array.length == 0){
			return;
		}
		
		String dataPivo = "";
		View viewMensagemRetorno = null;
		
		//data inicial
		if (viewUltimoBalao != null){
			// The date of the message tagged on the last bubble seeds the pivot, so a batch
			// continuing the same day adds no header.
			dataPivo = ((MensagemJson)viewUltimoBalao.getTag()).getDataStr();
		}
		//controle dos índices para não repetir massagens em tela
		int primeiro = primeiroIndice, ultimo = ultimoIndice;
		for (MensagemJson mensagem : array){
			int indice;
			// A sequence that does not parse as an integer skips the message entirely, its date
			// header included.
			try{
				indice = Integer.valueOf(mensagem.sq);
			}catch(Exception e){
				//Não exibe a mensagem pois veio com erro no número de sequência
				continue;
			}
			String data = mensagem.getDataStr();
			
			if (!dataPivo.equals(data)){
				
				View viewData = getChildViewData(mensagem, data);
				
				boolean isView = true;
				
				//Ajusta data final
				if (viewPrimeiraDataMsg != null){
					// The first header ever created becomes viewPrimeiraDataMsg. Later, a message
					// dated before the one tagged on it gets a new header at index 1 that takes
					// over the role, removing the old header when the date strings match; an equal
					// timestamp only retags it; in both cases nothing is appended at the end.
					Date dataAtual = Util.getDateFromString(((MensagemJson)viewPrimeiraDataMsg.getTag()).dt, "yyyy-MM-dd HH:mm:ss");
					if (mensagem.getData().getTime() < dataAtual.getTime()){
						if (data.equals(((MensagemJson)viewPrimeiraDataMsg.getTag()).getDataStr())) layMensagens.removeView(viewPrimeiraDataMsg);
						viewPrimeiraDataMsg = viewData;
						viewPrimeiraDataMsg.setTag(mensagem);
						layMensagens.addView(viewData,1);
						isView = false;
					}else if (mensagem.getData().getTime() == dataAtual.getTime()){
						viewPrimeiraDataMsg.setTag(mensagem);
						isView = false;
					}
					
				}else{
					viewPrimeiraDataMsg = viewData;
					viewPrimeiraDataMsg.setTag(mensagem);
				}
				if (isView){
					//seta data na pirmera data
					layMensagens.addView(viewData);
				}
				
				dataPivo = data;
			}
			
			//mensagem anterior
			if (indice < primeiroIndice){
				//Atualiza ponteiro
				primeiroIndice = indice;
				// Older messages go in at index 2, above those already shown; on an empty screen
				// the first message of a batch also takes this path, since primeiroIndice starts
				// at Integer.MAX_VALUE, and ultimoIndice stays unchanged.
				View viewMensagem = getChildViewMessage(mensagem);
				//adiciona o texto
				layMensagens.addView(viewMensagem, 2); //Posicao 0 são VIEWS do scroll
				// The first view placed at the top is kept as the batch's result unless a bottom
				// append replaces it.
				if (viewMensagemRetorno == null){
					viewMensagemRetorno = viewMensagem;
				}
				
				
			//nova mensagem
			}else if (indice >= ultimoIndice){
				//Atualiza ponteiro
				ultimoIndice = indice;
				// Untyped messages are drawn with the sending label; a typed one makes its text
				// the speech candidate, so the last such message in the batch is the one spoken.
				View viewMensagem = getChildViewMessage(mensagem, Util.ehVazio(mensagem.tu));
				//adiciona o texto
				layMensagens.addView(viewMensagem);
				viewMensagemRetorno = viewMensagem;
				if (!Util.ehVazio(mensagem.tu)){
					textoTTS = mensagem.tx;
				}
			}
		}		
		
		// Não precisa prosseguir
		if (viewMensagemRetorno == null){
			return;
		}
		
		//Class tag para referenciar o último objeto Mensagem criado
		if (viewUltimoBalao == null || ultimoIndice > ultimo) { // older messages leave the newest one as the date pivot
		// The pivot bubble changes only on first render or when the bottom grew; it is tagged with
		// the array's last element, e.g. sq 12 for a batch ordered 10, 11, 12.
		viewUltimoBalao = viewMensagemRetorno;
		viewUltimoBalao.setTag(array[array.length - 1]);
		}
		// A single untyped message, as added by enviarMensagem, becomes the provisional bubble the
		// send callback will update.
		if (array.length == 1 && Util.ehVazio(array[0].tu)){
			viewBalaoEnvioMsg = viewMensagemRetorno;
			viewBalaoEnvioMsg.setTag(array[array.length - 1]);
		}
		//caso o primeiro indice seja maior q: 1, exibe o botão
		if (primeiroIndice > 1){
			btnMensagensMaisAntigasView.setVisibility(View.VISIBLE);
		}else{
			btnMensagensMaisAntigasView.setVisibility(View.GONE);
		}
		
		/*Se o ultimo indice for maior que o ultimo intervalo(1) vai para a ultima mensagem, 
		* se o primeiro indice for menor que o original vai para a primeira mensagem de todos a 
		 * disposição*/
		if (ultimoIndice > ultimo){
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollMensagens.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}else if (primeiroIndice < primeiro){
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollMensagens.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
		// The push flag is consumed here: with a new typed incoming text and an engine present,
		// that text is queued only if voice is active and the engine is idle, otherwise nothing
		// plays; without such text or engine a notification sound plays.
		if(popping)
		{
			popping = false; 
			//Ler mensagem do taxista, apenas se é a conversa que está aberta na tela 
			if (textoTTS != null && tts != null){
				if (voiceConfig.isAtivo() && tts!=null && !tts.isSpeaking() && textoTTS!=null){
					tts.speak(textoTTS, TextToSpeech.QUEUE_ADD, null);
				}
			}else{
				ManagerUtil.blimblom();
			}
		}
	}
	
	/**
	 * Inflates a date separator showing the given date string.
	 */
	private View getChildViewData(MensagemJson mensagem, String data){
		View viewData = mInflater.inflate(R.layout.mensagens_data, null, false);
		TextView txtData = (TextView)viewData.findViewById(R.id.txtData);
		txtData.setText(data);
		
		return viewData;
	}
	
	private View getChildViewMessage(MensagemJson mensagem){
		return getChildViewMessage(mensagem, false);
	}
	
	/**
	 * Own messages use the own-bubble layout; others also show a type label from tu and the
	 * author. enviando swaps the time for the sending label. Tapping the bubble speaks its text,
	 * kept in the bubble's tag, when voice is active and the engine is idle.
	 */
	private View getChildViewMessage(MensagemJson mensagem, boolean enviando){
		View viewMensagem;
		if (mensagem.eu){
			viewMensagem = mInflater.inflate(R.layout.mensagens_meu_texto, null, false);
		}else{
			viewMensagem = mInflater.inflate(R.layout.mensagens_outro_texto, null, false);
			
			TextView txtTipo = (TextView)viewMensagem.findViewById(R.id.txtTipo);
			txtTipo.setText(TipoMensagemEnum.getStringFromID(mensagem.tu));
			
			TextView txtAutor = (TextView)viewMensagem.findViewById(R.id.txtAutor);
			txtAutor.setText(mensagem.au);
		}
		
		TextView txtMensagem = (TextView) viewMensagem.findViewById(R.id.txtMensagem);
		txtMensagem.setText(mensagem.tx);
		
		TextView txtHora = (TextView)viewMensagem.findViewById(R.id.txtHora);
		
		if (enviando){
			txtHora.setText(R.string.enviando);
		}else{
			txtHora.setText(Util.getHoraFormatada(mensagem.dt));
		}
		
		View layBubble = viewMensagem.findViewById(R.id.layBubble);
		layBubble.setTag(mensagem.tx);
		layBubble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (voiceConfig.isAtivo() && tts!=null && !tts.isSpeaking()){
					MensagensActivity.this.textoTTS = (String)v.getTag();
					ManagerUtil.prepareVolume();
					if (textoTTS != null){
						tts.speak(textoTTS, TextToSpeech.QUEUE_ADD, null);
					}
				}
			}
		});
		
		return viewMensagem;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Shuts down the speech engine whenever the screen stops; any exception from shutdown is
		// ignored.
		if (tts != null){
			try{
				tts.shutdown();
			}catch(Exception e){}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Closes any service progress indicators so none stays up while the screen is paused.
		if(enviarMsgService != null)
		{
			enviarMsgService.hideProgress();
		}
		if(listaMsgsAnterioresService != null)
		{
			listaMsgsAnterioresService.hideProgress();
		}
        if(listaMsgsService != null)
        {
            listaMsgsService.hideProgress();
        }
		// Unregistering here pairs with the registration in onResume, so pushes reach
		// notificationCallback only while the screen is resumed.
		if(mc != null)
		{
			mc.removeClientReceiver(this);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Without a conversation the first load asks for the request's conversation; with one,
        // messages after ultimoIndice are fetched, so a return from pause adds only what arrived
        // meanwhile.
        if(conversaObj == null){
			// fez pedido pela 1a vez, sem ter a conversa
			obterConversa();
        }else{
            updateViewWithConversaObj(conversaObj);
			// ativou mensagem pelo push
            buscarUltimasMensagens(ultimoIndice);
        }
        // The push-launch extra marks this resume as push-driven, so the next render speaks or
        // beeps.
        popping = getIntent().getBooleanExtra("br.com.belrenex.drivermachine.message_chat_push", false);
		
		//Acende a tela
		ManagerUtil.unlockPhone(getWindow());
		if(mc != null)
		{
			mc.addClientReceiver(this);
		}
	}

	@Override
	public boolean notificationCallback(Object obj) {
		if(obj instanceof PushPayloadObj)
		{
			PushPayloadObj push = (PushPayloadObj) obj;
			// notificação de mensagem que interessa
			if(PushObjFactory.isTXMWAMessagePush(push) && conversaObj != null && conversaObj.id.equals(push.getConversaId()))
			{
				popping = true;
				this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							buscarUltimasMensagens(ultimoIndice);
						}
						catch(Exception e)
						{
						}
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Turns voice off and saves that choice; the null tts is what the header toggle and the speech
	 * checks read as voice off.
	 */
	protected void desligarVoz(){
		voiceConfig.setAtivo(false);
		voiceConfig.salvar(MensagensActivity.this);
		imgReaderConf.setImageResource(R.drawable.msgsvoiceoff);
		try{
			if (tts != null){
				tts.shutdown();
			}
		}catch(Exception e){}
		tts = null;
	}
	
	/**
	 * The outcome arrives through this activity's listener methods: success stores the engine,
	 * while failure or missing language turn voice off or ask to install data.
	 */
	private void initializeTTS() {
		ttsInit = new TextToSpeechInitializer(this, Locale.getDefault(), TTS_PACKAGE_NAME, this);
	}
	
	/**
	 * Explains that speech is unavailable, optionally after a reason, and offers the engine's
	 * store page; Yes tries the market: scheme first and falls back to the web page when no app
	 * handles it.
	 */
	private void mostrarMensagemInstalacaoTTS(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aviso);
        builder.setMessage((mensagem==null ? "" : mensagem )+ "\n"+ getResources().getString(R.string.voiceMessage));
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
            	dialog.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            /**
             * This method will be invoked when the Yes button is clicked.
             */
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
	            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TTS_PACKAGE_NAME)));
	            }catch(ActivityNotFoundException anfe){
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+TTS_PACKAGE_NAME)));
	            }
            }
        });
        
        builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            /**
             * This method will be invoked when the No button is clicked.
             */
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });

        builder.show();
    }

	@Override
	public void onSuccessfulInit(TextToSpeech tts) {
		// Voice becomes on only here, once an engine exists: field, icon and saved preference
		// change together.
		this.tts = tts;
		imgReaderConf.setImageResource(R.drawable.msgsvoiceon);
		voiceConfig.setAtivo(true);
		voiceConfig.salvar(MensagensActivity.this);
	}

    /**
     * Yes in the missing-language dialog asks the initializer for language data; ttsInit is the
     * one built by the latest initializeTTS.
     */
    private DialogInterface.OnClickListener makeOnClickInstallDialogListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ttsInit.installLanguageData();
            }
        };
    }

    /**
     * No in that dialog turns voice off and saves that choice.
     */
    private DialogInterface.OnClickListener makeOnFailedToInitHandler() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
     		   desligarVoz();
            }
        };
    }
	@Override
	public void onRequireLanguageData() {
		final DialogInterface.OnClickListener dialogListenerApproveInstall = makeOnClickInstallDialogListener();
		final DialogInterface.OnClickListener onClickListenerOff = makeOnFailedToInitHandler();
		new AlertDialog.Builder(this).setTitle(R.string.mensagem)
		.setIcon(android.R.drawable.ic_dialog_info)
        .setMessage(R.string.choosePTLanguage).setPositiveButton(R.string.sim, dialogListenerApproveInstall)
        .setNegativeButton(R.string.nao, onClickListenerOff).create().show();
	}

	@Override
	public void onFailedToInit() {
		// Both failure paths turn voice off first and then offer the engine download.
		desligarVoz();
		mostrarMensagemInstalacaoTTS(null);
	}

	@Override
	public void onLanguageNotSupported() {
		//Não possui o pacote de idiomas, mostrar popup
		desligarVoz();
		// Unlike onFailedToInit, the dialog leads with the missing-language text.
		mostrarMensagemInstalacaoTTS(getResources().getString(R.string.voiceMessageNoLanguage));
	}

    @Override
    public void onGlobalLayout() {
    }
}
