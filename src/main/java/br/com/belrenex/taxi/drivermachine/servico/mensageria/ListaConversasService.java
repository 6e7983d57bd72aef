/*
 * Lists the conversations of the current driver. enviar stores the given ListaConversasObj, and
 * prepareToSend sends only its taxi id. prepareToReceive parses the JSON reply with Gson into the
 * same class and stores it in the same field. The single objeto field therefore holds the request
 * before sending and the reply afterwards.
 */
package br.com.belrenex.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para enviar e tratar o retorno de dados referente a listagem de todas as conversas que
 * o motorista atual está participando
 *
 */
public class ListaConversasService extends CoreCommJ
{
    private static final String URL = "mensagem/listaConversas";

    private static final String TAXI_ID = "taxista_id";

    /**
     * This field is null until enviar assigns it; prepareToSend dereferences it, so enviar must
     * come first.
     */
    private ListaConversasObj objeto;

    public ListaConversasService(Context context, ICallback callback)
    {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resposta)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(resposta, ListaConversasObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {
        Map<String, Object> params = new HashMap<>();
        // The driver's id is the only parameter; the conversation list is selected by it alone.
        addParam(params, TAXI_ID, objeto.getTaxista_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto)
    {
        // Any other DefaultObj subclass makes this cast throw ClassCastException before the
        // request starts.
        this.objeto = (ListaConversasObj) objeto;
        return super.enviar();
    }
}
