/*
 * Fetches the conversation linked to a ride request. enviar stores the given
 * ConversaSolicitacaoObj in the objeto field. prepareToSend then reads the taxi and request ids
 * from that field into the parameter map, and prepareToReceive parses the JSON reply with Gson
 * back into the same field. Because one field holds first the request and then the reply, enviar
 * must run again before each new send.
 */
package br.com.belrenex.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para envio e tratamento de todos os dados relacionados a buscar uma mensagem por meio de
 * uma solicitação de corrida
 *
 */
public class ConversaSolicitacaoService extends CoreCommJ
{
    private static final String URL = "mensagem/conversaSolicitacao";

    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";

    /**
     * This field is null until enviar runs, so a prepareToSend call before that would throw a
     * NullPointerException; after a reply it holds the parsed response, not the request.
     */
    private ConversaSolicitacaoObj objeto;

    public ConversaSolicitacaoService(Context context, ICallback callback)
    {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resposta)
    {
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw here, and a successful parse replaces the request object
        // stored by enviar.
        objeto = gson.fromJson(resposta, ConversaSolicitacaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> params = new HashMap<>();
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto)
    {
        // A DefaultObj of any other subclass fails this cast with a ClassCastException before
        // super.enviar is reached.
        this.objeto = (ConversaSolicitacaoObj) objeto;
        return super.enviar();
    }
}
