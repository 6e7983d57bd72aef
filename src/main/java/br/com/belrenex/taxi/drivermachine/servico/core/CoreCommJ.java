package br.com.belrenex.taxi.drivermachine.servico.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.params.BasicHttpParams;

/**
 * Superclasse abstrata  das classes que conectam ao web service e servicosretornam dados alem do status de requisicao.
 * A classe foi modelada para seguir um modelo padrao (DAO) para construir solicitar servicos ao web service. 
 */
public abstract class CoreCommJ {

	// Timeout do servidor (tempo de espera de uma requisicao com o webservice)
	private static final int TIMEOUT = 20000; 
	
	// Separador da mensagem de erro. Quando o servico retorna informacoes de erro, a parte da esquerda da string representa
	// o tipo do erro e o restant da string a mensagem de erro ocorrida.
	public  static String SEPARATOR_STRING = " - ";
	
	/**
	 * URL do webservice
	 */
	protected static String URL = "";
	
	/**
	 * Conexao com o web server de comunicacao HTTP
	 */
	protected static AsyncHttpClient client;
	
	/**
	 * Numero de retentativas de comunicacao com o web server
	 */
	private int 	 maxRetries = 3;
	
	/**
	 * Objeto callback que recebera o avido de retorno do servico consumido
	 */
	protected final BaseCallback callback;
	
	/**
	 * Metodo GET caso seja true, POST caso contrario
	 */
	protected boolean getProtocol;
	
	/**
	 * URL de servico relativo a {@link CoreCommJ#URL}
	 */
	protected String url_service;
	
	/**
	 * Contexto do servico
	 */
	protected final Context ctx;
	
	/**
	 * Objeto handler que recebera o retorno do servido consumido (webservice)
	 */
	protected AsyncHttpResponseHandler responseHandler = null; 
	
	/**
	 * Controle de porgresso do servico (mensagem de progresso quando o cliente esta aguardando o retorno)
	 */
	private boolean show_progress;
	
	/**
	 * Se a janela de progresso/espera pode ser cancelada pelo usuario
	 */
	private boolean cancelable;
	
	/**
	 * Flag para exibir mensagens de erro do servico para o usuario
	 */
	private boolean showErrorMessage = true;
	
	/**
	 * Flag para controle de respostas a dup clique 
	 */
	protected boolean running = false;
	
	/**
	 * Email da conexao, enviado no header quando a aplicacao usa a app key lite
	 */
	protected String email = null;
	
	/**
	 * Forcar a retentativa de executar o servico em caso de erro de IO
	 */
	private boolean forceRetry = false;
	
	/**
	 * ProgressBar padrao da aplicacao(progresso e espera de servicos)
	 */
	protected static ProgressDialog pd;
	
	/*
	 *  Objeto de sincronizacao da mensagem de progresso. (controle para nao haver duas mensagens de progresso visivel ao mesmo tempo em uma 
	 *  	mesma tela do app)
	 */
	private static final Object syncObj = new Object();
	
	/**
	 * Parametros de entrada do servico consumido
	 */
	protected Map<String,Object> parametrosEntrada;
	
	/**
	 * Construtor basico 
	 * @param ctx Contexto da aplicacao
	 * @param callback Objeto callback de retorno do servido
	 */
	public CoreCommJ(Context ctx,BaseCallback callback) {
		this.ctx = ctx;
		
		// URL is static and looked up only while empty, so the first instance fixes it for all
		// later ones.
		if (Util.ehVazio(URL)) {
			URL = Util.getURL(ctx.getApplicationContext());
		}
		
		this.callback = callback;
		
		this.url_service = "";
		this.getProtocol = true;

		// Replaces the default of 3. The handler copies this value when it is created, so
		// setNoRetries must be called before enviar().
		this.maxRetries  = Util.getMaxCommRetries(ctx.getApplicationContext());
		// A single client is shared by every instance. The 20000 ms (20 s) timeout is applied only
		// when the client is first created.
		if (client==null) {
			client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
		}
		
		running = false;
	}
	
	/**
	 * Indicar se a classe esta rodando um servido. Caso a aplicacao esteja rodado um servico, essa classe estara rodando. Caso contrario, nao
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Seta se deve mostrar a mensagem de progresso do servico
	 * @param show_progress Se eh pra mostrar a mensagem de progresso
	 */
	public void setShowProgress(boolean show_progress) {
		this.show_progress = show_progress;
	}
	
	/**
	 * Seta se a janela de progresso autoriza o usuario a pular a janela de progresso
	 * @param cancelable Se eh pra ser cancelavel
	 */
	public void setProgressCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	/**
	 * Zera o numero de retentativas do servico
	 */
	public void setNoRetries() {
		this.maxRetries = 0;
	}
	
	/**
	 * Obter o numero de retentativas de comunicacao com o web server em caso de erro de IO
	 * @return inteiro
	 */
	public int  getMaxRetries() {
		return this.maxRetries ;
	}
	
	/**
	 * Obter o contador de erros de conexao com o web server de erros de IO
	 * @return
	 */
	protected int getRetryCounter() {
		if (this.responseHandler!=null) {
			// Assumes the handler is a BaseAsyncHttpResponseHandler. Subclasses that install
			// another handler type must override this method, as ImageCoreCommJ does.
			return ((BaseAsyncHttpResponseHandler)responseHandler).getRetryCounter();
		}
		return 0;
	}
	
	/**
	 * Construtor principal
	 * @param ctx Contexto da aplicacao
	 * @param callback Objeto callback ao termino do servico
	 * @param url_service Nome do servico
	 * @param getProtocol Se tem que consumir o servico a partir do metodo GET
	 */
	public CoreCommJ(Context ctx,BaseCallback callback,String url_service,boolean getProtocol) {
		this(ctx,callback);
		this.url_service = url_service;
		this.getProtocol = getProtocol;
	}
	
	/**
	 * Metodo abstrato que enviara a requisichao ao web server por meio  AsyncHttpClient
	 * @param obj Objeto de parametrizacao da requisicao 
	 * @return
	 */
	public abstract boolean enviar(DefaultObj obj) ;

	/**
	 * inicie a comunicacao e informe se houve ou nao erro de execucao. Centralizador de servicos. Todos os servicos
	 * consumidos serao realizados a partir deste objeto metodo. Ele eh invocado
	 * no metodo enviar do corecomm
	 * @return true se nao houve, false caso contrario
	 */
	protected boolean enviar()  {
		// Returns false only when a request is already running or an exception occurs. Being
		// offline still returns true, after showing a toast.
		try {
			// se nao esta rodando
			if (!running) {
				// se tem rede para tentar enviar
				if (!ManagerUtil.isDeviceOnline(ctx)) {
					Util.dlog("Disparo de serviço com -------- DISPOSITIVO OFFLINE --------");
				
					// operacao offline blobal
					Toast.makeText(ctx, R.string.deviceNotOnline, Toast.LENGTH_SHORT).show();
					
					return true;
				} 
				// inicie a comunicacao
				startComm();
				return true;
			} else {
				// apresenta uma mensagem
				Util.dlog(this.getClass().getCanonicalName()+"\n-------- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
				return false;
			}
		} catch (Exception e) {
			// Clears the flag so a failed start does not block every later call.
			running = false;
			return false;
		}
	}

	/**
	 * Caso a requisicao tenha que ser exibida uma barra de progresso para o usuario, apresenta a barra quando a requisicao eh inicializada
	 */
	protected void progress() {
		// se deve apresentar o campo de progresso na janela
		if (show_progress) {
			// sincroniza a chamada (somente uma chamada se permitida por vez)
			synchronized (syncObj) {
				// pd is static, so only one progress dialog exists app-wide. Any previous dialog
				// is dismissed first. The lock is reentrant, so hideProgress can take syncObj
				// again.
				hideProgress();
				String tit = ctx.getResources().getString(R.string.tituloEnviando);
				String msg = null;
				
				// se nao ha retentativas ou se a quantidade de tentativas for zero 
				if  (getRetryCounter()==0) {
					msg = getProgressMessage();
					if (msg==null) {
						msg = ctx.getResources().getString(R.string.mensagemAguarde);
					}
				
				} else {
					msg = getProgressMessage();
					if (msg!=null)  {
						msg += "\n"+ctx.getResources().getString(R.string.internetRuim);
					} else {
						msg = ctx.getResources().getString(R.string.internetRuim);
					}
				}
				
				// pd is assigned before show(). If show() throws, the reference remains and the
				// next hideProgress dismisses it.
				try {
					pd = new ProgressDialog(ctx,AlertDialog.THEME_TRADITIONAL);
					pd.setTitle(tit);
					pd.setMessage(msg);
					pd.setIndeterminate(true);
					pd.setCancelable(cancelable);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				} catch (Throwable e) {
					
				}
			}
		}
	}
	
	/**
	 *  Obtem a mensagem de progresso caso ela tenha sido implementaca corretamente na classe filha. Caso nao foi implementada
	 *  	o retorno nulo sera assumido
	 * @return
	 */
	protected String getProgressMessage() {
		return null;
	}
	
	/**
	 * Ocultar a barra de progresso assim que a comunicacao ocorrer
	 */
	public void hideProgress() {
		// Instances created without progress never dismiss a dialog, even one opened by another
		// service.
		if(show_progress) {
			synchronized (syncObj) {
				if (pd!=null) {
					try {
						pd.dismiss();
					} catch (Exception e) {
						
					}
					pd = null;
				}
			}
		}
	}

    /**
     * Inicia a comunicao com o webservice e verifica reenvia a requisicao em caso de falha de comunicao caso
     * 
     */
    protected void startComm() {
    	// ativa o run
    	running = true;
    	   
    	// capturar chamadas assincronas
    	responseHandler = getAsyncHttpResponseHandler();
    	
    	callService();
    }

	/**
	 * consumir o servico
	 */
	protected void callService() {
		   // seta os parametros de entrada
	    	parametrosEntrada = prepareToSend();
	    	

	    	// prepareToSend runs on every attempt, including retries, so parameters are rebuilt
	    	// each time.
	    	if (getProtocol) {
	    		doGet();
	    	} else {
	    		doPost();
	    	}
	}
    
	/**
	 * Metodo Post
	 */
	protected void doPost() {
		
		// gera uma string HTTP post que sera postada
		HttpPost httpPost = new HttpPost(URL + url_service);
		// header padrao
		httpPost.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
		httpPost.addHeader("App-Key", Util.getAppKey(ctx.getApplicationContext()));
		
		// adicionando o email do usuario logado quando a aplicacao usa a app key lite
		if (Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))) {
			// The login is looked up only while email is null. Once found, it is reused for later
			// requests from this instance.
			if (email==null) {
				TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
				if (taxiSetupObj.getLogado()) email = taxiSetupObj.getLogin();
			}
			httpPost.addHeader("Email-Key", email);
		}
    	
    	// seta os parametros HTTP
		httpPost.setParams(setHTTPParameters());
		
		HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
        MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
        reqEntity.setMode(mode).setCharset(Charset.forName("UTF-8"));
        
        // Unlike GET, POST requires prepareToSend to return a non-null map.
        Iterator entries =  parametrosEntrada.keySet().iterator();
        
        while(entries.hasNext()){
          Object thisKey = entries.next();
          
          // The key "foto" must hold a byte[] and is sent as a file part named imagem.jpg. Every
          // other value is sent as its toString() in UTF-8. Null values would throw, which
          // addParam prevents.
          if ( ((String)thisKey).equals("foto")) {
        	  byte[] value = (byte[]) parametrosEntrada.get(thisKey);
        	  reqEntity.addPart((String)thisKey, new ByteArrayBody(value, "imagem.jpg"));
          } else {
        	  try {
            	  byte[] value = parametrosEntrada.get(thisKey).toString().getBytes("UTF-8");
            	  reqEntity.addBinaryBody((String)thisKey, value);
              } catch(UnsupportedEncodingException e) {
              }

          }


        }
        

        // Only the headers are taken from the HttpPost. The body is the multipart entity built
        // above.
        client.post(ctx.getApplicationContext(), URL+url_service, httpPost.getAllHeaders(), reqEntity.build(), null,
                responseHandler);

	}
	
	/**
	 * Retorna os parametros que sera parte de um request GET
	 * @return
	 */
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		
		if (parametrosEntrada!=null) {
			Iterator entries      = parametrosEntrada.keySet().iterator();
			while(entries.hasNext()){
	  			Object thisKey   = entries.next();
	  			
	  			try {
		  			byte[] value = parametrosEntrada.get(thisKey).toString().getBytes("UTF-8");
		  			params.put((String)thisKey,new String(value,"UTF-8"));
	  			} catch(UnsupportedEncodingException e) {
		   			
		   		}
	  		}
		}
		
		return params;
	}

	/**
	 * Metodo get
	 */
	protected void doGet(){
		// seta o resquest a ser enviado
		RequestParams params = getRequestParams();
		
		// seta os parametros gerais
		BasicHttpParams p = setHTTPParameters();
		HttpGet httpGet = new HttpGet();
		
		httpGet.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
		httpGet.addHeader("App-Key", Util.getAppKey(ctx));
		// adicionando o email do usuario logado quando a aplicacao usa a app key lite
		if (Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))) {
			if (email==null) {
				TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
				if (taxiSetupObj.getLogado()) email = taxiSetupObj.getLogin();
			}
			httpGet.addHeader("Email-Key", email);
		}
		
		httpGet.setParams(p);
		Util.dlog("GET --- "+this.getClass().getCanonicalName ());

		client.get(ctx.getApplicationContext(), URL + url_service,httpGet.getAllHeaders(), params, responseHandler);
	}
	
	/**
	 * Seta os parametros do HTTP 
	 * @return
	 */
	protected BasicHttpParams setHTTPParameters() {
		return new BasicHttpParams();
	}

	/**
	 * Informa se este servico pode exibir a mensagem de erro ao usuario
	 * @return
	 */
	public boolean canShowErrorMessage() {
		return showErrorMessage;
	}

	/**
	 * Seta o controle de mensagem de erro 
	 * @param showErrorMessage
	 */
	public void setShowErrorMessage(boolean showErrorMessage) {
		this.showErrorMessage = showErrorMessage;
	}
	
	/**
	 * O servico seta o metodo de preparo da requisicao ao objeto de conexao e retorna os parametros de entrada 
	 * do servico consumido (caso existam/sejam necessarios)
	 */
	protected abstract Map<String,Object> prepareToSend();
	
	/**
	 * Metodos que faz o pos processamento do retorno do servico e o retorna para o chamador do objeto callback
	 * @param result RAW do retorno do servico consumido
	 */
	protected abstract Serializable prepareToReceive(String result);

	/**
	 * Obtem os erros do servico caso o servico informe erros alem do framework
	 * @return
	 */
	protected String verificarErros(Serializable obj) {
		// A null or non-DefaultObj result is reported as the generic internetNOK error.
		if (obj==null || (!(obj instanceof DefaultObj))) {
			return ctx.getResources().getString(R.string.internetNOK);
		} 

		DefaultObj so = (DefaultObj)obj;
		// No error only when both arrays are null. Empty arrays fall through to the generic
		// message.
		if (so.getValidationErrors()==null && so.getErros()==null) {
			return null;
		}
		
		String msg = null;
		if (so.getValidationErrors()!=null && so.getValidationErrors().length>0) {
			// Builds "field - message" so the handler can split it. Example: field "x" and message
			// "y" give type "x" and message "y".
			msg = so.getValidationErrors()[0].getField  () + SEPARATOR_STRING + 
				  so.getValidationErrors()[0].getMessage();
		} else if (so.getErros()!=null && so.getErros().length>0) {
			msg = so.getErros()[0];
		} else {
			msg = ctx.getResources().getString(R.string.internetNOK);
		}
		
		return msg;
	}
	
	/**
	 * Seta um metodo de conexao dinamicamente
	 * @param getProtocol
	 */
	protected void setGetProtocol(boolean getProtocol) {
		this.getProtocol = getProtocol;
	}
	
	/**
	 * Adiciona um parametro ao  HashMap dos mparametros de entrada do servico
	 * @param hash HashMap Lista de parametros de entrada atual
	 * @param paramName String Nome do parametro
	 * @param value Object Valor do parametro
	 */
	protected void addParam(Map<String,Object> hash,String paramName,Object value) {
		// Null values and empty strings are dropped, so the parameter is omitted rather than sent
		// empty.
		if (value instanceof String) {
			if (!Util.ehVazio((String)value)) {
				hash.put(paramName, value);
			}
		} else if (value!=null) {
			hash.put(paramName, value);
		}
	}
	
	/**
	 * Obtem o objeto que recebe o callback do servido consumido
	 * @return
	 */
	protected AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this);
		// forceRetry is copied at handler creation. Changing it after startComm does not affect
		// the running request.
		handler.setForceRetry(forceRetry);
		return handler;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	/**
	 * Seta se o servido exige ou nao reexecucao do servico, independentemente do tipo de requisicao (GET ou POST)
	 * @param forceRetry Se deve forcar a retentativa.
	 */
	public void setForceRetry(boolean forceRetry) {
		this.forceRetry = forceRetry;
	}
	
}
