/*
 * Sends one chat message. enviar stores the given ListaMensagensObj in objeto, and prepareToSend
 * copies its taxi id, conversation id and text into the parameter map. prepareToReceive parses the
 * JSON reply with Gson into the same class and the same field. The outgoing message is therefore
 * replaced by the reply, so each send needs a fresh enviar call.
 */
package br.com.belrenex.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para enviar e tratar todos os dados relacionados ao envio de uma mensagem
 *
 */
public class EnviaMensagemService extends CoreCommJ
{
    private static final String URL = "mensagem/enviaMensagem";

    private static final String TAXI_ID = "taxista_id";
    private static final String CONVERSA_ID = "conversa_id";
    private static final String TEXTO = "texto";

    /**
     * This field is null until enviar assigns it, so prepareToSend depends on enviar running
     * first; after a reply it holds the parsed response instead of the outgoing message.
     */
    private ListaMensagensObj objeto;

    public EnviaMensagemService(Context context, ICallback callback)
    {
        super(context, callback, URL, false);
        // Unlike the other messaging services in this package, no progress indicator is requested
        // while a message is sent.
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(resposta, ListaMensagensObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> params = new HashMap<>();
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        addParam(params, CONVERSA_ID, objeto.getConversa_id());
        addParam(params, TEXTO, objeto.getTexto());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto)
    {
        // Passing any DefaultObj that is not a ListaMensagensObj throws ClassCastException here,
        // before super.enviar is called.
        this.objeto = (ListaMensagensObj) objeto;
        return super.enviar();
    }
}
