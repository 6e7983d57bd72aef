package br.com.belrenex.taxi.drivermachine.servico.core;

import android.content.Context;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.Serializable;

/**
 * Superclasse abstrata para todas as classes que disparam servicos que retornam dados de imagem. 
 * Retorna binario/imagem
 */
public abstract class ImageCoreCommJ extends CoreCommJ {

	/**
	 * Construtor principal
	 * @param context Contexto da aplicacao
	 * @param callback Callback essencial para pegar o retorno dos servicos rodados
	 * @param url_service URL do servico do webservice
	 */
	public ImageCoreCommJ(Context context, ICallback callback, String url_service) {
		// Image services always use GET.
		super(context, callback, url_service, true);
	}
	
	/**
	 * Retornar se houve tentativas de enviar mensagem ao servidor de aplicacoes
	 * @return Sempre zero, nao ha retentativas
	 */
	protected int getRetryCounter() {
		// The binary handler is not a BaseAsyncHttpResponseHandler, so the base cast would fail.
		// No retries ever happen here.
		return 0;
	}

	/**
	 * Retorna o corecommj para o callback passado como parametro no servico. Se nao houver erros, o objeto eh retornado sem
	 * erros, caso contrario, um objeto com os erros eh retornado.
	 */
	@Override
	protected void startComm() {
		// ativa o run
		running = true;
		
		// This handler has no retry logic; any failure goes straight to the callback.
		responseHandler = new BinaryHttpResponseHandler() {
			// ao inicio iniciar o progresso
			@Override
			public void onStart() {
				ImageCoreCommJ.this.progress();
			}
		    
			// ao sucesso apresente o resultado
		    @Override
				public void onSuccess(int statusCode, byte[] content) {	
					decodeResult(content, null);
					running = false;
		    }

			/**
			 * decodifica a foto/imagem geral retornada.
			 * @param content
			 * @param error
			 */
			private void decodeResult(byte[] content, Throwable error) {
				hideProgress();
				
				// content may be null on failure, so prepareToReceive must accept null.
				Serializable obj_return = ImageCoreCommJ.this.prepareToReceive(content);

				String error_message = null;

				if (error!=null) {
					error_message = error.getLocalizedMessage();
				} 
				
				if ("null".equalsIgnoreCase(error_message)) error_message = null;
				
				try {
					// The constructor only accepts an ICallback, so this cast holds. Exceptions
					// thrown by the callback are swallowed.
					if (callback!=null) {
						((ICallback) ImageCoreCommJ.this.callback).callback(error_message,obj_return);
					}
				} catch (Exception e) {
				}
			}

			// no fracasso carregar o objeto relacionado a binario
			@Override
		    public void onFailure(Throwable error, byte[] content) {
				decodeResult(content, error);
				running = false;
		    }
			
			// no final ocultar o progresso
			@Override
			public void onFinish() {
				hideProgress();
				running = false;
			}
		};
		
		// seta os parametros de entrada
    	parametrosEntrada = prepareToSend();
		// Calls doGet directly, bypassing callService.
		doGet();
	}

	// preparo do recebimento da resposta binaria, retornando o objeto
	protected abstract Serializable prepareToReceive(Object obj);
	
	// Resposta em texto nao eh utilizada para imagens; retorna nulo
	protected Serializable prepareToReceive(String result) {
		return null;
	}
	
}
