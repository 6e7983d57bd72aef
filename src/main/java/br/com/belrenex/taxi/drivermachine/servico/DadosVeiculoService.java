/*
 * Searches vehicle data at veiculo/pesquisa without a progress indicator. prepareToSend always
 * sends user_id and adds placa and taxista_id only when Util.ehVazio reports them non-empty. A
 * search can therefore be by plate, by driver, or both. prepareToReceive parses the reply with
 * Gson into the stored field and returns it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DadosVeiculoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pesquisa os dados do veiculo; placa e taxista_id so sao enviados quando informados.
 */
public class DadosVeiculoService extends CoreCommJ
{
    private static final String PLACA = "placa";
    private static final String URL = "veiculo/pesquisa";

    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";

    private DadosVeiculoObj objeto;

    public DadosVeiculoService(Context context, ICallback callback)
    {
        super(context, callback, URL, true);
        setShowProgress(false);
    }
    
    @Override
    protected String getProgressMessage()
    {
        // Supplies the vehicle-data string from resources as the progress text.
        return ctx.getResources().getString(R.string.dadosVeiculo);
    }

    @Override
    protected Serializable prepareToReceive(String result)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(result, DadosVeiculoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend()
    {

        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());

        // Example: with placa set and taxista_id empty, the map holds only user_id and placa.
        if (!Util.ehVazio(objeto.getPlaca()))
            addParam(params, PLACA, objeto.getPlaca());

        if (!Util.ehVazio(objeto.getTaxista_id()))
            addParam(params, TAXISTA_ID, objeto.getTaxista_id());

        return params;
    }

    /**
     * Efetua o envio para o web service
     * 
     * @param objBase
     * @return
     */
    @Override
    public boolean enviar(DefaultObj objBase)
    {
        // The object must be a DadosVeiculoObj, and prepareToSend reads it after this assignment.
        objeto = (DadosVeiculoObj) objBase;
        return super.enviar();
    }
}
