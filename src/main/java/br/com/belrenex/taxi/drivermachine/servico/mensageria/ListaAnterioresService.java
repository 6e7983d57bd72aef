/*
 * Requests earlier messages of a conversation. enviar keeps the given ListaAnterioresObj in
 * objeto. prepareToSend turns its taxi id, conversation id and primeira value into request
 * parameters, and prepareToReceive parses the JSON reply with Gson into the same field. Because
 * the reply overwrites the request, a repeated send must go through enviar again with a new or
 * updated object.
 */
package br.com.belrenex.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaAnterioresObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para tratar o recebimento e tratamento de todos os dados para buscar as mensagens de
 * cada conversa, referente às mensagens anteriores
 *
 */
public class ListaAnterioresService extends CoreCommJ
{
    private static final String URL = "mensagem/listaAnteriores";

    private static final String TAXI_ID = "taxista_id";
    private static final String CONVERSA_ID = "conversa_id";
    private static final String PRIMEIRA = "primeira";

    /**
     * The request and the parsed reply share this one field: enviar sets it, prepareToSend reads
     * it, and prepareToReceive overwrites it; it is null before the first enviar.
     */
    private ListaAnterioresObj objeto;

    public ListaAnterioresService(Context context, ICallback callback)
    {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resposta)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(resposta, ListaAnterioresObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> params = new HashMap<>();
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        addParam(params, CONVERSA_ID, objeto.getConversa_id());
        // The primeira value is sent exactly as the caller set it on the object; this class
        // neither checks nor computes it.
        addParam(params, PRIMEIRA, objeto.getPrimeira());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto)
    {
        // The cast throws ClassCastException when given any other DefaultObj subclass, so callers
        // must build a ListaAnterioresObj.
        this.objeto = (ListaAnterioresObj) objeto;
        return super.enviar();
    }
}
