/*
 * Holds the language list loaded into an IdiomaObj and answers lookups by position and by id. The
 * data sits in a static field, so setData on any instance, including one built with the public
 * constructor, changes what the singleton returns.
 */
package br.com.belrenex.taxi.drivermachine.util;

import br.com.belrenex.taxi.drivermachine.obj.json.IdiomaObj;

public class IdiomaUtil
{
    private static IdiomaUtil instance;
    private static IdiomaObj idiomaObj;

    public IdiomaUtil()
    {
        super();
    }


    public void setData(IdiomaObj obj)
    {
        idiomaObj = obj;
    }

    public IdiomaObj getData()
    {
        return idiomaObj;
    }

    public static synchronized IdiomaUtil getInstance()
    {
        if (instance == null)
        {
            instance = new IdiomaUtil();
        }

        return instance;
    }

    /**
     * An out-of-range index or missing data gives "" instead of an exception.
     */
    public String getIdFromIndex(int index)
    {
        if (idiomaObj == null || idiomaObj.getResponse() == null)
        {
            return "";
        }

        try
        {
            return idiomaObj.getResponse()[index].getId();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Names come in response order, so position i here matches getIdFromIndex(i).
     */
    public String[] getTextoIdiomas()
    {
        if (idiomaObj == null || idiomaObj.getResponse() == null)
        {
            return new String[0];
        }
        String[] response = new String[idiomaObj.getResponse().length];
        int i = 0;
        for (IdiomaObj.IdiomaJson object : idiomaObj.getResponse())
        {
            response[i]  = object.getNome();
            i++;
        }

        return response;
    }

    /**
     * Returns a new empty IdiomaJson instead of null when the id is empty, nothing is loaded, or
     * no item matches.
     */
    public IdiomaObj.IdiomaJson getIdiomaById(String id)
    {
        if (Util.ehVazio(id) || idiomaObj == null || idiomaObj.getResponse() == null)
        {
            return (new IdiomaObj()).new IdiomaJson();
        }

        for (IdiomaObj.IdiomaJson item : idiomaObj.getResponse())
        {
            if (id.equals(item.getId()))
            {
                return item;
            }
        }

        return (new IdiomaObj()).new IdiomaJson();
    }

}
