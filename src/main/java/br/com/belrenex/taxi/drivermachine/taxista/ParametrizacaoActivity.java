/*
 * Settings screen built from the pref_general preference XML. It fills the map-route list with the
 * navigation apps found installed, plus a none option, and keeps the list's summary in step with
 * the stored choice. It also listens to shared-preference changes. Turning on the floating alert
 * or the floating widget without overlay permission sets requestingOverlayPermission and sends the
 * user to grant it. When the user comes back, onResume checks that flag after a short delay and
 * unchecks the overlay options if permission is still missing. The listener is registered in
 * onPostCreate and removed in onDestroy.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import br.com.belrenex.taxi.drivermachine.ControllerActivity;
import br.com.belrenex.taxi.drivermachine.FloatingWidgetService;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.util.LinkedList;

public class ParametrizacaoActivity extends PreferenceActivity
    implements            SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Created in onPostCreate, which the activity lifecycle runs before onResume, so the delayed
     * check posted in onResume always finds it set.
     */
    private Handler handler = null;
    /**
     * Set when an overlay permission screen is opened from onSharedPreferenceChanged; read and
     * cleared by the delayed check in onResume once the user returns.
     */
    private boolean requestingOverlayPermission = false;
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        handler = new Handler();
        final ListPreference mapsListPref = (ListPreference) findPreference("pref_default_map_route");
        setListPreferenceData(mapsListPref);
        mapsListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Entry values are the strings 0, 1 and 2; any other number returns false, so the
                // new value is not stored and the summary stays as it was.
                switch(Integer.parseInt(((CharSequence) newValue).toString())){
                    case 0:
                        mapsListPref.setSummary("Nenhum");
                        break;
                    case 1:
                        mapsListPref.setSummary("Waze");
                        break;
                    case 2:
                        mapsListPref.setSummary("Google maps");
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Pairs with the unregister in onDestroy; without this registration the overlay permission
        // handling in onSharedPreferenceChanged never runs.
        prefs.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        final CheckBoxPreference mFloatingAlertCheckBoxPref = (CheckBoxPreference) findPreference("pref_floating_alert");

        PreferenceCategory viewCategory = (PreferenceCategory) findPreference("categoryKey");

        final ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(this);

        // Removes the floating alert option when the setup does not show the panic button; the
        // null checks allow for it having been removed on an earlier resume.
        if(!conf.getExibe_botao_panico() && viewCategory != null && mFloatingAlertCheckBoxPref != null){
            viewCategory.removePreference(mFloatingAlertCheckBoxPref);
        }

        // Runs half a second after resuming, and acts only if this resume follows a permission
        // request made from this screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(requestingOverlayPermission){
                    if(!ManagerUtil.hasSystemOverlayPermission(ParametrizacaoActivity.this)){
                        Util.showMessageAviso(ParametrizacaoActivity.this, "Configuração não habilitada devido a falta de permissão para a sobreposição");
                        // The alert checkbox is unchecked only when it is still on screen, while
                        // the floating widget checkbox is always unchecked. Each setChecked(false)
                        // writes false to the preferences and re-enters onSharedPreferenceChanged,
                        // which for the alert stops a running widget.
                        if(conf.getExibe_botao_panico() && mFloatingAlertCheckBoxPref != null){
                            mFloatingAlertCheckBoxPref.setChecked(false);
                        }
                        ((CheckBoxPreference) findPreference("pref_floating_widget")).setChecked(false);
                    }
                    // Cleared whether or not permission was granted, so each request is checked
                    // once.
                    requestingOverlayPermission = false;
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Builds the choices in the order Google Maps (2), Waze (1), then Nenhum (0), skipping apps
     * that are not installed, so Nenhum is always last. Example: only Waze installed gives total
     * 1, arrays of length 2, entries Waze and Nenhum.
     */
    protected void setListPreferenceData(final ListPreference mapsListPref){
        LinkedList<CharSequence> entriesList = new LinkedList<CharSequence>();
        LinkedList<CharSequence> entryValuesList = new LinkedList<CharSequence>();
        int total = 0;
        //Verificação de mapas instalados para definir a quantidade de opções
        boolean isMapsInstalled = Util.isMapsInstalled(this);
        boolean isWazeInstalled = Util.isWazeInstalled(this);
        total = (isMapsInstalled) ? total + 1 : total;
        total = (isWazeInstalled) ? total + 1 : total;

        if(Util.isMapsInstalled(this)){
            entryValuesList.add("2");
            entriesList.add("Google Maps");
        }

        if(Util.isWazeInstalled(this)){
            entryValuesList.add("1");
            entriesList.add("Waze");
        }

        entryValuesList.add("0");
        entriesList.add("Nenhum");


        CharSequence[] entries = new CharSequence[total+1];
        CharSequence[] entryValues = new CharSequence[total+1];

        entries = entriesList.toArray(entries);
        entryValues = entryValuesList.toArray(entryValues);

        mapsListPref.setEntries(entries);
        mapsListPref.setEntryValues(entryValues);

        boolean gera_novo_padrao = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With nothing stored, the default is the first entry, for example 2 when Google Maps is
        // installed, which then gets Google Maps as its summary.
        String site_default = prefs.getString("pref_default_map_route", entryValuesList.getFirst().toString());
        if("2".equals(site_default)){
            if(Util.isMapsInstalled(this)){
                mapsListPref.setDefaultValue("2");
                mapsListPref.setSummary("Google Maps");
            }else{
                // A stored app that is no longer installed is reset to Nenhum below.
                gera_novo_padrao = true;
            }
        }else if("1".equals(site_default)) {
            if (Util.isWazeInstalled(this)) {
                mapsListPref.setDefaultValue("1");
                mapsListPref.setSummary("Waze");
            } else {
                gera_novo_padrao = true;
            }
        }else{
            mapsListPref.setDefaultValue(entryValuesList.getFirst());
            mapsListPref.setSummary("Nenhum");
        }

        // Writes 0 back so the stored value matches an entry that still exists; getLast is always
        // 0 because Nenhum is added last.
        if(gera_novo_padrao){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_default_map_route", "0");
            mapsListPref.setDefaultValue(entryValuesList.getLast());
            mapsListPref.setSummary("Nenhum");
            editor.commit();
        }
    }

    /**
     * Called for every changed key, including the writes made by setChecked in onResume; a missing
     * value reads as true.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if("pref_floating_alert".equals(key)) {
            boolean isChecked = sharedPreferences.getBoolean(key, true);
            // Turning the alert on without permission starts the request flow; the result is
            // checked by the delayed runnable in onResume.
            if (isChecked && !ManagerUtil.hasSystemOverlayPermission(this)) {
                this.requestingOverlayPermission = true;
                ManagerUtil.checkSystemOverlayPermission(ParametrizacaoActivity.this, "Na tela a seguir, habilite a opção \"Permitir sobreposição a outros apps\" para habilitar o botão de pânico");

            }else if(!isChecked){
                // Turning the alert off stops the alert widget if one is running under the fixed
                // id.
                FloatingWidgetService.FloatingWidget fw = FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID);
                if(fw != null) {
                    fw.doStop();
                }
            }
        }else if("pref_floating_widget".equals(key)){
            boolean isChecked = sharedPreferences.getBoolean(key, true);
            // Same request flow for the floating widget; turning it off needs no action here.
            if (isChecked && !ManagerUtil.hasSystemOverlayPermission(this)) {
                this.requestingOverlayPermission = true;
                ManagerUtil.checkSystemOverlayPermission(ParametrizacaoActivity.this, "Na tela a seguir, habilite a opção \"Permitir sobreposição a outros apps\" para habilitar o ícone flutuante fora do aplicativo");
            }
        }

    }
}
