/*
 * Stores a Set<String> in SharedPreferences as a JSON string written by Gson. Alongside it goes a
 * companion key "<chave>#type" that holds the concrete class name of the set. putStringSet writes
 * both keys, removeStringSet deletes both, and getStringSet reads the class name back so Gson can
 * rebuild a set of the same class. The put and remove methods only stage edits on the given
 * Editor; the caller must still commit or apply it.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Set;
import java.util.TreeSet;

public class SharedPreferencesSet
    {
    /**
     * Joins the key and the "type" suffix; for example, chave "ids" gives the companion key
     * "ids#type".
     */
    private static final String SEPARADOR = "#";

    public static SharedPreferences.Editor putStringSet( SharedPreferences.Editor editor, String chave, Set<String> values )
        {
        if (editor == null)
            {
            return null;
            }

        // An empty set deletes both keys instead of storing "[]". A later getStringSet therefore
        // returns the caller's default for that key.
        if ( values != null && values.size() == 0 )
            {
            return removeStringSet( editor, chave );
            }

        // A null set or a null/empty key leaves the editor untouched. It is still returned so
        // calls can be chained.
        if ( values == null ||
             chave == null ||
             "".equals( chave ) )
            {
            return editor;
            }

        Gson gson = new Gson();
        String json = gson.toJson( values );

        // For example, chave "ids" with a HashSet of "a" and "b" stores "ids#type" =
        // "java.util.HashSet" and "ids" = ["a","b"].
        editor.putString( chave + SEPARADOR + "type", values.getClass().getName() );
        editor.putString( chave, json );

        return editor;
        }


    public static SharedPreferences.Editor removeStringSet( SharedPreferences.Editor editor, String chave )
        {
        if (editor == null)
            {
            return null;
            }

        if ( chave == null ||
             "".equals( chave ) )
            {
            return editor;
            }

        // Removes the value and its type key together, so no stale class name is left behind for a
        // later read.
        return editor.remove( chave )
                .remove( chave + SEPARADOR + "type" );
        }


    public static Set<String> getStringSet( SharedPreferences preferences, String chave, Set<String> defaultReturn )
        {
        if (preferences == null)
            {
            return null;
            }

        if ( chave == null ||
             "".equals( chave ) )
            {
            return defaultReturn;
            }

        String domainClass = preferences.getString( chave + SEPARADOR + "type", null );
        // If no type key was stored, the set is rebuilt as a TreeSet.
        domainClass = domainClass == null ? TreeSet.class.getCanonicalName() : domainClass;

        Class domain;
        try
            {
            domain = Class.forName( domainClass );
            }
        catch (ClassNotFoundException e)
            {
            // A stored class name that cannot be loaded yields the default rather than an
            // exception.
            return defaultReturn;
            }

        String json = preferences.getString( chave, null );
        if (json == null)
            {
            return defaultReturn;
            }

        Gson gson = new Gson();
        // Gson builds an instance of the recorded class from the JSON; the cast to Set<String> is
        // unchecked.
        return (Set<String>) gson.fromJson( json, domain );
        }
    }
