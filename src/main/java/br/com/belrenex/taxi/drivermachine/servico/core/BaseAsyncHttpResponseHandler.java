package br.com.belrenex.taxi.drivermachine.servico.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Classe que obtem os callbacks dos servicos quando esses sao chamados/consumidos. Essa classe recebe o 
 * retorno do servico, usa o {@link CoreCommJ} passado para decodificar o retorno do servico e chama o objeto
 * callback passado tambem no servico
 */
public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	
	/**
	 * Pause of 2000 ms between automatic retries. It is used both as a blocking sleep and as the
	 * delay for a posted retry.
	 */
	private final static int RETRY_SLEEP_TIME_MILLIS = 2000;
	
	/**
	 * Core comm caller
	 */
	protected CoreCommJ corecomm;
	
	/**
	 * Numero de retentativas de executar um servico 
	 */
	private final int 	 retries;
	
	/**
	 * Contador de retentativas da conexao 
	 */
	private int retryCounter = 0;
	
	/**
	 * Forcar a retentativa de executar um servico caso a comunicacao falhe
	 */
	private boolean forceRetry = false;
	
	
	/**
	 * Construtor
	 * @param corecomm Instancia do objeto que disparou o servico.
	 */
	public BaseAsyncHttpResponseHandler(CoreCommJ corecomm){
		this.corecomm = corecomm;
		// The retry limit is copied once, here. Calling setNoRetries on the CoreCommJ after this
		// handler exists does not change the limit for this request.
		retries = corecomm.getMaxRetries();
	}
	
	/**
	 * Ao inicio, apresenta a mensagem de progesso caso o servico esteja configurado para isso.
	 */
	@Override
	public void onStart() {
		corecomm.progress();
	}
	
	/**
	 * Obtem o contador de tentativas de comunicacao com o servico que ocorreram mal sucedidas
	 * @return contador de retentativas
	 */
	public int getRetryCounter() {
		return retryCounter;
	}
	
	/**
	 *  Ao obter o retorno da comunicacao com sucesso, processa o resultado da comunicacao.
	 */
	@Override
	public void onSuccess(int statusCode, String content) {
		try {
			Util.dlog("CORECOMM SUCCESS --- "+corecomm.getClass().getCanonicalName()+"\n"+new String(content)+"\n");
		} catch (Exception e) {
		
		}

		
		// The callback runs before running is cleared. A callback that calls enviar() on the same
		// CoreCommJ is therefore rejected as already running.
		decodeResult(content, null);
		corecomm.running = false;
	}

	/**
	 * Decodifica o ojbjeto retorno da comunicao com os servicos. Le o objeto retorno e se possivel chama o metodo de retorno
	 * do objeto callback passado nos parametros do servico. Esse controle garante que todas as aplicacaoes consigam capturar 
	 * de uma forma consistente resultados do webservice/servicos. 
	 * @param content String retorno do servico
	 * @param error Erros do retorno. Se nao houverem erros, o valor sera nulo
	 */
	private void decodeResult(String content, Throwable error) {
		String errorType = null;
		String errorOrigin = null;
		String errorMessage = null;
		Serializable obj_return = null;
		
		if (!Util.ehVazio(content)) {
			try {
				// prepara o retorno do servido de acordo com cada servico chamado 
				obj_return = corecomm.prepareToReceive(content);
				
				// obtem erros do retorno do servico
				errorOrigin = corecomm.verificarErros(obj_return);
				// The whole error text stays the message unless a separator is found after
				// position 0. Example: "versao - Atualize" gives type "versao" and message
				// "Atualize". A text starting with " - " keeps no type and the full string.
				errorMessage = errorOrigin;
					
				// separa o tipo do erro da mensagem de erro
				if (errorOrigin!=null) {
					int sep = errorOrigin.indexOf(CoreCommJ.SEPARATOR_STRING);
					if (sep>0) {
						errorType = errorOrigin.substring(0, sep);
						errorMessage = errorOrigin.substring(sep + CoreCommJ.SEPARATOR_STRING.length(),
								errorOrigin.length());
					}
				}
			} catch (Exception e) {
				if (corecomm != null) {
					Crashlytics.log("SERVICE: " + CoreCommJ.URL
							+ corecomm.url_service);
				}
				Crashlytics.log("ERROR RESPONSE: " + content);
				Crashlytics.logException(e);
			}
		}

		// se nao possue erro de retorno de servico, mas foi enviado um erro de throwable, considera o erro de throwable como uma mensagem de erro.
		boolean internetErrorException = false;
		// The throwable's text is used only when the service itself reported no message. The flag
		// marks that the error came from the connection, not the service.
		if (error!=null && Util.ehVazio(errorMessage)) {
			errorMessage = error.getLocalizedMessage();
			internetErrorException = true;
		} 
		
		// se o erro for a string "null", entao o errorMessage deve ser nulo.
		if ("null".equalsIgnoreCase(errorMessage)) errorMessage = null;
		
		// Chama o metodo callback que recebe o retorno/resultado do servico
		try {
			if (corecomm.callback!=null) {
				// Any callback that is not an ICallback is cast to ICallback2. Other BaseCallback
				// types raise ClassCastException, which is handled by the catch below.
				if (corecomm.callback instanceof ICallback) {
					// Errors of type "versao" are never shown as a dialog here and reach the
					// callback untouched. Otherwise, once a dialog is shown, the message is nulled
					// so the callback knows it was already displayed.
					if (corecomm.canShowErrorMessage() && (errorType==null || !("versao".equalsIgnoreCase(errorType)))) {
						if (internetErrorException) {
							// A connection error shows the generic internetNOK text, followed by
							// the throwable's message when there is one.
							String erroComm = corecomm.ctx.getResources().getString(R.string.internetNOK);
							if (!Util.ehVazio(errorMessage)) erroComm += ("\n\n"+errorMessage);
							
							Util.showMessageAviso(corecomm.ctx, erroComm);
						} else if (!Util.ehVazio(errorMessage)) {
							Util.showMessageAviso(corecomm.ctx, errorMessage);
						}
						errorMessage = null;
					}
					((ICallback)corecomm.callback).callback(errorMessage, obj_return);
				} else {
					((ICallback2)corecomm.callback).callback(errorMessage, obj_return, internetErrorException);
				}
			}
		} catch (Exception e) {
			
			// Only ICallback2 gets a second call, with a null message. If that second call throws,
			// the exception leaves decodeResult uncaught.
			if (corecomm != null
					&& corecomm.callback != null
					&& ICallback2.class.isAssignableFrom(corecomm.callback
							.getClass())) {
				((ICallback2) corecomm.callback).callback(null,
						obj_return, internetErrorException);
				Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [1]------------");
				e.printStackTrace();
			} else {
				Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [2]------------");
				e.printStackTrace();
			}
			
			if (corecomm != null) {
				Crashlytics.log("SERVICE: " + CoreCommJ.URL
						+ corecomm.url_service);
			}
			Crashlytics.log("ERROR RESPONSE: " + content);
			Crashlytics.logException(e);
		}
	}

	/**
	 * Processa o retorrno e caso seja viavel, tenta reexecutar o servico.
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		processarFalha(error, content);
	}
	
	/**
	 * Verifica a excessao ocorrida na falha do servico e caso aconteca uma falha de conexao, tenta novamente executar o
	 * servico. Retenta o servico caso a retentativa for por erro de IO e a quantidade de tentativas nao tiver excedido.
	 * 
	 * @param error Throwable
	 * @param content String
	 */
	public void processarFalha(Throwable error, String content) {
		
		// Only connection-type failures are retried. GET requests retry by default; POST requests
		// retry only when forceRetry is set.
		if (isRetryException(error)) {
			// Reenvia a requisicao se parametrizado
			if (corecomm.getProtocol || forceRetry) { 
				if (retryCounter<retries) {
					try {
						Util.dlog("Serviço: "+corecomm.getClass().getName());
						// getCause() may be null. The surrounding try keeps a logging failure from
						// stopping the retry.
						Util.dlog("\n------ CONNECTION ERROR ("+(retryCounter+1)+"/"+retries+"), TRYING AGAIN ------- "+error.getCause().getClass().getName());
					} catch (Exception e) {
					
					}
		                		 
					// The counter is raised before resending so progress() shows the
					// poor-connection message on the retry.
					retryCounter++;
					// On a thread without a Looper, the thread is blocked for the pause. On a
					// Looper thread, the retry is posted with a delay instead. Both paths return
					// early, so running stays true and decodeResult is skipped.
					if (Looper.myLooper() == null) {
						// pausa/espera antes de tentar novamente, numa thread sem looper (polling)
						SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
						corecomm.callService();
						return;
					}
					// tentar novamente apos a pausa/espera, sem prender a thread da tela
					new Handler(Looper.myLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							// callService reuses this same handler, so retryCounter carries across
							// attempts. startComm would create a new handler and reset it.
							corecomm.callService();
						}
					}, RETRY_SLEEP_TIME_MILLIS);
					return;
				} else {
					try {
						Util.dlog("Serviço: "+corecomm.getClass().getName());
						Util.dlog("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------"+error.getCause().getClass().getName());
					} catch (Exception e) {
						
					}
				}
			}
			// Reached once retries are exhausted or not allowed. An ICallbackIncompletePost gets
			// onIncompletePost instead of callback, so progress and running must be cleared here.
			if (corecomm.callback!=null && corecomm.callback instanceof ICallbackIncompletePost) {
				try {
					Util.dlog("Serviço: "+corecomm.getClass().getName());
					Util.dlog("------ INCOMPLETE POST CONNECTION ERROR -------");
				} catch (Exception e) {
					
				}
				corecomm.hideProgress();
				corecomm.running = false;
				((ICallbackIncompletePost)corecomm.callback).onIncompletePost(error);
				return;
			}
		} 
				
		try {
			// new String(content) throws when content is null; the try keeps logging from aborting
			// failure handling.
			Util.dlog("CORECOMMJ ONFAILURE --- "+corecomm.getClass().getCanonicalName()+"\n"+new String(content)+"\n");
		} catch (Exception e) {
		
		}
		try {
			Util.dlog("CORECOMMJ ONFAILURE --- "+corecomm.getClass().getCanonicalName()+"\n"+error.getLocalizedMessage()+"\n");
		} catch (Exception e) {
		
		}
		decodeResult(content, error);
		
		corecomm.running = false;
	}

	/**
	 * Indica se a falha foi um erro de conexao/IO que permite nova tentativa
	 */
	private boolean isRetryException(Throwable error) {
		if (error == null) return false;
		// Only one level is unwrapped. When a cause exists, only the cause's type is tested and
		// the outer exception's type is ignored.
		if (error.getCause() != null) error = error.getCause();
		if (error == null) return false;
		
		if (error instanceof ConnectTimeoutException
                || error instanceof NoHttpResponseException
                || error instanceof UnknownHostException
                || error instanceof SocketException
                || error instanceof SocketTimeoutException) {
			return true;
	    } 
		
		return false;
	}
	
	/**
	 * Finaliza o processamento: oculta as barras de progresso e sinaliza que a aplicacao esta disponivel
	 */
	@Override
	public void onFinish() {
		try {
			Util.dlog("CORECOMM FINISH --- "+corecomm.getClass().getCanonicalName()+"\n");
		} catch (Exception e) {
		
		}
		// Progress is hidden and running is cleared here whatever the outcome.
		corecomm.hideProgress();
		corecomm.running = false;
	}

	/**
	 * Seta se o servico deve forcar a reexecucao em caso de erro de IO. 
	 * @param forceRetry
	 */
	public void setForceRetry(boolean forceRetry) {
		this.forceRetry = forceRetry;
	}
}
