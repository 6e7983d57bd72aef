/*
 * Caches UF entries and their CidadeJson arrays, fetched from the server, in static maps, and
 * resolves addresses, numbers and names against those caches. setListaUFs fills the UF map keyed
 * by sigla and loads the ufs_cep ranges from resources. Most lookups return null or an empty value
 * until that load has completed. setCidadesFromUF fetches one UF's cidades once and caches them,
 * and getCidadeIDFromTextos triggers that fetch and waits for it. buscarCoordenadasFromEndereco
 * joins the address parts and hands the lookup to LocationGooglePlayRetriever.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.belrenex.taxi.drivermachine.obj.json.CidadeObj;
import br.com.belrenex.taxi.drivermachine.obj.json.UFObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.belrenex.taxi.drivermachine.servico.CidadeService;
import br.com.belrenex.taxi.drivermachine.servico.UFService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EnderecoUtil
{

    /**
     * UFJson entries keyed by sigla; filled only by the callback in setListaUFs.
     */
    private static HashMap<String, UFObj.UFJson> listaUFs = new HashMap<String, UFObj.UFJson>();
    /**
     * CidadeJson arrays keyed by the same sigla; a key is added only after a successful fetch for
     * that UF.
     */
    private static HashMap<String, CidadeObj.CidadeJson[]> listaCidadesPorUF = new HashMap<String, CidadeObj.CidadeJson[]>();
    /**
     * Range entries read from the ufs_cep resource; empty until setListaUFs runs, so getUFByCEP
     * returns "" before then.
     */
    private static String[] ufs_ceps = {};

    public static void setListaUFs(Context ctx)
    {
        // The fetch runs only while the map is empty. Repeat calls after a successful load do
        // nothing, but calls made before the response arrives send another request.
        if (listaUFs.size() > 0) return;
        if (ctx == null) return;

        ufs_ceps = ctx.getResources().getStringArray(R.array.ufs_cep);

        UFService service = new UFService(ctx, new ICallback()
        {
            @Override
            public void callback(String error, Serializable response)
            {
                if (response != null)
                {
                    UFObj obj = (UFObj) response;
                    if (obj.isSuccess())
                    {
                        // Cleared and refilled in one pass; a null or unsuccessful response leaves
                        // the map as it was.
                        listaUFs.clear();

                        for (UFObj.UFJson uf : obj.getResponse())
                        {
                            listaUFs.put(uf.getSigla(), uf);
                        }
                    }
                }
            }
        });

        UFObj request = new UFObj();
        service.setShowProgress(false);
        service.enviar(request);
    }

    public static CidadeObj.CidadeJson[] getCidadesFromUF(String uf)
    {
        return listaCidadesPorUF.get(uf);
    }

    public static CidadeService setCidadesFromUF(Context ctx, final String uf, final ICallback callback)
    {
        // Returns null without sending a request when the context is null, the sigla is empty, or
        // the UF is unloaded or unknown.
        if (ctx == null || Util.ehVazio(uf) || listaUFs.size() == 0) return null;
        if (!listaUFs.containsKey(uf)) return null;

        if (listaCidadesPorUF.containsKey(uf))
        {
            // Already cached: the callback is invoked synchronously and no service is returned.
            if (callback != null) callback.callback(null, null);
            return null;
        }

        CidadeService service = new CidadeService(ctx, new ICallback()
        {
            @Override
            public void callback(String error, Serializable response)
            {
                // The callback runs for any non-null response, successful or not, so callers check
                // getCidadesFromUF afterwards. A null response never notifies.
                if (response != null)
                {
                    CidadeObj obj = (CidadeObj) response;
                    if (obj.isSuccess())
                        listaCidadesPorUF.put(uf, obj.getResponse());

                    if (callback != null)
                        callback.callback(null, null);
                }
            }
        });
        service.setShowProgress(false);
        CidadeObj request = new CidadeObj();
        request.setUf_id(listaUFs.get(uf).getId());
        service.enviar(request);

        // Returned so the caller can hold on to the in-flight request.
        return service;
    }

    public static String getCidadeIDFromTextos(Context ctx, String cidade, String uf)
    {
        if (listaUFs.size() == 0) return null;
        if (Util.ehVazio(cidade) || Util.ehVazio(uf)) return null;

        boolean wait = false;

        if (!listaCidadesPorUF.containsKey(uf))
        {
            setCidadesFromUF(ctx, uf, null);
            // Poll up to 20 times, one second apart, for the cities to arrive
            wait = true;
            int tentativas = 20;
            // Blocks the calling thread, relying on the CidadeService callback to fill the map
            // meanwhile; a failed fetch never adds the key, so it waits through all tries.
            while (wait && tentativas > 0)
            {
                wait = (listaCidadesPorUF.get(uf) == null);
                if (wait)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (Exception e)
                    {
                        // An exception from sleep, such as an interrupt, sets the counter to 0,
                        // and the decrement below makes it -1, so the loop stops.
                        tentativas = 0;
                    }
                }
                tentativas--;
            }
            // Still waiting after the last try means null; a later call starts another fetch.
            if (wait)
            {
                return null;
            }
        }

        CidadeObj.CidadeJson[] cidades = listaCidadesPorUF.get(uf);
        if (cidades == null || cidades.length == 0) return null;

        // Names are matched case-insensitively by upper-casing both sides in the default locale,
        // and the first match's id is returned.
        cidade = cidade.toUpperCase();
        for (CidadeObj.CidadeJson mun : cidades)
        {
            if (cidade.equals(mun.getNome_cidade().toUpperCase()))
            {
                return mun.getId();
            }
        }
        return null;
    }

    public static String getIdFromUF(String uf)
    {
        if (listaUFs.size() == 0 || !listaUFs.containsKey(uf)) return null;
        return listaUFs.get(uf).getId();
    }

    public static String[] getStringArrayUFs()
    {
        // Each entry reads "sigla - nome" and the entries are sorted as strings, so the order
        // follows the sigla.
        if (listaUFs.size() == 0) return new String[0];

        String[] retorno = new String[listaUFs.size()];
        int i = 0;

        for (Map.Entry<String, UFObj.UFJson> uf : listaUFs.entrySet())
        {
            retorno[i] = uf.getKey() + " - " + uf.getValue().getNome();
            i++;
        }

        Arrays.sort(retorno);
        return retorno;
    }

    public static void buscarCoordenadasFromEndereco(Context ctx, String endereco, String cidade, String uf, String cep, final ICallback callback)
    {
        // Non-empty parts are joined with ", "; for example, "Rua A", "Centro", "" and "123" give
        // "Rua A, Centro, 123".
        endereco = endereco + (Util.ehVazio(cidade) ? "" : ", " + cidade) + (Util.ehVazio(uf) ? "" : ", " + uf) + (Util.ehVazio(cep) ? "" : ", " + cep);

        LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, endereco,
                new ICallbackAddress()
                {

                    @Override
                    public void callback(EnderecoObj endereco)
                    {
                        GPSDataObj data = null;
                        // GPSDataObj takes longitude first, and data stays null when no address is
                        // found. The callback is invoked in every case, so it must not be null.
                        if (endereco != null)
                            data = new GPSDataObj(endereco.getLng(), endereco.getLat());
                        callback.callback(null, data);
                    }
                });
    }

    public static String getUFByCEP(String valor)
    {
        // Only alphanumeric characters are kept before parsing. A letter, an empty string or a
        // malformed range entry makes the catch return "".
        valor = Util.apenasAlfanumericos(valor);
        try
        {
            int cep = Integer.parseInt(valor);
            // Each entry is "lowestCep/highestCep/UF"
            for (String faixa : ufs_ceps)
            {
                String[] uf_cep = faixa.split("/");
                int cep_menor = Integer.parseInt(uf_cep[0]);
                int cep_maior = Integer.parseInt(uf_cep[1]);
                if (cep >= cep_menor && cep <= cep_maior)
                    return uf_cep[2];
            }
        } catch (Exception e)
        {

        }
        return "";
    }

    /**
     * The text is compared against each UF's nome, not its sigla, with both sides upper-cased in
     * Util.getBrasilLocale. The matching sigla key is returned, or "" when none matches.
     */
    public static String getUFFromAdministrativeArea(String sigla)
    {
        if (Util.ehVazio(sigla)) return "";
        sigla = sigla.toUpperCase(Util.getBrasilLocale());
        for (String key : listaUFs.keySet())
        {
            UFObj.UFJson jsonUF = listaUFs.get(key);
            if (sigla.equals(jsonUF.getNome().toUpperCase(Util.getBrasilLocale())))
                return key;
        }
        return "";
    }
}
