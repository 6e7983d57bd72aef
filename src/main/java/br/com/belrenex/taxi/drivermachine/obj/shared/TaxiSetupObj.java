/*
 * Holds the session state for the driver and vehicle in one singleton. carregar fills it once from
 * the private SharedPreferences file "SHARED_PREFS", using keys of the form
 * "TaxiSetupObj_<field>", and salvar writes it back. Setters change only the in-memory copy, and
 * many of them also tag the value in Crashlytics. Changes survive a restart only after salvar
 * runs. taxistaLoginID, taxistasAtivos, both filter arrays, areaBloqueio and autoAceitarSolId are
 * never written by salvar, so they exist only in memory. doLogout unsubscribes from the Firebase
 * push topic, clears the logged-in flag and saves.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.ConfiguracaoObj.AreaTaxista;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class TaxiSetupObj
    {
    /**
     * Prefix for every preference key; for example, the field placa is stored under
     * "TaxiSetupObj_placa".
     */
    private static final String NOME_ARQUIVO = "TaxiSetupObj";

    /**
     * Name of the SharedPreferences file shared by salvar and carregar.
     */
    private static final String PREFERENCES_NAME = "SHARED_PREFS";

    // ****** ****** ******

    private                         boolean                             logado;
    private                         boolean                             salvarSenha;
    /**
     * Set by carregar, and only there; every caller shares this one object.
     */
    private static                  TaxiSetupObj                        instance;
    private                         String                              placa;
    private                         String                              login;
    private                         String                              senha;
    private                         String                              modelo;
    private                         String                              ano_modelo;
    private                         String                              taxistaID;
    private                         String                              bandeira_id;
    private                         String                              vtr_bandeira;
    private                         String                              taxistaLoginID;
    private                         String                              taxistasAtivos;
    /**
     * Loaded with 5 when no value has been saved yet.
     */
    private                         Integer                             numeroPassageiros;

    private                         Boolean                             veiculoConfirmado;
    private                         StatusTaxiEnum                      statusTaxi;
    private                         StatusTaxistaEnum                   statusTaxista;
    private                         Boolean                             portaMalasGrande;
    private                         Boolean                             cadeirante;
    /**
     * Held in memory only; setting either filter array logs its length, or "null", to Crashlytics.
     */
    private                         FiltroTaxistaObj[]                  filtros_pagamento;
    private                         FiltroTaxistaObj[]                  filtros_solicitacao;
    /**
     * A non-null value means the driver is inside a blocked area; see getTaxistaNaAreaBloqueio.
     */
    private                         AreaTaxista                         areaBloqueio;
    /**
     * Nullable. It is persisted as a decimal string and the key is removed when null, so null
     * survives a save/load round trip.
     */
    private                         Integer                             desconto_maximo;


    private                         String                              mensagem_nao_lida_id;
    private                         String                              conversa_nao_lida_id;
    /**
     * The sequence numbers are kept as strings and parsed as integers only in hasMensagemNaoLida.
     */
    private                         String                              ultimo_sequencial;
    private                         String                              ultimo_sequencial_lido;
    /**
     * Held in memory only; neither salvar nor carregar touches it.
     */
    private String autoAceitarSolId = null;

    // ****** ****** ******

    private TaxiSetupObj()
        {
        }

    // ****** ****** ******

    public synchronized void salvar( Context context )
        {
        // Synchronized on the instance, so two concurrent saves cannot interleave their edits.
        SharedPreferences.Editor editor = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE ).edit();

        editor.putString( NOME_ARQUIVO + "_" + "placa", placa );
        editor.putBoolean( NOME_ARQUIVO + "_" + "veiculoConfirmado", veiculoConfirmado );

        editor.putInt( NOME_ARQUIVO + "_" + "numeroPassageiros", numeroPassageiros );

        // Null accessibility and trunk flags are stored as false, so after a reload they come back
        // false, not null.
        editor.putBoolean( NOME_ARQUIVO + "_" + "cadeirante", cadeirante == null ? false : cadeirante );
        editor.putBoolean( NOME_ARQUIVO + "_" + "portaMalasGrande", portaMalasGrande == null ? false : portaMalasGrande );

        editor.putBoolean( NOME_ARQUIVO + "_" + "logado", logado );
        editor.putString( NOME_ARQUIVO + "_" + "modelo", modelo );
        editor.putString( NOME_ARQUIVO + "_" + "ano_modelo", ano_modelo );
        editor.putString( NOME_ARQUIVO + "_" + "vtr_bandeira", vtr_bandeira );

        editor.putString( NOME_ARQUIVO + "_" + "login", login );
        editor.putString( NOME_ARQUIVO + "_" + "taxistaID", taxistaID );

        editor.putBoolean( NOME_ARQUIVO + "_" + "salvarSenha", salvarSenha );

        editor.putString( NOME_ARQUIVO + "_" + "bandeira_id", bandeira_id );

        editor.putString( NOME_ARQUIVO + "_" + "mensagem_nao_lida_id", mensagem_nao_lida_id );
        editor.putString( NOME_ARQUIVO + "_" + "conversa_nao_lida_id", conversa_nao_lida_id );

        editor.putString( NOME_ARQUIVO + "_" + "ultimo_sequencial_lido", ultimo_sequencial_lido );
        editor.putString( NOME_ARQUIVO + "_" + "ultimo_sequencial", ultimo_sequencial );

        // For example, 12 is written as "12". When the value is null the key is removed, so
        // carregar reads "" and restores null.
        if (desconto_maximo != null)
            {
            editor.putString( NOME_ARQUIVO + "_" + "desconto_maximo", "" + desconto_maximo );
            }
        else
            {
            editor.remove( NOME_ARQUIVO + "_" + "desconto_maximo" );
            }

        // The password is written only while salvarSenha is true. Otherwise any stored copy is
        // removed, and the next load yields "".
        if (salvarSenha)
            {
            editor.putString( NOME_ARQUIVO + "_" + "senha", senha );
            }
        else
            {
            editor.remove( NOME_ARQUIVO + "_" + "senha" );
            }

        // A null status is replaced by LIVRE in the field itself, not only in the stored value, so
        // the object also reads LIVRE after saving; statusTaxista is treated the same way, with
        // INATIVO.
        if (statusTaxi == null) { statusTaxi = StatusTaxiEnum.LIVRE; }
        editor.putString( NOME_ARQUIVO + "_" + "statusTaxi", statusTaxi.getData() );

        if (statusTaxista == null) { statusTaxista = StatusTaxistaEnum.INATIVO; }
        editor.putString( NOME_ARQUIVO + "_" + "statusTaxista", statusTaxista.getData() );

        // commit writes synchronously on the calling thread and returns only after the file is
        // updated.
        editor.commit();
        }

    // ****** ****** ******

    public static synchronized TaxiSetupObj carregar( Context context )
        {
        // Only the first call reads preferences. Later calls return the same object whatever
        // context is passed, so values written to the file by other code are not picked up again.
        if (instance == null)
            {
            instance = new TaxiSetupObj();

            SharedPreferences sharedPreferences = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );

            instance.veiculoConfirmado          = sharedPreferences.getBoolean( NOME_ARQUIVO + "_" + "veiculoConfirmado"   , false );
            instance.placa                      = sharedPreferences.getString( NOME_ARQUIVO + "_" + "placa", "" );
            instance.modelo                     = sharedPreferences.getString( NOME_ARQUIVO + "_" + "modelo", "" );
            instance.ano_modelo                = sharedPreferences.getString( NOME_ARQUIVO + "_" + "ano_modelo", "" );
            instance.cadeirante                 = sharedPreferences.getBoolean( NOME_ARQUIVO + "_" + "cadeirante", false );
            instance.portaMalasGrande           = sharedPreferences.getBoolean( NOME_ARQUIVO + "_" + "portaMalasGrande", false );
            instance.logado                     = sharedPreferences.getBoolean( NOME_ARQUIVO + "_" + "logado", false );
            instance.numeroPassageiros          = sharedPreferences.getInt( NOME_ARQUIVO + "_" + "numeroPassageiros", 5 );
            instance.vtr_bandeira               = sharedPreferences.getString( NOME_ARQUIVO + "_" + "vtr_bandeira", "" );
            instance.login                      = sharedPreferences.getString( NOME_ARQUIVO + "_" + "login", "" );
            instance.senha                      = sharedPreferences.getString( NOME_ARQUIVO + "_" + "senha", "" );
            instance.salvarSenha                = sharedPreferences.getBoolean( NOME_ARQUIVO + "_" + "salvarSenha", false );
            instance.bandeira_id                = sharedPreferences.getString( NOME_ARQUIVO + "_" + "bandeira_id", "" );
            instance.taxistaID                  = sharedPreferences.getString( NOME_ARQUIVO + "_" + "taxistaID", "" );
            // The stored string is compared with LIVRE's data. A missing key defaults to LIVRE,
            // and any other stored value becomes OCUPADO.
            instance.statusTaxi                 = StatusTaxiEnum.LIVRE.getData().equals(sharedPreferences.getString(NOME_ARQUIVO + "_" + "statusTaxi", StatusTaxiEnum.LIVRE.getData())) ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO;
            // When the key is missing, INATIVO's data string is what gets converted.
            instance.statusTaxista              = StatusTaxistaEnum.getEnumData(sharedPreferences.getString(NOME_ARQUIVO + "_" + "statusTaxista", StatusTaxistaEnum.INATIVO.getData()));
            instance.mensagem_nao_lida_id       = sharedPreferences.getString( NOME_ARQUIVO + "_" + "mensagem_nao_lida_id", "" );
            instance.conversa_nao_lida_id       = sharedPreferences.getString( NOME_ARQUIVO + "_" + "conversa_nao_lida_id", "" );
            instance.ultimo_sequencial_lido     = sharedPreferences.getString( NOME_ARQUIVO + "_" + "ultimo_sequencial_lido", "" );
            instance.ultimo_sequencial          = sharedPreferences.getString( NOME_ARQUIVO + "_" + "ultimo_sequencial", "" );

            // For example, "15" becomes 15, while "" (missing or removed key) leaves the field
            // null.
            String desconto_maximo = sharedPreferences.getString( NOME_ARQUIVO + "_" + "desconto_maximo", "" );
            if (!Util.ehVazio( desconto_maximo ))
                {
                instance.desconto_maximo        = Integer.valueOf( desconto_maximo );
                }
            else
                {
                instance.desconto_maximo        = null;
                }

            // Tags the loaded driver ID, login flag and status so crash reports carry them. If
            // this throws, a marker exception is logged and the same three tags are set again.
            try
                {
                Crashlytics.setString( "taxista_id", instance.taxistaID );
                Crashlytics.setBool( "logado", instance.logado );
                Crashlytics.setString( "status", instance.statusTaxi.getData() );
                }
            catch (Exception e)
                {
                Crashlytics.logException( new Exception( "Crashlytics não inicializado" ) );
                Crashlytics.setString( "taxista_id", instance.taxistaID );
                Crashlytics.setBool( "logado", instance.logado );
                Crashlytics.setString( "status", instance.statusTaxi.getData() );
                }
            }
        return instance;
        }

    // ****** ****** ******

    public String getPlaca()
        {
        return placa;
        }

    public void setPlaca( String placa )
        {
        // Tags Crashlytics before assigning; the new value is not persisted until salvar.
        Crashlytics.setString( "placa", placa );
        this.placa = placa;
        }

    public Integer getNumeroPassageiros()
        {
        return numeroPassageiros;
        }

    public void setNumeroPassageiros( Integer numeroPassageiros )
        {
        this.numeroPassageiros = numeroPassageiros;
        }

    public Boolean getCadeirante()
        {
        return cadeirante;
        }

    public void setCadeirante( Boolean cadeirante )
        {
        this.cadeirante = cadeirante;
        }

    public String getModelo()
        {
        return modelo;
        }

    public void setModelo( String modelo )
        {
        Crashlytics.setString( "modelo", modelo );
        this.modelo = modelo;
        }

    public String getTaxistaID()
        {
        return taxistaID;
        }

    public void setTaxistaID( String taxistaID )
        {
        Crashlytics.setString( "taxista_id", taxistaID );
        this.taxistaID = taxistaID;
        }

    /**
     * A null status is written back as LIVRE, so later reads of the field through this getter are
     * non-null.
     */
    public StatusTaxiEnum getStatus()
        {
        if (statusTaxi == null) { statusTaxi = StatusTaxiEnum.LIVRE; }
        return statusTaxi;
        }

    /**
     * Null is accepted; Crashlytics then receives the text "null".
     */
    public void setStatus( StatusTaxiEnum statusTaxi )
        {
        Crashlytics.setString( "status", statusTaxi == null ? "null" : statusTaxi.getData() );
        this.statusTaxi = statusTaxi;
        }

    /**
     * Compares the data strings of the enums rather than the enum constants themselves; isOcupado
     * works the same way.
     */
    public boolean isLivre()
        {
        return StatusTaxiEnum.LIVRE.getData().equals(statusTaxi.getData());
        }

    public boolean isOcupado()
        {
        return StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi.getData());
        }

    public String getTaxistaLoginID()
        {
        return taxistaLoginID;
        }

    /**
     * Memory only; salvar does not store it.
     */
    public void setTaxistaLoginID( String taxistaLoginID )
        {
        Crashlytics.setString( "taxistaLoginID", taxistaLoginID );
        this.taxistaLoginID = taxistaLoginID;
        }

    public StatusTaxistaEnum getStatusTaxista()
        {
        return statusTaxista;
        }

    /**
     * Null is accepted here; salvar later turns it into INATIVO when it persists the state.
     */
    public void setStatusTaxista( StatusTaxistaEnum statusTaxista )
        {
        Crashlytics.setString( "statusTaxista", statusTaxista == null ? "null" : statusTaxista.getData() );
        this.statusTaxista = statusTaxista;
        }

    public String getLogin()
        {
        return login;
        }

    public void setLogin( String login )
        {
        this.login = login;
        }

    public boolean getLogado()
        {
        return logado;
        }

    /**
     * Only changes memory and the Crashlytics tag; doLogout pairs it with salvar so the new flag
     * is stored.
     */
    public void setLogado( boolean logado )
        {
        Crashlytics.setBool( "logado", logado );
        this.logado = logado;
        }

    public String getAno_modelo()
        {
        return ano_modelo;
        }

    public void setAno_modelo( String ano_modelo )
        {
        Crashlytics.setString( "ano_modelo", ano_modelo );
        this.ano_modelo = ano_modelo;
        }

    public String getVtr_bandeira()
        {
        return vtr_bandeira;
        }

    public void setVtr_bandeira( String vtr_bandeira )
        {
        Crashlytics.setString( "vtr_bandeira", vtr_bandeira );
        this.vtr_bandeira = vtr_bandeira;
        }

    public Boolean getVeiculoConfirmado()
        {
        return veiculoConfirmado;
        }

    /**
     * A null value is tagged as false in Crashlytics but stored as null in the field.
     */
    public void setVeiculoConfirmado( Boolean veiculoConfirmado )
        {
        Crashlytics.setBool( "veiculoConfirmado", veiculoConfirmado == null ? false : veiculoConfirmado );
        this.veiculoConfirmado = veiculoConfirmado;
        }

    public String getSenha()
        {
        return senha;
        }

    public void setSenha( String senha )
        {
        this.senha = senha;
        }

    public Boolean getPortaMalasGrande()
        {
        return portaMalasGrande;
        }

    public void setPortaMalasGrande( Boolean portaMalasGrande )
        {
        this.portaMalasGrande = portaMalasGrande;
        }

    public String getTaxistasAtivos()
        {
        return taxistasAtivos;
        }

    public void setTaxistasAtivos( String taxistasAtivos )
        {
        Crashlytics.setString( "taxistasAtivos", taxistasAtivos );
        this.taxistasAtivos = taxistasAtivos;
        }

    public boolean getSalvarSenha()
        {
        return salvarSenha;
        }

    /**
     * Decides whether the next salvar writes or removes the stored password.
     */
    public void setSalvarSenha( boolean salvarSenha )
        {
        this.salvarSenha = salvarSenha;
        }

    /**
     * Sets the same field as setBandeira_id but tags a different Crashlytics key, "bandeiraId"
     * instead of "bandeira_id".
     */
    public void setBandeiraId( String bandeiraId )
        {
        Crashlytics.setString( "bandeiraId", bandeiraId );
        this.bandeira_id = bandeiraId;
        }

    public String getBandeira_id()
        {
        return bandeira_id;
        }

    public void setBandeira_id( String bandeira_id )
        {
        Crashlytics.setString( "bandeira_id", bandeira_id );
        this.bandeira_id = bandeira_id;
        }

    // ****** ****** ******

    public String getAutoAceitarSolId()
    {
        return autoAceitarSolId;
    }

    public void setAutoAceitarSolId(String autoAceitarSolId)
    {
        this.autoAceitarSolId = autoAceitarSolId;
    }

    // ****** ****** ******

    public void doLogout( Context context )
        {
        // The topic name is the firebase_push_tag string resource followed by the current
        // bandeira_id. bandeira_id is not cleared here, so it is still available to build the
        // topic name.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.firebase_push_tag) + getBandeira_id());

        // The flag is set before salvar so the saved state records the logout.
        setLogado( false );
        salvar( context );
        }

    // ****** ****** ******

    public FiltroTaxistaObj[] getFiltros_pagamento()
        {
        return filtros_pagamento;
        }

    public void setFiltros_pagamento( FiltroTaxistaObj[] filtros_pagamento )
        {
        Crashlytics.setString( "filtros_pagamento_qtd", filtros_pagamento == null ? "null" : ("" + filtros_pagamento.length) );
        this.filtros_pagamento = filtros_pagamento;
        }

    public FiltroTaxistaObj[] getFiltros_solicitacao()
        {
        return filtros_solicitacao;
        }

    public void setFiltros_solicitacao( FiltroTaxistaObj[] filtros_solicitacao )
        {
        Crashlytics.setString( "filtros_solicitacao_qtd", filtros_solicitacao == null ? "null" : ("" + filtros_solicitacao.length) );
        this.filtros_solicitacao = filtros_solicitacao;
        }

    // ****** ****** ******

    public Integer getDesconto_maximo()
        {
        return desconto_maximo;
        }

    /**
     * Null is tagged as -1 in Crashlytics, since setInt needs a number.
     */
    public void setDesconto_maximo( Integer desconto_maximo )
        {
        Crashlytics.setInt( "desconto_maximo", (desconto_maximo == null ? -1 : desconto_maximo) );
        this.desconto_maximo = desconto_maximo;
        }

    // ****** ****** ******

    public void setMensagem_nao_lida_id( String mensagem_id )
        {
        this.mensagem_nao_lida_id = mensagem_id;
        }

    public String getMensagem_nao_lida_id()
        {
        return mensagem_nao_lida_id;
        }

    // ****** ****** ******

    public void setUltimo_sequencial_lido( String ultimoSequencial_lido )
        {
        this.ultimo_sequencial_lido = ultimoSequencial_lido;
        }

    public String getUltimo_sequencial_lido()
        {
        return ultimo_sequencial_lido;
        }

    // ****** ****** ******

    public void setUltimo_sequencial( String ultimoSequencial )
        {
        this.ultimo_sequencial = ultimoSequencial;
        }

    public String getUltimo_sequencial()
        {
        return ultimo_sequencial;
        }

    // ****** ****** ******

    public void setConversa_nao_lida_id( String conversa_nao_lida_id )
        {
        this.conversa_nao_lida_id = conversa_nao_lida_id;
        }

    public String getConversa_nao_lida_id()
        {
        return conversa_nao_lida_id;
        }

    // ****** ****** ******

    public boolean hasMensagemNaoLida()
        {
        // True only when an unread message ID is set, a last sequence number exists, and either
        // nothing has been read or the read number is lower. For example, read "3" and last "5"
        // gives true; "5" and "5" gives false. After carregar the message ID is "" rather than
        // null, so the first test passes even when nothing is stored.
        return mensagem_nao_lida_id != null &&
               !Util.ehVazio( ultimo_sequencial ) &&
               ( Util.ehVazio( ultimo_sequencial_lido ) || ( Integer.parseInt( ultimo_sequencial_lido ) < Integer.parseInt( ultimo_sequencial ) ) );
        }

    // ****** ****** ******

    public boolean getTaxistaNaAreaBloqueio()
        {
        // Derived only from whether a blocked area object has been set; it is never loaded from
        // preferences.
        return areaBloqueio != null;
        }

    public void     setAreaBloqueio( AreaTaxista areaBloqueio )
        {
        this.areaBloqueio = areaBloqueio;
        }

    public AreaTaxista getAreaBloqueio()
        {
        return areaBloqueio;
        }

    // ****** ****** ******


    }
